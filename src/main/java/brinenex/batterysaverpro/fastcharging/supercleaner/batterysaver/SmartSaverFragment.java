/*
 * Lists time-window schedules kept as one delimited string in the settings store and lets the user
 * turn them on and off. It keeps a daily pair of start and end alarms matched to the first enabled
 * schedule. toggleItem leaves at most one schedule enabled, then saves and re-arms the alarms.
 * onResume reads the string again, re-arms the alarms and shows the add button only while there
 * are fewer than five schedules. The add button opens ActivityAddSmartMode without waiting for a
 * result, so onResume is what picks up new rows. The store is opened in onCreateView and closed in
 * onDestroy.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.adapter.SmartModeAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.model.BatteryStatus;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.BroadcastAlarmReceiverEnd;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.BroadcastAlarmReceiverStart;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class SmartSaverFragment extends Fragment {

    /**
     * The adapter gets this same list object, with rows in stored order; it is null after
     * onDestroy.
     */
    public ArrayList<BatteryStatus> scheduleItems = new ArrayList<>();
    public SmartModeAdapter adapter;
    public static SmartSaverFragment instance;

    private View rootView;
    private ListView listView;
    private PowerDoctorDbHelper settingsStore;
    private FrameLayout addButton;


    /**
     * Reads the format saveSchedules writes: '@' between rows and seven '_' fields per row, in the
     * order enabled, start hour, start minute, end hour, end minute, switch mode id, recovery mode
     * id. There is no length check here, so every row must split into at least seven fields.
     */
    private void loadSchedules() {
        if (scheduleItems != null) scheduleItems.clear();
        String scheduleList = settingsStore.getStaticString("COLUMN_SCHEDULE_LIST");
        String[] scheduleRows = scheduleList.split("@");
        for (int i = 0; i < scheduleRows.length; i++) {
            String[] scheduleItem = scheduleRows[i].split("_");
            scheduleItems.add(new BatteryStatus(scheduleItem[0], scheduleItem[1], scheduleItem[2], scheduleItem[3], scheduleItem[4], scheduleItem[5], scheduleItem[6]));
        }
    }

    private void saveSchedules() {
        String scheduleList = "";
        if (scheduleItems != null) {
            for (int i = 0; i < scheduleItems.size(); i++) {
                scheduleList = scheduleList + scheduleItems.get(i).isEnabled() + "_" + scheduleItems.get(i).getStartHour() + "_" + scheduleItems.get(i).getStartMinute()
                        + "_" + scheduleItems.get(i).getEndHour() + "_" + scheduleItems.get(i).getEndMinute() + "_" + scheduleItems.get(i).getSwitchModeId() + "_" +
                        scheduleItems.get(i).getRecoveryModeId() + "@";
            }
        }
        // With no schedules nothing is written, so the stored value stays as it was.
        if (scheduleList.length() > 0)
            settingsStore.setStaticString("COLUMN_SCHEDULE_LIST", scheduleList);
    }

    public static SmartSaverFragment newInstance() {
        Bundle args = new Bundle();
        instance = new SmartSaverFragment();
        instance.setArguments(args);
        return instance;
    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    Intent intent = new Intent(getActivity(), ActivityAddSmartMode.class);
                    intent.putExtra("isEdit", false);
                    // ActivityAddSmartMode is started without a request code, so no result comes
                    // back. The list is re-read from storage in onResume() instead.
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_battery_smart_saver, container, false);
        // A view created again keeps the helper, which is closed once in onDestroy().
        if (settingsStore == null) settingsStore = new PowerDoctorDbHelper(getActivity());

        // Any exception while wiring the views finishes the host activity instead of showing a
        // partial screen.
        try {
            initViews();
            initTextStyle();
        } catch (Exception e) {
            getActivity().finish();
        }
        return rootView;
    }

    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view_schedule);
        addButton = (FrameLayout) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(addClickListener);
        // Schedules are loaded before the adapter is built so it starts with the stored rows;
        // onResume reloads them again.
        loadSchedules();

        try {
            // The adapter calls back into this fragment, also when the system recreated it
            // without newInstance.
            adapter = new SmartModeAdapter(this, R.layout.item_smart_mode, scheduleItems);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    public void initTextStyle() {
        TextView txt = (TextView) rootView.findViewById(R.id.tv_add);
        new TextFontApplier(getContext()).applyFont(txt);
    }

    public void rescheduleAlarms() {
        Intent startIntent = new Intent(getActivity(), BroadcastAlarmReceiverStart.class);
        // Request codes 1 and 2, the same receiver classes and no extras make these match the
        // intents from earlier calls, so cancel clears alarms set before.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(getActivity(), 1, startIntent, 0);
        AlarmManager startAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        startAlarmManager.cancel(startPendingIntent);

        Intent endIntent = new Intent(getActivity(), BroadcastAlarmReceiverEnd.class);
        PendingIntent endPendingIntent = PendingIntent.getBroadcast(getActivity(), 2, endIntent, 0);
        AlarmManager endAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        endAlarmManager.cancel(endPendingIntent);

        // Set Start Alarms
        int i = 0;
        // Alarms are set only for the first enabled schedule, and the loop breaks after it. There
        // is only one start intent and one end intent, so a second schedule would replace the
        // first anyway.
        while (i < scheduleItems.size()) {
            if (!scheduleItems.get(i).isEnabled()) {
                i++;
                continue;
            }
            int hour = scheduleItems.get(i).getStartHour();
            int minute = scheduleItems.get(i).getStartMinute();

            Calendar now = Calendar.getInstance();
            Calendar start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY, hour);
            start.set(Calendar.MINUTE, minute);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // A time not later than now moves to tomorrow. Example: at 23:10, a start of 22:00
            // first fires at 22:00 the next day and then every INTERVAL_DAY.
            if (start.compareTo(now) <= 0) {
                start.add(Calendar.DATE, 1);
            }
            startAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startPendingIntent);

            // Set End Alarms
            hour = scheduleItems.get(i).getEndHour();
            minute = scheduleItems.get(i).getEndMinute();

            start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY, hour);
            start.set(Calendar.MINUTE, minute);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // The end time is worked out from now on its own, apart from the start. Example: at
            // 03:00, a 22:00 to 06:30 window gets its end at 06:30 today and its start at 22:00
            // today.
            if (start.compareTo(now) <= 0) {
                start.add(Calendar.DATE, 1);
            }
            endAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), AlarmManager.INTERVAL_DAY, endPendingIntent);

            break;
        }
    }

    /**
     * Disabling is always allowed. Enabling needs permission to write system settings and first
     * disables every other schedule. After any change the list is saved and alarms re-armed; with
     * none enabled, both alarms are only cancelled.
     */
    public void toggleItem(int position) {
        if (scheduleItems.get(position).isEnabled()) {
            scheduleItems.get(position).setEnabled(false);
        } else {
            if (!AppUtils.canWriteSettings(getActivity())) return;
            // Unselect all
            for (int i = 0; i < scheduleItems.size(); i++) {
                scheduleItems.get(i).setEnabled(false);
            }
            // Select this one
            scheduleItems.get(position).setEnabled(true);
        }
        saveSchedules();
        rescheduleAlarms();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {

        super.onResume();
        loadSchedules();
        // Alarms are re-armed from the freshly read rows, so schedules added or edited in
        // ActivityAddSmartMode take effect here.
        rescheduleAlarms();
        if (adapter != null) adapter.notifyDataSetChanged();

        if (scheduleItems != null) {
            // The add button is hidden once five schedules exist.
            if (scheduleItems.size() < 5) {
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (scheduleItems != null) scheduleItems.clear();
        scheduleItems = null;
        adapter = null;

        // The helper outlives recreated views, so it is closed here and only here.
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }
        super.onDestroy();
    }
}
