/*
 * Keeps an app group header's views in its tag, with groupButton fetched again on every bind.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppsGroupHolder {
    public RelativeLayout groupButton;
    public ImageView moreIcon;
    public TextView nameText;
    public TextView sizeText;
}
