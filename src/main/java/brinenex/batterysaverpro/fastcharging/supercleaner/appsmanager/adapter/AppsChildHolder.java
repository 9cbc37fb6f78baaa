/*
 * Holds the views of one app child row, stored in the row's tag so that recycled rows avoid
 * repeated findViewById calls.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppsChildHolder {
    public RelativeLayout checkLayout;
    public ImageView checkIcon;
    public View divider;
    public ImageView icon;
    public RelativeLayout itemLayout;
    public TextView nameText;
    public TextView sizeText;
    public TextView typeText;
}
