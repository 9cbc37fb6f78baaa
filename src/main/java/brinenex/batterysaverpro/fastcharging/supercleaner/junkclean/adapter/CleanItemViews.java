package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

/**
 * Plain holder for the views of one item row, including its check, action and extra icons. It
 * does no lookup itself.
 */
class CleanItemViews {
    FrameLayout checkBoxLayout;
    ImageView checkImage;
    ImageView fileImage;
    FrameLayout imageLayout;
    ImageView appImage;
    RelativeLayout itemButton;
    TextView sizeText;
    TextView nameText;
}
