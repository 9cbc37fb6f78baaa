package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches a group header's views; groupButton is looked up and set again on every bind.
 */
class GroupViewHolder {
    public RelativeLayout groupButton;
    public ImageView expandIcon;
    public TextView nameText;
    public TextView sizeText;
}
