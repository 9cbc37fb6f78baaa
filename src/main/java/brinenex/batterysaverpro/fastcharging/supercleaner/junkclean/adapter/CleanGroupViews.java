package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

/**
 * Plain holder for the views of one group row, including its check, action and extra icons. It
 * does no lookup itself.
 */
class CleanGroupViews {
    FrameLayout actionContainer;
    ImageView actionIcon;
    ImageView checkIcon;
    FrameLayout extraContainer;
    ImageView extraIcon;
    RelativeLayout rootLayout;
    TextView summary;
    TextView title;
}
