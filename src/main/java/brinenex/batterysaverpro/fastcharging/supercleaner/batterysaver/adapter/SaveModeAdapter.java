/*
 * Builds the list rows for saved battery modes. Each row shows the mode's name, a tint for each
 * on/off setting and a radio mark for the running or preselected mode. One adapter serves three
 * host screens, and taps are routed by the runtime type of the Activity passed in. Hosts are
 * ActivityAddSmartMode (pick a mode id), ActivityBatterySaver (toggle, start or edit through the
 * fragment) and ActivitySettingBatterySaver (show the mode); the first and last also dismiss the
 * dialog. Every clickable view carries its row position as a tag, and each handler bounds-checks
 * that position against the shared modes list before acting.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSmartMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.BatterySaveModeFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;

import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

public class SaveModeAdapter extends ArrayAdapter<SaveMode> {

    private Activity activity;
    /**
     * Dismissed after a pick when the host is ActivityAddSmartMode or ActivitySettingBatterySaver,
     * so those hosts must pass a non-null dialog.
     */
    private Dialog dialog;
    /**
     * Cast to BatterySaveModeFragment for toggle, start and edit actions, so it must be that type
     * whenever those actions can fire.
     */
    private Fragment fragment;
    /**
     * The same list handed to the superclass; getView reads rows from it and click handlers index
     * it by the position stored in the tag.
     */
    private ArrayList<SaveMode> modes;
    private int layoutResId;
    private Typeface robotoRegular;
    private Typeface robotoCondensedBold;
    /**
     * Id of a mode drawn as checked even when it is not the running mode.
     */
    private int selectedId;

    public SaveModeAdapter(Activity context, int layoutResourceId, ArrayList<SaveMode> modes, int selected, Dialog dialog, Fragment fragment) {
        super(context, layoutResourceId, modes);
        this.activity = context;
        this.fragment = fragment;
        layoutResId = layoutResourceId;
        this.modes = modes;
        this.dialog = dialog;
        this.selectedId = selected;
        // Both typefaces are read from assets once here instead of once per row.
        robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; a new row is inflated only when none is supplied.
        View row = convertView;
        if (row == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            row = mInflater.inflate(layoutResId, null);
        }
        final SaveMode item = modes.get(position);
        // A fresh holder is built on every call, so the views are looked up again on whichever row
        // is being bound.
        ViewHolder holder = new ViewHolder(row);
        // Position is stored as an Integer tag and read back with toString and parseInt, so a
        // recycled view always reports the row it was last bound to.
        holder.itemLayout.setTag(position);
        holder.btnEdit.setTag(position);
        holder.viewDetail.setTag(position);
        holder.btnCheck.setTag(position);
        holder.modeName.setTypeface(robotoRegular);
        holder.modeContent.setTypeface(robotoRegular);
        holder.tvBrightness.setTypeface(robotoRegular);
        holder.tvScreenTimeout.setTypeface(robotoRegular);

        //for text content of default mode
        if (item.getName().equals("Normal Mode")) {
            // A stored name of exactly "Normal Mode" is replaced by a localized title and
            // description, and the edit button is hidden; the next two branches do the same for
            // "Sleep Mode" and "Extra Mode".
            holder.modeName.setText(R.string.du_mode_normal);
            holder.modeContent.setText(R.string.du_content_mode_normal);
            holder.modeContent.setVisibility(View.VISIBLE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.dividerEdit.setVisibility(View.GONE);
        } else if (item.getName().equals("Sleep Mode")) {
            holder.modeName.setText(R.string.du_mode_sleep);
            holder.modeContent.setText(R.string.du_content_mode_sleep);
            holder.modeContent.setVisibility(View.VISIBLE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.dividerEdit.setVisibility(View.GONE);
        } else if (item.getName().equals("Extra Mode")) {
            holder.modeName.setText(R.string.du_mode_extra);
            holder.modeContent.setText(R.string.du_content_mode_extra);
            holder.modeContent.setVisibility(View.VISIBLE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.dividerEdit.setVisibility(View.GONE);
        } else {
            // Any other name is shown verbatim without a description; the edit button appears only
            // when the host is ActivityBatterySaver.
            holder.modeName.setText(item.getName());
            holder.modeContent.setVisibility(View.GONE);
            if (activity instanceof ActivityBatterySaver) {
                holder.btnEdit.setVisibility(View.VISIBLE);
                holder.dividerEdit.setVisibility(View.VISIBLE);
                holder.iconEdit.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
            }
        }

        //for divider
        if (position == modes.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A selected row expands its detail panel and always hides its divider. Unselected rows
        // show the divider except on the last row: with 4 modes, position 3 hides it and position
        // 1 shows it unless selected.
        if (item.selected) {
            holder.viewDetail.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);

        } else {
            holder.viewDetail.setVisibility(View.GONE);
            if (position == modes.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        // Each flag string "1" gives the checked tint and any other value gives the unchecked
        // tint; calling equals on the field throws if it is null.
        if (item.wifi.equals("1")) {
            holder.imgWifi.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else holder.imgWifi.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));

        if (item.mobileData.equals("1")) {
            holder.imgMobileData.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else
            holder.imgMobileData.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));

        //for bluetooth
        holder.imgBluetooth.setImageResource(R.drawable.ic_bluetooth);
        if (item.bluetooth.equals("1")) {
            holder.imgBluetooth.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else
            holder.imgBluetooth.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));


        if (item.sync.equals("1")) {
            holder.imgSync.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else holder.imgSync.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));

        // Only the exact string "1000" shows the brightness icon; any other value, such as "50",
        // hides the icon and shows the raw string.
        if (item.brightness.equals("1000")) {
            holder.imgBrightness.setVisibility(View.VISIBLE);
            holder.imgBrightness.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
            holder.tvBrightness.setVisibility(View.GONE);
        } else {
            holder.imgBrightness.setVisibility(View.GONE);
            holder.imgBrightness.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));
            holder.tvBrightness.setVisibility(View.VISIBLE);
            holder.tvBrightness.setText(item.brightness);
        }

        // The timeout is shown as stored, with no formatting.
        holder.tvScreenTimeout.setText(item.screenTimeout);

        if (item.hapticFeedback.equals("1")) {
            holder.imgHaptic.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else
            holder.imgHaptic.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));


        if (item.sound.equals("1")) {
            holder.imgSound.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else holder.imgSound.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));

        // A row is checked if its mode is running or its id equals selectedId, so two rows can
        // look checked when these differ.
        if (item.isRunning() || selectedId == item.getId()) {
            holder.checkIcon.setImageResource(R.drawable.ic_radio_button_checked);
            holder.checkIcon.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_checked));
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_radio_button_uncheck);
            holder.checkIcon.setColorFilter(activity.getResources().getColor(R.color.color_radio_button_uncheck));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag outside 0 to size-1, or a null list, makes the tap do nothing, as does a
                // host of any other Activity type.
                if (modes != null && Integer.parseInt(v.getTag().toString()) < modes.size() && Integer.parseInt(v.getTag().toString()) >= 0) {
                    if (activity instanceof ActivityAddSmartMode) {
                        ((ActivityAddSmartMode) activity).onModeSelected(modes.get(Integer.parseInt(v.getTag().toString())).getId());
                        dialog.dismiss();
                    } else if (activity instanceof ActivityBatterySaver) {
                        ((BatterySaveModeFragment) fragment).toggleSelected(Integer.parseInt(v.getTag().toString()));
                    } else if (activity instanceof ActivitySettingBatterySaver) {
                        ((ActivitySettingBatterySaver) activity).showBatteryMode(modes.get(Integer.parseInt(v.getTag().toString())));
                        dialog.dismiss();
                    }
                }
            }
        });
        // Routed like the row tap, except that an ActivityBatterySaver host starts the mode
        // instead of toggling its selection.
        holder.btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modes != null && Integer.parseInt(v.getTag().toString()) < modes.size() && Integer.parseInt(v.getTag().toString()) >= 0) {
                    if (activity instanceof ActivityAddSmartMode) {
                        ((ActivityAddSmartMode) activity).onModeSelected(modes.get(Integer.parseInt(v.getTag().toString())).getId());
                        dialog.dismiss();
                    } else if (activity instanceof ActivityBatterySaver) {
                        ((BatterySaveModeFragment) fragment).startMode(Integer.parseInt(v.getTag().toString()));
                    } else if (activity instanceof ActivitySettingBatterySaver) {
                        ((ActivitySettingBatterySaver) activity).showBatteryMode(modes.get(Integer.parseInt(v.getTag().toString())));
                        dialog.dismiss();
                    }
                }
            }
        });

        // Always forwarded to the fragment's editMode with the row position, whatever the host.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modes != null && Integer.parseInt(v.getTag().toString()) < modes.size() && Integer.parseInt(v.getTag().toString()) >= 0) {
                    ((BatterySaveModeFragment) fragment).editMode(Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        holder.viewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0, 1 and 2 never open the editor from the detail panel: with 5 modes,
                // tag 2 is ignored and tag 3 calls editMode(3).
                if (Integer.parseInt(v.getTag().toString()) > 2 && modes != null && Integer.parseInt(v.getTag().toString()) < modes.size() && Integer.parseInt(v.getTag().toString()) >= 0) {
                    ((BatterySaveModeFragment) fragment).editMode(Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        return row;
    }

    /**
     * Holds one row's child views, found by id. The edit, check and detail buttons and the item
     * layout are cast to the Rey material layout classes, so the row layout must use those types.
     */
    class ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView checkIcon;
        private TextView modeName;
        private TextView modeContent;
        private View divider;
        private LinearLayout btnEdit, btnCheck;
        private ImageView iconEdit;
        private View dividerEdit;
        private LinearLayout viewDetail;
        private ImageView imgWifi, imgBluetooth, imgMobileData, imgSync, imgBrightness, imgHaptic, imgSound;
        private TextView tvBrightness, tvScreenTimeout;

        ViewHolder(View v) {
            itemLayout = (RelativeLayout) v.findViewById(R.id.btn_item_save);
            checkIcon = (ImageView) v.findViewById(R.id.icon_image_check);
            modeName = (TextView) v.findViewById(R.id.save_mode_name);
            modeContent = (TextView) v.findViewById(R.id.save_mode_name_content);
            divider = v.findViewById(R.id.view_divider);
            btnEdit = (LinearLayout) v.findViewById(R.id.btn_edit);
            btnCheck = (LinearLayout) v.findViewById(R.id.btn_check);
            iconEdit = (ImageView) v.findViewById(R.id.icon_edit);
            dividerEdit = v.findViewById(R.id.view_divider_edit);
            viewDetail = (LinearLayout) v.findViewById(R.id.view_detail);
            imgWifi = (ImageView) v.findViewById(R.id.img_wifi);
            imgBluetooth = (ImageView) v.findViewById(R.id.img_bluetooth);
            imgMobileData = (ImageView) v.findViewById(R.id.img_mobile_data);
            imgSync = (ImageView) v.findViewById(R.id.img_sync);
            imgBrightness = (ImageView) v.findViewById(R.id.img_brightness);
            tvBrightness = (TextView) v.findViewById(R.id.tv_brightness);
            tvScreenTimeout = (TextView) v.findViewById(R.id.tv_screen_timeout);
            imgHaptic = (ImageView) v.findViewById(R.id.img_haptic);
            imgSound = (ImageView) v.findViewById(R.id.img_sound);
        }
    }
}
