/*
 * Fills a list row for each AppInfo with its icon, name, type, and an icon that shows whether the
 * app is ignored. getView reuses a recycled row when one is given, otherwise it inflates a new
 * one, and in both cases it builds a fresh holder from that row's views. Each icon comes from
 * loadAppIcon, which asks the package manager and falls back to the launcher icon, and Glide draws
 * it at 40 by 40.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
    private Activity activity;
    private int rowLayout;
    /**
     * The list given to the constructor; getView reads each row's data from it by position.
     */
    private ArrayList<AppInfo> items = null;
    private Typeface regular;


    public AppListAdapter(Activity act, int resource, ArrayList<AppInfo> arr) {
        super(act, resource, arr);
        activity = act;
        rowLayout = resource;
        this.items = arr;
        // Loaded once per adapter instead of once per row.
        regular = Typeface.createFromAsset(act.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Returns the installed package's icon, or the launcher icon when the package is not found or
     * any other exception occurs.
     */
    public Drawable loadAppIcon (String packageName) {
        Drawable icon;
        try {
            icon = activity.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = activity.getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e) {
            icon = activity.getResources().getDrawable(R.drawable.ic_launcher);
        }
        return icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the row starts with no layout params from a parent
            // view.
            item = inflater.inflate(rowLayout, null);
        }
        AppViewHolder holder = new AppViewHolder(item);
        AppInfo data = items.get(position);
        holder.getName().setTypeface(regular);
        holder.getType().setTypeface(regular);

        item.setTag(holder);
        // The package icon is passed to Glide as the placeholder image and drawn at 40 by 40.
        Glide.with(activity).load("").placeholder(loadAppIcon(data.getPackageName()))
                .override(40, 40).into(holder.getIcon());
        // Falls back to the package name when the app name is null.
        if (data.getAppName() != null) holder.getName().setText(data.getAppName());
        else holder.getName().setText(data.getPackageName());
        holder.getType().setText(data.getAppType());
        // Both branches set the image and the tint, because a recycled row keeps whatever the
        // previous row set. An ignored app shows a red clear icon, any other a blue add icon.
        if (data.isIgnored()) {
            holder.getCheck().setImageResource(R.drawable.ic_clear);
            holder.getCheck().setColorFilter(Color.parseColor("#F44336"));
        } else {
            holder.getCheck().setImageResource(R.drawable.ic_add);
            holder.getCheck().setColorFilter(Color.parseColor("#2196F3"));
        }
        return item;
    }

    class AppViewHolder {
        private ImageView iconView;
        private TextView typeView;
        private TextView nameView;
        private ImageView checkView;

        AppViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.img_icon);
            nameView = (TextView) v.findViewById(R.id.tv_app_name);
            typeView = (TextView) v.findViewById(R.id.tv_app_type);
            checkView = (ImageView) v.findViewById(R.id.img_check);
        }

        public ImageView getIcon() { return iconView; }
        public TextView getType() { return typeView; }
        public TextView getName() { return nameView;}
        public ImageView getCheck() { return checkView;}
    }
}
