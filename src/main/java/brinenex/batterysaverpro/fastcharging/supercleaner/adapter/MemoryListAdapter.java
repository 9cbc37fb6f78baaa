/*
 * Fills the rows of a selectable list of apps, each with its icon, name, type, memory size and a
 * check mark. getView builds a holder for each row, fills it from the AppInfo at that position,
 * and puts the position on the row container as a tag. A tap on the container casts the hosting
 * activity to ActivityMemoryBoost and calls toggleItemSelection with that position. The activity
 * given to the constructor must therefore be an ActivityMemoryBoost. Sizes are shown in kB, MB or
 * GB depending on their magnitude.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityMemoryBoost;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MemoryListAdapter extends ArrayAdapter<AppInfo> {
    private Activity activity;
    /**
     * The list given to the constructor; getView reads each row's data from it by position.
     */
    private ArrayList<AppInfo> items;
    private int itemLayout;
    private Typeface regular;
    private Typeface condensedRegular;

    public MemoryListAdapter(Activity act, int resource, ArrayList<AppInfo> arr) {
        super(act, resource, arr);
        activity = act;
        itemLayout = resource;
        this.items = arr;
        regular = Typeface.createFromAsset(act.getAssets(), "fonts/Roboto-Regular.ttf");
        // Both fonts are loaded once per adapter; the condensed one is used only for the size
        // text.
        condensedRegular = Typeface.createFromAsset(act.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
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
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(itemLayout, null);
        }
        MemoryViewHolder viewHolder = new MemoryViewHolder(v);
        AppInfo info = items.get(position);
        v.setTag(viewHolder);
        // The position is stored on the container so the click handler reads the row's current
        // position, not the one it had when first inflated.
        viewHolder.itemContainer.setTag(position);


        // The package icon is passed to Glide as the placeholder image and drawn at 40 by 40.
        Glide.with(activity).load("").placeholder(loadAppIcon(info.getPackageName()))
                .override(40, 40).into(viewHolder.iconView);
        // Falls back to the package name when the app name is null.
        if(info.getAppName() != null) viewHolder.nameView.setText(info.getAppName());
        else viewHolder.nameView.setText(info.getPackageName());
        viewHolder.typeView.setText(info.getAppType());
        // The size is read as kilobytes, as the unit thresholds below show.
        double memory = items.get(position).getMemorySize();

        if (memory < 1024.0) { //if memory < 1024kb
            // The size is cut to a whole number and padded to at least two characters, so 512.7
            // shows as "512" and 5.3 as " 5".
            String memorySt = String.format("%2d", (int) memory);
            viewHolder.sizeView.setText(memorySt + activity.getString(R.string.kb));
        } else if (memory / 1024.0 < 1024.0) { // if 1024kb < memory < 1024*1024kb
            // For example, 2048 kB gives 2.00 followed by the MB unit string.
            double sizeInMb = memory / 1024.0;
            String sizeFormat = "%.2f" + activity.getString(R.string.mb);
            viewHolder.sizeView.setText(String.format(sizeFormat, sizeInMb));
        } else {
            // 1048576 is 1024 × 1024, so 1572864 kB shows as 1.50 followed by the GB unit string.
            double sizeInGb = memory / 1048576.0;
            String sizeFormat = "%.2f" + activity.getString(R.string.gb);
            viewHolder.sizeView.setText(String.format(sizeFormat, sizeInGb));
        }
        // Both branches set the image and the tint, because a recycled row keeps whatever the
        // previous row set.
        if (info.isChecked()) {
            viewHolder.checkView.setImageResource(R.drawable.ic_checked);
            viewHolder.checkView.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else {
            viewHolder.checkView.setImageResource(R.drawable.ic_uncheck);
            viewHolder.checkView.setColorFilter(activity.getResources().getColor(R.color.color_icon_notifi));
        }
        viewHolder.nameView.setTypeface(regular);
        viewHolder.typeView.setTypeface(regular);
        viewHolder.sizeView.setTypeface(condensedRegular);
        // A new listener is attached on every bind and replaces the one a recycled row had.
        viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMemoryBoost memoryBoost = (ActivityMemoryBoost) activity;
                // Reads the position back from the tapped view's tag and hands it to the activity
                // to toggle that item's selection.
                memoryBoost.toggleItemSelection(Integer.parseInt(v.getTag().toString()));
            }
        });

        return v;
    }

    class MemoryViewHolder {
        private RelativeLayout itemContainer;
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private ImageView checkView;
        private TextView typeView;

        MemoryViewHolder(View v) {
            itemContainer = (RelativeLayout) v.findViewById(R.id.btn_ram_item);
            iconView = (ImageView) v.findViewById(R.id.img_icon);
            nameView = (TextView) v.findViewById(R.id.tv_app_name);
            sizeView = (TextView) v.findViewById(R.id.tv_app_size);
            checkView = (ImageView) v.findViewById(R.id.img_check);
            typeView = (TextView) v.findViewById(R.id.tv_app_type);
        }
    }
}
