/*
 * Builds list rows for battery schedules. Each row shows a zero-padded time range, the name of the
 * mode the schedule switches to and a radio mark taken from the enabled flag. The mode name is
 * fetched from the database for every row through one helper created in the constructor. Tapping a
 * row passes its position to SmartSaverFragment.toggleItem, so the fragment must be that type.
 * Tapping the more icon opens ActivityAddSmartMode in edit mode for that position.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSmartMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.SmartSaverFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model.BatteryStatus;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;

import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

public class SmartModeAdapter extends ArrayAdapter<BatteryStatus> {

    private Fragment fragment;
    /**
     * The same list given to the superclass; row positions index it directly.
     */
    private ArrayList<BatteryStatus> schedules;
    private int layoutResId;
    /**
     * Created once per adapter and queried again on each getView call.
     */
    private PowerDoctorDbHelper dbHelper;
    private Typeface robotoRegular;

    public SmartModeAdapter(Fragment fragment, int layoutResourceId, ArrayList<BatteryStatus> modes) {
        super(fragment.getActivity(), layoutResourceId, modes);
        this.fragment = fragment;
        layoutResId = layoutResourceId;
        this.schedules = modes;
        robotoRegular = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        dbHelper = new PowerDoctorDbHelper(fragment.getActivity());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            row = mInflater.inflate(layoutResId, null);
        }
        // A new holder is built on each call and attached to the row as its tag.
        ViewHolder holder = new ViewHolder(row);
        row.setTag(holder);
        final BatteryStatus item = schedules.get(position);
        holder.scheduleTime.setTypeface(robotoRegular);
        holder.scheduleMode.setTypeface(robotoRegular);

        // Only the last row hides its divider.
        if (position == schedules.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Each part below 10 gets a leading zero: start 7:05 and end 22:30 become "07:05 - 22:30",
        // while values of 10 or more are used as is.
        String startHour = item.getStartHour() < 10 ? "0" + item.getStartHour() : item.getStartHour() + "";
        String startMinute = item.getStartMinute() < 10 ? "0" + item.getStartMinute() : item.getStartMinute() + "";
        String endHour = item.getEndHour() < 10 ? "0" + item.getEndHour() : item.getEndHour() + "";
        String endMinute = item.getEndMinute() < 10 ? "0" + item.getEndMinute() : item.getEndMinute() + "";
        holder.scheduleTime.setText(startHour + ":" + startMinute + " - " + endHour + ":" + endMinute);

        // The mode id comes from item.getSwitchModeId(). Only the first match is used, so an empty
        // result throws here.
        SaveMode save = dbHelper.getSaveModeById(String.valueOf(item.getSwitchModeId())).get(0);
        String text = save.getName().toString();
        // The three built-in names are replaced by localized strings; any other name is shown as
        // stored.
        if (text.equals("Normal Mode")) {
            holder.scheduleMode.setText(R.string.du_mode_normal);
        } else if (text.equals("Sleep Mode")) {
            holder.scheduleMode.setText(R.string.du_mode_sleep);
        } else if (text.equals("Extra Mode")) {
            holder.scheduleMode.setText(R.string.du_mode_extra);
        } else holder.scheduleMode.setText(text);

        holder.moreIcon.setColorFilter(fragment.getResources().getColor(R.color.color_radio_button_checked));

        // The tag is an Integer position, and the handler unboxes it directly with an int cast.
        holder.moreLayout.setTag(position);
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the list position under "modeEdit", not a database id.
                Intent i = new Intent(fragment.getActivity(), ActivityAddSmartMode.class);
                i.putExtra("isEdit", true);
                i.putExtra("modeEdit", (int) v.getTag());
                fragment.getActivity().startActivity(i);
                // Applied right after startActivity so the new screen slides in and the current
                // one fades out.
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
            }
        });

        holder.itemLayout.setTag(position);
        // Toggling is delegated to the fragment by position; this adapter does not change the
        // enabled flag itself.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SmartSaverFragment) fragment).toggleItem(Integer.parseInt(v.getTag().toString()));
            }
        });

        // isEnabled() decides whether the schedule row is drawn as checked.
        if (item.isEnabled()) {
            holder.checkIcon.setImageResource(R.drawable.ic_radio_button_checked);
            holder.checkIcon.setColorFilter(fragment.getResources().getColor(R.color.color_radio_button_checked));
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_radio_button_uncheck);
            holder.checkIcon.setColorFilter(fragment.getResources().getColor(R.color.color_radio_button_uncheck));
        }

        return row;
    }

    /**
     * Holds one schedule row's views: the item layout uses the Rey material RelativeLayout, while
     * the more button uses the platform LinearLayout.
     */
    class ViewHolder {

        private LinearLayout moreLayout;
        private ImageView moreIcon;
        private TextView scheduleTime;
        private TextView scheduleMode;
        private ImageView checkIcon;
        private View divider;

        private RelativeLayout itemLayout;

        ViewHolder(View v) {
            scheduleTime = (TextView) v.findViewById(R.id.schedule_time);
            scheduleMode = (TextView) v.findViewById(R.id.schedule_mode);
            checkIcon = (ImageView) v.findViewById(R.id.icon_image_check);
            moreIcon = (ImageView) v.findViewById(R.id.icon_image_more);
            moreLayout = (LinearLayout) v.findViewById(R.id.icon_more);
            divider = v.findViewById(R.id.view_divider);
            itemLayout = (RelativeLayout) v.findViewById(R.id.btn_item_schedule);
        }
    }
}
