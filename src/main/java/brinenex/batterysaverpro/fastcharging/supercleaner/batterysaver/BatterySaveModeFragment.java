/*
 * Shows the stored battery saving modes in a list and lets the user add, edit, delete, select and
 * start them. When a mode is deleted, it also rewrites the stored schedules that point to it.
 * onCreateView opens the settings store, reads the modes and marks as running the mode whose id is
 * stored as the mode to run. The add button and editMode both open ActivityAddSaveMode with
 * request code 6, and onActivityResult applies the returned result code to the in-memory list.
 * startMode pushes the chosen mode's radio, ringer, screen timeout and brightness values through
 * BatterySaverController. Schedules are only held in memory during deleteMode, which loads them,
 * redirects references to the deleted mode and saves them back.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.adapter.SaveModeAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model.BatteryStatus;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;

public class BatterySaveModeFragment extends Fragment {

    /**
     * The adapter gets this same list object in onCreateView, so changes here appear after
     * notifyDataSetChanged; it is null after onDestroy.
     */
    public ArrayList<SaveMode> saveModes = new ArrayList<>();
    public SaveModeAdapter adapter;
    /**
     * Filled only by loadSchedules and used as working data while deleteMode rewrites mode
     * references.
     */
    public ArrayList<BatteryStatus> scheduleItems = new ArrayList<>();
    /**
     * Set only by newInstance, so it holds the last fragment made that way; a fragment the system
     * recreates does not set it.
     */
    public static BatterySaveModeFragment instance;
    private View rootView;
    private PowerDoctorDbHelper settingsStore;

    private FrameLayout addButton;
    private ListView listView;
    private BatterySaverController saverController;


    /**
     * Parses the stored schedule string: rows are separated by '@' and fields by '_', in the order
     * saveSchedules writes them (enabled, start hour, start minute, end hour, end minute, switch
     * mode id, recovery mode id). A row with fewer than seven fields is skipped. Example:
     * "true_22_0_6_30_3_1@" yields one schedule from 22:00 to 06:30 that switches to mode 3 and
     * recovers to mode 1.
     */
    private void loadSchedules() {
        if (scheduleItems != null) scheduleItems.clear();
        else scheduleItems = new ArrayList<>();

        if (settingsStore != null) {
            String scheduleList = settingsStore.getStaticString("COLUMN_SCHEDULE_LIST");
            String[] scheduleRows = scheduleList.split("@");
            for (int i = 0; i < scheduleRows.length; i++) {
                String[] scheduleItem = scheduleRows[i].split("_");
                if (scheduleItem.length > 6)
                    scheduleItems.add(new BatteryStatus(scheduleItem[0], scheduleItem[1], scheduleItem[2], scheduleItem[3], scheduleItem[4], scheduleItem[5], scheduleItem[6]));
            }
        }
    }

    /**
     * Inverse of loadSchedules. Every row ends with '@', and split drops the trailing empty piece
     * when the string is read back. With no schedules nothing is written, so the stored value
     * stays as it was.
     */
    private void saveSchedules() {
        String scheduleList = "";
        if (scheduleItems != null) {
            for (int i = 0; i < scheduleItems.size(); i++) {
                scheduleList = scheduleList + scheduleItems.get(i).isEnabled() + "_" + scheduleItems.get(i).getStartHour() + "_" + scheduleItems.get(i).getStartMinute()
                        + "_" + scheduleItems.get(i).getEndHour() + "_" + scheduleItems.get(i).getEndMinute() + "_" + scheduleItems.get(i).getSwitchModeId() + "_" +
                        scheduleItems.get(i).getRecoveryModeId() + "@";
            }
        }
        if (scheduleList.length() > 0)
            settingsStore.setStaticString("COLUMN_SCHEDULE_LIST", scheduleList);
    }

    public static BatterySaveModeFragment newInstance() {
        Bundle args = new Bundle();
        instance = new BatterySaveModeFragment();
        instance.setArguments(args);
        return instance;
    }


    /**
     * Any schedule using the given mode id is moved to "2" as its switch target or "1" as its
     * recovery target. After saveSchedules, no schedule then refers to that id.
     */
    private void clearModeSelection(int mode) {
        for (int i = 0; i < scheduleItems.size(); i++) {
            if (scheduleItems.get(i).getSwitchModeId() == mode) {
                scheduleItems.get(i).setSwitchModeId("2");
            }
            if (scheduleItems.get(i).getRecoveryModeId() == mode) {
                scheduleItems.get(i).setRecoveryModeId("1");
            }
        }
    }


    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    Intent intent = new Intent(getActivity(), ActivityAddSaveMode.class);
                    // Request code 6 is the value onActivityResult checks, and editMode uses it
                    // too.
                    getActivity().startActivityForResult(intent, 6);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_battery_save_mode, container, false);
        // A view created again keeps the helper, which is closed once in onDestroy().
        if (settingsStore == null) settingsStore = new PowerDoctorDbHelper(getActivity());
        saverController = new BatterySaverController(getActivity());

        initViews();
        initTextStyle();

        // Modes are kept in the order the store returns them; onActivityResult relies on a
        // position in this list matching the same position in a fresh read.
        saveModes = settingsStore.getSaveMode();

        String saverRunning = settingsStore.getStaticString("COLUMN_BATTERY_SAVER_RUNNING");
        if (saverRunning.equals("true")) {
            int modeWillRun = Integer.parseInt(settingsStore.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
            // The stored mode-will-run value is the id of the mode startMode applied. An id that
            // names no row marks nothing as running.
            for (SaveMode mode : saveModes) {
                if (mode.getId() == modeWillRun) mode.setRunning(true);
            }
        }

        // The adapter calls back into this fragment, also when the system recreated it without
        // newInstance.
        adapter = new SaveModeAdapter(getActivity(), R.layout.item_battery_save_mode, saveModes, -1, null, this);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null checks make a result that arrives after onDestroy do nothing. Result code 1
        // means an edited mode, 2 an added mode and 3 a deletion.
        if (requestCode == 6 && data != null && saveModes != null && adapter != null && settingsStore != null) {
            int mode = data.getExtras().getInt("RESULT_MODE");
            if (mode == 1) {
                int mode_position = data.getExtras().getInt("RESULT_MODE_POSITION");
                ArrayList<SaveMode> saveModesDb = settingsStore.getSaveMode();
                // Replaces the entry at the returned position with the row at the same index of a
                // fresh read, so this depends on the store keeping its order.
                saveModes.set(mode_position, saveModesDb.get(mode_position));
                adapter.notifyDataSetChanged();
            } else if (mode == 2) {
                ArrayList<SaveMode> saveModesDb = settingsStore.getSaveMode();
                // The last row of a fresh read is taken as the newly added mode.
                saveModes.add(saveModesDb.get(saveModesDb.size() - 1));
                adapter.notifyDataSetChanged();
            } else if (mode == 3) {
                int mode_position = data.getExtras().getInt("RESULT_MODE_POSITION");
                deleteMode(mode_position);
            }
        }
    }

    public void initViews() {
        addButton=(FrameLayout)rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(addClickListener);

        listView = (ListView) rootView.findViewById(R.id.list_view_save_mode);
    }

    public void initTextStyle() {
        TextView txt = (TextView) rootView.findViewById(R.id.tv_add);
        new TextFontApplier(getContext()).applyFont(txt);
    }

    /**
     * Single selection: tapping the selected mode clears every selection, and tapping another one
     * selects only it. Example: with mode 2 selected, toggleSelected(2) leaves none selected and
     * toggleSelected(0) leaves only mode 0 selected.
     */
    public void toggleSelected(int position) {
        if (saveModes.get(position).selected) {
            for (SaveMode mode : saveModes) {
                mode.selected = false;
            }
        } else {
            for (SaveMode mode : saveModes) {
                mode.selected = false;
            }
            saveModes.get(position).selected = true;
        }
        adapter.notifyDataSetChanged();
    }

    public void editMode(int position) {
        SaveMode mode = saveModes.get(position);
        Intent intent = new Intent(getActivity(), ActivityAddSaveMode.class);
        // The whole mode and its list position go to the editor as extras.
        intent.putExtra("EDIT_MODE", mode);
        intent.putExtra("EDIT_MODE_POSITION", position);
        getActivity().startActivityForResult(intent, 6);
    }

    public void deleteMode(int position) {
        // Both the list entry and the store row are removed before the adapter refresh, so the
        // list never shows the deleted mode.
        SaveMode mode = saveModes.remove(position);
        settingsStore.deleteSaveMode(mode.getId());

        // If Mode will run same as deleted one, set mode 1 as default
        if (mode.getId() == Integer.parseInt(settingsStore.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"))) {
            settingsStore.setStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "1");
        }

        adapter.notifyDataSetChanged();

        // Clear Scheduled and default mode
        loadSchedules();
        // loadSchedules must run first, because scheduleItems is not otherwise kept in step with
        // the store here.
        clearModeSelection(mode.getId());
        saveSchedules();
    }

    public void startMode(int position) {

        // Without permission to write system settings the method does nothing: no mode is marked
        // running and nothing is stored.
        if (AppUtils.canWriteSettings(getActivity())) {
            if (saverController == null) saverController = new BatterySaverController(getActivity());

            // Exactly one mode is marked running, and the applied mode's id is stored.
            for (int i = 0; i < saveModes.size(); i++) {
                if (i == position) saveModes.get(i).setRunning(true);
                else saveModes.get(i).setRunning(false);
            }
            settingsStore.setStaticString("COLUMN_BATTERY_SAVER_RUNNING", "true");
            settingsStore.setStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "" + saveModes.get(position).getId());

            adapter.notifyDataSetChanged();

            // A radio value of "0" turns that feature off; any other value leaves it untouched, so
            // starting a mode never turns a radio on.
            if (saveModes.get(position).getWifi().equals("0"))
                saverController.setWifiEnabled(false);
            if (saveModes.get(position).getBluetooth().equals("0"))
                saverController.setBluetoothEnabled(false);
            if (saveModes.get(position).getSync().equals("0"))
                saverController.setSyncEnabled(false);
            if (saveModes.get(position).getMobileData().equals("0"))
                saverController.setMobileDataEnabled(false);

            String sound = saveModes.get(position).getSound();
            // Sound "0" (off) silences the ringer, "1" (on) and "2" set it normal; other values
            // leave the ringer mode unchanged.
            if (sound.equals("0")) saverController.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            else if (sound.equals("1")) saverController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            else if (sound.equals("2")) saverController.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

            String time = saveModes.get(position).getScreenTimeout();
            // Timeout codes become milliseconds, for example "2m" gives 2 * 60 * 1000 = 120000; an
            // unlisted code leaves the timeout unchanged.
            if (time.equals("15s")) BatterySaverController.setScreenTimeout(getActivity(), 15 * 1000);
            else if (time.equals("30s")) BatterySaverController.setScreenTimeout(getActivity(), 30 * 1000);
            else if (time.equals("1m")) BatterySaverController.setScreenTimeout(getActivity(), 60 * 1000);
            else if (time.equals("2m")) BatterySaverController.setScreenTimeout(getActivity(), 2 * 60 * 1000);
            else if (time.equals("5m")) BatterySaverController.setScreenTimeout(getActivity(), 5 * 60 * 1000);
            else if (time.equals("10m")) BatterySaverController.setScreenTimeout(getActivity(), 10 * 60 * 1000);
            else if (time.equals("30m")) BatterySaverController.setScreenTimeout(getActivity(), 30 * 60 * 1000);

            String brightness = saveModes.get(position).getBrightness();
            // "1000" selects automatic brightness and each percentage sets a fixed level; any
            // other value changes nothing.
            if (brightness.equals("1000")) saverController.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else if (brightness.equals("10%")) saverController.setBrightnessPercent(10);
            else if (brightness.equals("20%")) saverController.setBrightnessPercent(20);
            else if (brightness.equals("30%")) saverController.setBrightnessPercent(30);
            else if (brightness.equals("50%")) saverController.setBrightnessPercent(50);
            else if (brightness.equals("80%")) saverController.setBrightnessPercent(80);
            else if (brightness.equals("100%")) saverController.setBrightnessPercent(100);
        }
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (saveModes != null) {
            saveModes.clear();
        }
        saveModes = null;
        adapter = null;


        saverController = null;


        // The helper outlives recreated views, so it is closed here and only here.
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }
        super.onDestroy();
    }
}
