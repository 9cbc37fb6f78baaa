/*
 * Caches one app row's views; stored as the row's tag so recycled rows skip findViewById.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChildViewHolder {
    public RelativeLayout itemButton;
    public ImageView iconImage;
    public TextView nameText;
    public RelativeLayout checkButton;
    public ImageView checkImage;
    public View divider;
}
