/*
 * Shows each AppInfo in a flat list row with its icon, name, running status and memory share,
 * given both as text and as a progress bar. The stop button opens the system app-details screen
 * for the row's package with startActivityForResult and request code 4. Before that, it records
 * the row's position and package in static fields. Rows are bound from the same list that is
 * handed to ArrayAdapter, so both read the same entries.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RunningAppsAdapter extends ArrayAdapter<AppInfo> {

    /**
     * Static, so a value set by a stop click outlives this adapter instance and stays readable
     * after the settings screen returns. selectedPosition works the same way.
     */
    public static String selectedPackage;

    public static int selectedPosition;
    /**
     * Recomputed for each row in getView, so it only holds the value of the most recently bound
     * row.
     */
    float percent;
    private Activity activity;
    private int layoutResId;
    private ArrayList<AppInfo> items;

    public RunningAppsAdapter(Activity activity, int resourceId, ArrayList<AppInfo> items) {
        super(activity, resourceId, items);
        this.activity = activity;
        this.layoutResId = resourceId;
        this.items = items;
    }

    /**
     * Falls back to the app's ic_launcher drawable when the package is unknown or the lookup
     * throws any other exception.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return this.activity.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return this.activity.getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e) {
            return this.activity.getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a missing view is inflated from the layout id given to the constructor, and
        // recycled views are kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.layoutResId, null);
        }
        // A new ViewHolder is built on every call, even for a recycled view, and is then stored as
        // the tag.
        ViewHolder holder = new ViewHolder(convertView);
        AppInfo item = this.items.get(position);
        convertView.setTag(holder);
        // The position travels in the button's tag, and the listener reads it back when tapped.
        holder.stopButton.setTag(position);
        // The icon comes from getAppIcon as Glide's placeholder, resized to 60 by 60.
        Glide.with(this.activity).load("").placeholder(getAppIcon(item.getPackageName())).override(60, 60).into(holder.icon);

        if (item.getAppName() != null) {
            holder.nameText.setText(item.getAppName());
        } else {
            holder.nameText.setText(item.getPackageName());
        }

        // Not-running apps get gray status text and running apps get cyan status text.
        if (!item.isRunning()) {
            holder.statusText.setText(R.string.du_app_not_running);
            holder.statusText.setTextColor(this.activity.getResources().getColor(R.color.color_text_gray));
        } else {
            holder.statusText.setText(R.string.du_app_running);
            holder.statusText.setTextColor(this.activity.getResources().getColor(R.color.color_cyan_1));
        }

        holder.stopIcon.setColorFilter(this.activity.getResources().getColor(R.color.color_black_6));
        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            private String packageName;

            @Override
            public void onClick(View view) {

                try {
                    // The listener uses the tag to look up the item again at click time and takes
                    // its package name from there.
                    this.packageName = RunningAppsAdapter.this.items.get((Integer) view.getTag()).getPackageName();
                    // A package named "system" leads to no action.
                    if (!this.packageName.equals("system")) {
                        RunningAppsAdapter.selectedPosition = (Integer) view.getTag();
                        RunningAppsAdapter.selectedPackage = this.packageName;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.packageName));
                        // The static fields are set before the settings screen launches, so they
                        // hold this row's values when the result comes back.
                        RunningAppsAdapter.this.activity.startActivityForResult(intent, 4);
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }

            }
        });

        // memory use in KB as a percentage of the total memory
        this.percent = (((float) (items.get(position).getMemorySize() / 1024)) * 100.0f) / ((float) AppUtils.getTotalMemoryMb());

        // For example, a memory size of 102400 with a total of 2000 gives 100 * 100 / 2000 = 5.0,
        // shown as "5.0%". The default locale sets the decimal separator.
        String percentText = String.format("%.1f", percent);


        holder.percentText.setText(percentText + "%");
        // A zero percentage gives an empty bar, and otherwise the progress is percent * 5 + 1,
        // truncated to an int. So 5.0 gives 26 and 0.1 gives 1.
        holder.progressBar.setProgress(this.percent == 0.0f ? 0 : (int) ((this.percent * 5.0f) + 1.0f));
        // Each bind creates its own TextFontApplier instances. The name gets applyFont, and the
        // status and percent texts get applyLabelFont.
        new TextFontApplier(this.activity).applyFont(holder.nameText);
        new TextFontApplier(this.activity).applyLabelFont(holder.statusText);
        new TextFontApplier(this.activity).applyLabelFont(holder.percentText);
        return convertView;


    }

    /**
     * Looks up a row's seven views from the given row view when it is constructed.
     */
    class ViewHolder {
        private ImageView icon;
        private ImageView stopIcon;
        private TextView nameText;
        private TextView statusText;
        private RelativeLayout stopButton;
        private ProgressBar progressBar;
        private TextView percentText;

        ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.img_icon);
            this.stopIcon = (ImageView) view.findViewById(R.id.img_stop);
            this.nameText = (TextView) view.findViewById(R.id.tv_app_name);
            this.statusText = (TextView) view.findViewById(R.id.tv_status);
            this.stopButton = (RelativeLayout) view.findViewById(R.id.btn_stop);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            this.percentText = (TextView) view.findViewById(R.id.tv_percent);
        }
    }
}
