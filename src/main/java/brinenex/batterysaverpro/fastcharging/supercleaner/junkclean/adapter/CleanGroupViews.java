package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

/**
 * Plain holder for the views of one group row. It does no view lookup itself.
 */
class CleanGroupViews {
    FrameLayout checkBoxLayout;
    ImageView checkImage;
    ImageView moreButton;
    RelativeLayout groupButton;
    TextView sizeText;
    TextView nameText;
}
