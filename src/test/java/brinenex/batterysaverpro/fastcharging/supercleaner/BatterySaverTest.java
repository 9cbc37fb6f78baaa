/*
 * Robolectric tests that drive the battery saver screen through its own buttons and lists, then
 * check the device state, the values kept by PowerDoctorDbHelper and the scheduled alarms.
 * openSaver reaches the screen from the dashboard and fragment finds its mode and schedule
 * fragments. row lays out a list so its rows exist, and finishWithResult carries an add or edit
 * screen's result back to the saver. devicePowered switches radios, sync and ringer on before a
 * mode is applied, so a mode that turns them off makes a visible change, and system reads the
 * settings a mode writes.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityAddSmartMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.BatterySaveModeFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.SmartSaverFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Battery saver: save modes (add, edit, delete, apply) and smart schedules (add, enable, alarms). */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    /** Dashboard's battery-saver tool button, then the screen it starts. */
    private static ActivityController<ActivityBatterySaver> openSaver() throws Exception {
        ActivityGreenBattery main = AppHost.launch();
        main.findViewById(R.id.btn_battery_save).performClick();
        // getNextStartedActivity takes the intent off the started queue, so a later check sees
        // only what starts after this click.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBatterySaver.class.getName(), open.getComponent().getClassName());
        // The captured intent is reused so the screen gets whatever extras the dashboard set, and
        // setup runs create, start and resume so both fragments have views before any test reads
        // them.
        return Robolectric.buildActivity(ActivityBatterySaver.class, open).setup();
    }

    /**
     * Returns the first attached fragment of the requested type. The cast means the activity must
     * be an ActivityBatterySaver, and when no fragment matches the AssertionError fails the test
     * with the missing type's name.
     */
    private static <T> T fragment(Activity saver, Class<T> type) {
        for (Fragment f : ((ActivityBatterySaver) saver).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(View root, int listId, int position) {
        ListView list = (ListView) root.findViewById(listId);
        // A ListView creates row views only during layout, so it is measured and laid out at a
        // fixed 1080 by 4000 pixels to build enough rows for every position the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // getChildAt counts from the first visible row, so it matches the adapter position only
        // while the list is unscrolled, and it returns null past the last row that was built.
        return list.getChildAt(position);
    }

    /** Runs the add-mode screen the fragment's add button opened and hands its result back. */
    private static void finishWithResult(Activity saver, Activity opened, int button) {
        // The request is peeked rather than consumed so its intent can be passed to receiveResult,
        // which pairs the result with the request code the saver used.
        Intent started = shadowOf(saver).peekNextStartedActivityForResult().intent;
        opened.findViewById(button).performClick();
        // A screen that refuses its input stays open, so this check fails before any result is
        // delivered.
        assertTrue(opened.isFinishing());
        shadowOf(saver).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private static TimePicker picker(View v) {
        // Depth-first search of the view tree; a view that is not a ViewGroup runs no loop
        // iterations, and null comes back when no TimePicker is found.
        if (v instanceof TimePicker) return (TimePicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    private static void pickTime(Activity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        AppHost.idle(0);
        // The button is expected to open an AlertDialog, and the TimePicker is found inside its
        // decor view because the dialog's layout gives it no id to look up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker p = picker(dialog.getWindow().getDecorView());
        p.setHour(hour);
        p.setMinute(minute);
        // Setting the hour and minute alone changes nothing on the screen; only the positive
        // button hands the time back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    private static void devicePowered() {
        ((WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        ((AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private static int system(String name) {
        // -1 is returned when the setting was never written, which keeps a mode that writes
        // nothing apart from any real value.
        return Settings.System.getInt(AppHost.app().getContentResolver(), name, -1);
    }

    @Test
    public void addedModeAppliedSwitchesTheDeviceAsItSays() throws Exception {
        ActivityBatterySaver saver = openSaver().get();
        BatterySaveModeFragment modes = fragment(saver, BatterySaveModeFragment.class);
        // Three built-in modes are present before anything is added, so the first mode a test adds
        // lands at index 3.
        assertEquals(3, modes.saveModes.size());
        modes.getView().findViewById(R.id.btn_add).performClick();
        ActivityAddSaveMode add = AppHost.opened(saver, ActivityAddSaveMode.class);
        ((EditText) add.findViewById(R.id.title_name)).setText("Night");
        // Wi-Fi and sound are tapped once each, while brightness and timeout each open a dialog
        // whose option is chosen from the latest dialog.
        add.findViewById(R.id.fl_wifi).performClick();
        add.findViewById(R.id.fl_sound).performClick();
        add.findViewById(R.id.fl_brightness).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_brightness_20).performClick();
        add.findViewById(R.id.fl_screen_time_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_timeout_2).performClick();
        finishWithResult(saver, add, R.id.btn_done);
        assertEquals(4, modes.saveModes.size());
        assertEquals("Night", modes.saveModes.get(3).getName());

        devicePowered();
        row(modes.getView(), R.id.list_view_save_mode, 3).findViewById(R.id.btn_check).performClick();

        assertFalse(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // Bluetooth and sync are expected off although only Wi-Fi and sound were tapped on the add
        // screen.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) saver.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // The chosen percentage is scaled onto the 0–255 brightness range with integer division:
        // 20 × 255 / 100 = 51.
        assertEquals(20 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // The two-minute option is stored as milliseconds: 2 × 60 × 1000 = 120000.
        assertEquals(2 * 60 * 1000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(saver);
        assertEquals("true", store.getStaticString("COLUMN_BATTERY_SAVER_RUNNING"));
        // "4" is the id stored for the added mode, one past the three built-in ones.
        assertEquals("4", store.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
    }

    @Test
    public void modeWithoutNameIsRefusedAndWithoutWritePermissionNothingIsApplied() throws Exception {
        ActivityBatterySaver saver = openSaver().get();
        BatterySaveModeFragment modes = fragment(saver, BatterySaveModeFragment.class);
        modes.getView().findViewById(R.id.btn_add).performClick();
        ActivityAddSaveMode add = AppHost.opened(saver, ActivityAddSaveMode.class);
        // With the name left empty, Done keeps the screen open, and a fresh helper still reads
        // three modes, so nothing was stored.
        add.findViewById(R.id.btn_done).performClick();
        assertFalse(add.isFinishing());
        assertEquals(3, new PowerDoctorDbHelper(saver).getSaveMode().size());

        // Denying OP_WRITE_SETTINGS through AppOps makes applying a mode do nothing: Wi-Fi stays
        // on and the running flag stays "false".
        shadowOf((AppOpsManager) saver.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), saver.getPackageName(), AppOpsManager.MODE_ERRORED);
        devicePowered();
        row(modes.getView(), R.id.list_view_save_mode, 2).findViewById(R.id.btn_check).performClick();
        assertTrue(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals("false", new PowerDoctorDbHelper(saver).getStaticString("COLUMN_BATTERY_SAVER_RUNNING"));
    }

    @Test
    public void customModeIsEditedAndDeletedAndTheAppliedModeIsKeptById() throws Exception {
        ActivityBatterySaver saver = openSaver().get();
        BatterySaveModeFragment modes = fragment(saver, BatterySaveModeFragment.class);
        // Trip is added first and gets row 3; Night follows at row 4 and differs only by its Wi-Fi
        // tap.
        for (String name : new String[]{"Trip", "Night"}) {
            modes.getView().findViewById(R.id.btn_add).performClick();
            ActivityAddSaveMode add = AppHost.opened(saver, ActivityAddSaveMode.class);
            ((EditText) add.findViewById(R.id.title_name)).setText(name);
            if (name.equals("Night")) add.findViewById(R.id.fl_wifi).performClick();
            finishWithResult(saver, add, R.id.btn_done);
        }
        // Built-in modes hide their edit button, so only added modes can be edited or deleted.
        assertEquals(View.GONE, row(modes.getView(), R.id.list_view_save_mode, 0).findViewById(R.id.btn_edit).getVisibility());

        row(modes.getView(), R.id.list_view_save_mode, 3).findViewById(R.id.btn_edit).performClick();
        ActivityAddSaveMode edit = AppHost.opened(saver, ActivityAddSaveMode.class);
        assertEquals("Trip", ((EditText) edit.findViewById(R.id.title_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.title_name)).setText("Long trip");
        finishWithResult(saver, edit, R.id.btn_done);
        assertEquals("Long trip", modes.saveModes.get(3).getName());
        // Both the fragment's list and a fresh read through the helper must show the new name, so
        // the edit reached storage as well as the screen.
        assertEquals("Long trip", new PowerDoctorDbHelper(saver).getSaveMode().get(3).getName());

        row(modes.getView(), R.id.list_view_save_mode, 3).findViewById(R.id.btn_edit).performClick();
        // The edit screen's delete button also finishes with a result, and the fragment drops the
        // mode from its list and from storage.
        finishWithResult(saver, AppHost.opened(saver, ActivityAddSaveMode.class), R.id.btn_delete);
        assertEquals(4, modes.saveModes.size());
        assertEquals(4, new PowerDoctorDbHelper(saver).getSaveMode().size());

        // Night (sound on) now stands at row 3 with id 5: applied, the ringer is normal and its id is stored.
        AudioManager audio = (AudioManager) saver.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        row(modes.getView(), R.id.list_view_save_mode, 3).findViewById(R.id.btn_check).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("5", new PowerDoctorDbHelper(saver).getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        // A second saver, built without the dashboard's intent, reads the running state back from
        // storage and marks row 3 as running.
        assertTrue(fragment(Robolectric.buildActivity(ActivityBatterySaver.class).setup().get(), BatterySaveModeFragment.class).saveModes.get(3).isRunning());

        saver.findViewById(R.id.btn_setting).performClick();
        ActivitySettingBatterySaver settings = AppHost.opened(saver, ActivitySettingBatterySaver.class);
        // The settings screen names the applied mode, here Night.
        assertEquals("Night", ((TextView) settings.findViewById(R.id.tv_battery_saver_mode_content)).getText().toString());
        settings.findViewById(R.id.btn_enable_battery_saver).performClick();
        devicePowered();
        // With the saver enabled, the battery goes from charging at 40% to discharging at 20%, and
        // Night's Wi-Fi setting is expected to take effect after the drop.
        ServiceTest.battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        ServiceTest.battery(20, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertFalse(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void afterTheSystemRecreatesTheScreenItsRowsStillActOnIt() throws Exception {
        // recreate destroys the screen and builds a new one in its place, as the system does on a
        // configuration change; the fragments are then looked up again on the new instance.
        ActivityBatterySaver saver = openSaver().recreate().get();
        assertFalse(saver.isFinishing());
        BatterySaveModeFragment modes = fragment(saver, BatterySaveModeFragment.class);
        devicePowered();
        row(modes.getView(), R.id.list_view_save_mode, 1).findViewById(R.id.btn_check).performClick();
        assertTrue(modes.saveModes.get(1).isRunning());
        assertFalse(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        SmartSaverFragment smart = fragment(saver, SmartSaverFragment.class);
        row(smart.getView(), R.id.list_view_schedule, 0).findViewById(R.id.btn_item_schedule).performClick();
        assertTrue(smart.scheduleItems.get(0).isEnabled());
        // Enabling the built-in schedule sets two alarms, one for its start and one for its end.
        assertEquals(2, shadowOf((AlarmManager) saver.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void anUpdateOverTheVersionOneDatabaseRebuildsItWithTheBuiltInModes() throws Exception {
        PowerDoctorDbHelper installed = new PowerDoctorDbHelper(AppHost.app());
        // The helper and its connection are both closed so the file can be reopened directly and
        // its version set to 1. The next open then sees an older version than the helper expects
        // and runs its upgrade.
        installed.closeDatabase();
        installed.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("power_doctor_v_1.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.setVersion(1);
        file.close();

        ActivityBatterySaver saver = openSaver().get();
        BatterySaveModeFragment modes = fragment(saver, BatterySaveModeFragment.class);
        // After the rebuild the three built-in modes are back, and applying row 1 stores "2", so
        // ids again start at 1.
        assertEquals(3, modes.saveModes.size());
        devicePowered();
        row(modes.getView(), R.id.list_view_save_mode, 1).findViewById(R.id.btn_check).performClick();
        assertFalse(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals("2", new PowerDoctorDbHelper(saver).getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
    }

    @Test
    public void enabledScheduleSetsDailyAlarmsThatApplyItsModes() throws Exception {
        ActivityController<ActivityBatterySaver> controller = openSaver();
        ActivityBatterySaver saver = controller.get();
        SmartSaverFragment smart = fragment(saver, SmartSaverFragment.class);
        assertEquals(1, smart.scheduleItems.size());
        smart.getView().findViewById(R.id.btn_add).performClick();
        ActivityAddSmartMode add = AppHost.opened(saver, ActivityAddSmartMode.class);
        pickTime(add, R.id.btn_start_time, 22, 30);
        pickTime(add, R.id.btn_end_time, 6, 15);
        add.findViewById(R.id.ll_on_time_switch).performClick();
        // The on-time switch opens a dialog listing the save modes, and row 2 is chosen; the label
        // then reads du_mode_extra.
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.list_view_save_mode, 2).findViewById(R.id.btn_item_save).performClick();
        assertEquals("22:30", ((TextView) add.findViewById(R.id.tv_start_time_pick)).getText().toString());
        assertEquals(saver.getString(R.string.du_mode_extra), ((TextView) add.findViewById(R.id.tv_on_time_switch_content)).getText().toString());
        add.findViewById(R.id.btn_add).performClick();
        // Pausing and resuming the saver makes the fragment show the schedule that was just added,
        // giving two items.
        controller.pause().resume();
        assertEquals(2, smart.scheduleItems.size());

        row(smart.getView(), R.id.list_view_schedule, 1).findViewById(R.id.btn_item_schedule).performClick();
        AlarmManager alarms = (AlarmManager) saver.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        Calendar at = Calendar.getInstance();
        for (ScheduledAlarm alarm : scheduled) {
            // Both alarms repeat every INTERVAL_DAY, 86,400,000 ms, and must first fire later than
            // now.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName();
            // The receiver's class name tells the alarms apart: the one ending in "Start" must
            // fire at 22:30 local time, the other at 06:15. %02d pads the hour, so 6 reads "06".
            assertEquals(receiver.endsWith("Start") ? "22:30" : "06:15", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }

        devicePowered();
        fire(scheduled, "Start");
        assertFalse(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // The start alarm applies the chosen mode: 10 × 255 / 100 = 25 for brightness, and 15000
        // ms for the timeout.
        assertEquals(10 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        fire(scheduled, "End");
        assertTrue(((WifiManager) saver.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        // The end alarm turns Wi-Fi and sync back on and sets brightness to 50 × 255 / 100 = 127
        // with a 60000 ms timeout, values the test never set itself.
        assertEquals(50 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    private static void fire(List<ScheduledAlarm> scheduled, String receiver) throws Exception {
        for (ScheduledAlarm alarm : scheduled) {
            // Every alarm whose target class name ends with the given suffix is sent, so a suffix
            // that matches none sends nothing.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith(receiver)) alarm.operation.send();
        }
        // Idling after sending lets the broadcasts reach their receivers before the caller checks
        // the device.
        AppHost.idle(0);
    }
}
