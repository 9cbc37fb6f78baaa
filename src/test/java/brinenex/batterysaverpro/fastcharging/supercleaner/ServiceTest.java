/*
 * Exercises the background service, its broadcast receiver, the RAM widget and the device-admin
 * lock through Robolectric shadows, feeding in state rather than calling the classes directly.
 * Battery state arrives as sticky ACTION_BATTERY_CHANGED broadcasts from battery(), and RAM
 * readings come from a shared MemoryInfo set by ramUsed(). User options are written into
 * PowerDoctorDbHelper by set() before launch, or before the broadcast that should react to them.
 * Results are read back as notifications by id (1000 for the toolbar, 1091 to 1095 for alerts),
 * started activities, toasts, settings values, killed packages and widget views. Tests that need
 * background work poll with await().
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityFastCharging;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityMemoryBoost;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.BatteryDeviceAdminReceiver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MyAppService;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.CpuMonitor;
import brinenex.batterysaverpro.fastcharging.supercleaner.widget.WidgetRAMBoostProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MyAppService's toolbar notification and alerts, MyBroadcastReceiver's actions, the widget, the admin. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    /**
     * One object is shared by every ramUsed() call and every test; each call sets both fields
     * before handing it to the shadow, so no earlier value is left in it.
     */
    private static final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

    private static Application app() {
        return AppHost.app();
    }

    private static void set(String key, Object value) {
        // Dispatches on the value's type. A Boolean goes to setStaticBoolean and a String goes to
        // the ignore list, where the key is not used. Any other Number goes to setStaticFloat, so
        // the integer 1 is stored as 1.0f, and any other type throws ClassCastException.
        PowerDoctorDbHelper settings = new PowerDoctorDbHelper(app());
        if (value instanceof Boolean) settings.setStaticBoolean(key, (Boolean) value);
        else if (value instanceof String) settings.insertIgnoreApp((String) value);
        else settings.setStaticFloat(key, ((Number) value).floatValue());
        // Each call opens and closes its own helper, so no connection is held between calls.
        settings.closeDatabase();
        settings.close();
    }

    /** The battery broadcast as the system sends it (sticky), temperature in tenths of °C. */
    static void battery(int level, int plugged, int status, int temperature) {
        // Sent sticky, so receivers registered later, such as at launch, still get the last
        // battery state.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a percentage, and a temperature of 300 means 30.0 °C.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        app().sendStickyBroadcast(intent);
        // Idles so the broadcast is handled before the caller asserts.
        AppHost.idle(0);
    }

    /** Used RAM in percent of 4000 MB. */
    private static void ramUsed(int percent) {
        // Shifting left by 20 turns megabytes into bytes, so the total is 4000 MB.
        memory.totalMem = 4000L << 20;
        // Free memory is 4000 − 40 × percent MB, so ramUsed(85) leaves 600 MB free and 3400 MB
        // used, which is 85 %.
        memory.availMem = (4000L - 40L * percent) << 20;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** The posted notification, checked to be on a channel that exists. */
    private static Notification posted(int id) {
        // Asserts both that the id was posted and that its channel was created, so a notification
        // posted to a missing channel fails here.
        Notification notification = notifications().getNotification(id);
        assertNotNull("notification " + id, notification);
        assertNotNull("channel " + notification.getChannelId(), manager().getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    private static View toolbar() {
        // Inflates the RemoteViews of the toolbar notification under a new FrameLayout, so each
        // call reflects the last posted toolbar and its buttons carry the click intents set on it.
        return posted(1000).contentView.apply(app(), new FrameLayout(app()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String opens(Notification notification) {
        // Reads the intent saved in the content PendingIntent's shadow and returns the class it
        // starts.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static void toolbarUpdate(int mode) {
        // Mode 0 rebuilds the toolbar with the current settings and mode 1 removes it, as the
        // first test asserts.
        app().sendBroadcast(new Intent("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE").putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", mode));
        AppHost.idle(0);
    }

    private static ActivityManager.RunningServiceInfo runningService(String packageName) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Only the package and process names are filled in, which is enough for the kill tests to
        // tell the apps apart.
        info.service = new ComponentName(packageName, packageName + ".Service");
        info.process = packageName;
        return info;
    }

    /** Waits (real time) for work on a background thread, running the main looper meanwhile. */
    private static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 300 rounds of 50 ms, about 15 seconds. It returns the outcome instead of
        // asserting, so callers wrap it in assertTrue.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        return done.call();
    }

    @Test
    public void toolbarNotificationShowsStyleOneOrTwoLightOrDark() throws Exception {
        // Half the RAM is in use, and the battery is at 50 % discharging at 30.0 °C.
        ramUsed(50);
        battery(50, 0, DISCHARGING, 300);
        AppHost.launch();
        // Style 1, light, battery level icon: 50 % discharging gives 50 × 10 min = 08:20 left
        Notification notification = posted(1000);
        // In the default style, the small icon follows the battery level.
        assertEquals(R.drawable.ic_level_50, notification.getSmallIcon().getResId());
        View view = toolbar();
        assertEquals("50%", text(view, R.id.tv_battery));
        // The temperature converts as 30.0 °C × 9/5 + 32 = 86.0 °F.
        assertEquals("86.0°F", text(view, R.id.tv_temp));
        assertEquals("08", text(view, R.id.tv_du_time_left_h));
        assertEquals("20", text(view, R.id.tv_du_time_left_m));
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_light).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bg_dark).getVisibility());

        // Style 2, dark, RAM icon
        set("COLUMN_NOTIFICATION_TYPE", 1);
        set("COLUMN_NOTIFICATION_THEME_TYPE", 1);
        set("COLUMN_NOTIFICATION_ICON_TYPE", 1);
        // RAM is raised to 85 % after the style change, so the RAM icon and text read 85 while the
        // battery is still at 50.
        ramUsed(85);
        toolbarUpdate(0);
        notification = posted(1000);
        assertEquals(R.drawable.ic_level_85, notification.getSmallIcon().getResId());
        view = toolbar();
        assertEquals("85", text(view, R.id.tv_ram));
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bg_dark).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bg_light).getVisibility());

        toolbarUpdate(1);
        // Mode 1 removes the toolbar notification.
        assertNull(notifications().getNotification(1000));
    }

    @Test
    public void alertsForLowFullRamAndCpuPostWhileTheToolbarIsOff() throws Exception {
        set("COLUMN_ENABLE_NOTIFY_TOOLBAR", false);
        // The battery is at 25 % with the saver off, and RAM is at 50 %.
        ramUsed(50);
        battery(25, 0, DISCHARGING, 300);
        AppHost.launch();
        // Starts the service directly to read its foreground notification, which must be on a
        // created channel even while toolbar 1000 is off.
        MyAppService service = AppHost.service(MyAppService.class, new Intent(app(), MyAppService.class));
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(manager().getNotificationChannel(foreground.getChannelId()));
        assertNull(notifications().getNotification(1000));
        // Low battery with the saver off: the 30 % reminder
        assertEquals(ActivityBatterySaver.class.getName(), opens(posted(1092)));

        // RAM at 85 % with a new battery broadcast posts memory alert 1094; at 70 %, the next
        // broadcast removes it again.
        ramUsed(85);
        battery(25, 0, DISCHARGING, 300);
        assertEquals(ActivityMemoryBoost.class.getName(), opens(posted(1094)));
        ramUsed(70);
        battery(25, 0, DISCHARGING, 300);
        assertNull(notifications().getNotification(1094));

        // Full with the reminder on: alert, soft bells and a short vibration
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        set("COLUMN_BATTERY_FULL_REMIND", true);
        // Plugged into AC at 100 % and full, the full alert opens the dashboard, and the earlier
        // low-battery reminder 1092 is gone.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertEquals(ActivityGreenBattery.class.getName(), opens(posted(1093)));
        assertNull(notifications().getNotification(1092));
        // The vibrator shadow records the last requested duration, here 300 ms.
        assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // CPU: without a thermal reading the service takes battery + 8.6 °C, here 60.1 °C
        float cpu = CpuMonitor.getCpuTemperature() / 10f;
        // Readings under 10 °C or in 51.x °C are treated as the fallback case, giving 51.5 + 8.6 =
        // 60.1 °C; any other real reading decides the branch by itself.
        if (cpu < 10 || (int) cpu == 51) cpu = 51.5f + 8.6f;
        // A value of 515 tenths puts the battery at 51.5 °C.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 515);
        // CPU alert 1095 is expected only at 60 °C or above.
        if (cpu >= 60) {
            assertEquals(ActivityCpuCooler.class.getName(), opens(posted(1095)));
        } else {
            assertNull(notifications().getNotification(1095));
        }
    }

    private static boolean unplugAlarmRunning() {
        PowerDoctorDbHelper settings = new PowerDoctorDbHelper(app());
        // Reads the running flag that the alarm handling keeps in the settings database.
        boolean running = settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING");
        settings.close();
        return running;
    }

    private static void unplugAlarm(Context sender, boolean start) {
        // Sent from the given context, so the sender's package, and with it the sender's
        // permissions, differ between the app and the other installed app.
        sender.sendBroadcast(new Intent("BROADCAST_UNPLUG_ALERT").putExtra("BROADCAST_UNPLUG_ALERT_START", start));
        AppHost.idle(0);
    }

    /** The app holds its own signature permission for these broadcasts; another installed app does not. */
    @Test
    public void onlyTheAppItselfStartsOrStopsTheUnplugAlarmOrHidesTheToolbar() throws Exception {
        // Gives every media source empty media info, so the player shadow accepts the alarm sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        battery(60, 0, DISCHARGING, 300);
        AppHost.launch();
        AppHost.installApp("com.example.other", "Other", 0);
        // A context of another installed package, used as the foreign sender.
        Context other = app().createPackageContext("com.example.other", 0);

        unplugAlarm(other, true);
        // Starts and stops from the other package leave the flag as it was; only the app's own
        // broadcasts change it.
        assertFalse(unplugAlarmRunning());
        unplugAlarm(app(), true);
        assertTrue(unplugAlarmRunning());
        unplugAlarm(other, false);
        assertTrue(unplugAlarmRunning());
        unplugAlarm(app(), false);
        assertFalse(unplugAlarmRunning());

        // A hide request from the other package leaves toolbar notification 1000 posted.
        other.sendBroadcast(new Intent("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE").putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 1));
        AppHost.idle(0);
        assertNotNull(notifications().getNotification(1000));
    }

    @Test
    public void lowBatteryAppliesTheSaverModeWhenItIsOn() throws Exception {
        set("COLUMN_ENABLE_BATTERY_SAVER", true);
        // At 20 % discharging with the saver option on, the app shows the save-mode toast instead
        // of posting low-battery reminder 1092.
        battery(20, 0, DISCHARGING, 300);
        AppHost.launch();
        assertEquals(app().getString(R.string.new_save_mode_is_running), ShadowToast.getTextOfLatestToast());
        assertNull(notifications().getNotification(1092));
    }

    @Test
    public void plugInOpensFastChargingOrNotifies() throws Exception {
        battery(40, 0, DISCHARGING, 300);
        AppHost.launch();
        // Clears the activities started by launch, so the next read sees only the one started on
        // plug-in.
        shadowOf(app()).clearNextStartedActivities();
        // Going from discharging to AC charging starts ActivityFastCharging.
        battery(40, BatteryManager.BATTERY_PLUGGED_AC, CHARGING, 300);
        assertEquals(ActivityFastCharging.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Unplugs first so the USB plug counts as a new plug-in; with fast charge off, no activity
        // starts and notification 1091 links to the screen instead.
        battery(40, 0, DISCHARGING, 300);
        set("COLUMN_ENABLE_FAST_CHARGE", false);
        battery(40, BatteryManager.BATTERY_PLUGGED_USB, CHARGING, 300);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(ActivityFastCharging.class.getName(), opens(posted(1091)));
    }

    @Test
    public void screenOffKillsBackgroundAppsOutsideTheIgnoreList() throws Exception {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Two running services; the ignore list set below holds com.example.kept.
        shadowOf(am).setServices(Arrays.asList(runningService("com.example.kept"), runningService("com.example.game")));
        set("ignore", "com.example.kept");
        battery(60, 0, DISCHARGING, 300);
        AppHost.launch();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(0);
        // Kills happen off the main thread, and await waits for the first one. The extra 200 ms
        // lets any further kill land, because the shadow keeps only the last killed package, and
        // that must still be com.example.game.
        assertTrue(await(() -> shadowOf(am).getBackgroundPackage() != null));
        Thread.sleep(200);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void widgetShowsRamAndItsBoostKillsAppsAnimatesAndToastsTheFreedMb() throws Exception {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(runningService("com.example.game")));
        ramUsed(50);
        // Creates a widget instance of the RAM boost provider with its layout, so the app's
        // updates to it can be read back.
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetRAMBoostProvider.class, R.layout.widget_ram_boots);
        battery(60, 0, DISCHARGING, 300);
        AppHost.launch();
        // RAM goes to 75 %, and the next battery broadcast refreshes the widget text.
        ramUsed(75);
        battery(60, 0, DISCHARGING, 300);
        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        assertEquals("75%", text(view, R.id.tv_widget_ram_percentage));

        view.findViewById(R.id.btn_widget_boost).performClick();
        AppHost.idle(0);
        // Free memory goes from 1000 MB at 75 % to 1600 MB at 60 %, the 600 MB that the toast
        // reports.
        ramUsed(60); // 600 MB more free after the kill
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(String.format(app().getString(R.string.bd_boosted), "600"), ShadowToast.getTextOfLatestToast());
        // The boost killed the one running service's package, and the widget now shows 60 %.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        assertEquals("60%", text(view, R.id.tv_widget_ram_percentage));

        // A second boost runs a new task and updates the widget again.
        ShadowToast.reset();
        // The old toast is cleared so await waits for a new one; going from 70 % to 55 % means
        // 1200 MB to 1800 MB free, again 600 MB.
        ramUsed(70);
        view.findViewById(R.id.btn_widget_boost).performClick();
        AppHost.idle(0);
        ramUsed(55);
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(String.format(app().getString(R.string.bd_boosted), "600"), ShadowToast.getTextOfLatestToast());
        assertEquals("55%", text(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget), R.id.tv_widget_ram_percentage));
    }

    @Test
    public void toolbarButtonsCycleTimeoutToggleFlashAndLockTheScreen() throws Exception {
        set("COLUMN_NOTIFICATION_TYPE", 1);
        // Starts from a 30 s timeout and reports a camera flash, so the torch button has a flash
        // to switch.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        battery(60, 0, DISCHARGING, 300);
        AppHost.launch();
        // Clears launch's started activities, so the next read is the admin request.
        shadowOf(app()).clearNextStartedActivities();

        // One press moves the timeout from 30 s to 60 s and shows the 1-minute icon.
        toolbar().findViewById(R.id.btn_time_out).performClick();
        AppHost.idle(0);
        assertEquals(60000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.tool_screen_off_timeout_1_minutes, shadowOf(((ImageView) toolbar().findViewById(R.id.img_time_out)).getDrawable()).getCreatedFromResId());

        toolbar().findViewById(R.id.btn_flash_light).performClick();
        AppHost.idle(0);
        // The two torch states each have their own icon: ua after the first press, v0 after the
        // second.
        assertEquals(R.drawable.ua, shadowOf(((ImageView) toolbar().findViewById(R.id.img_flash_light)).getDrawable()).getCreatedFromResId());
        // a timeout change keeps the torch icon as it is
        toolbar().findViewById(R.id.btn_time_out).performClick();
        AppHost.idle(0);
        assertEquals(R.drawable.ua, shadowOf(((ImageView) toolbar().findViewById(R.id.img_flash_light)).getDrawable()).getCreatedFromResId());
        toolbar().findViewById(R.id.btn_flash_light).performClick();
        AppHost.idle(0);
        assertEquals(R.drawable.v0, shadowOf(((ImageView) toolbar().findViewById(R.id.img_flash_light)).getDrawable()).getCreatedFromResId());

        // Lock: asks for the device admin while it is not active, then locks through it
        ComponentName admin = new ComponentName(app(), BatteryDeviceAdminReceiver.class);
        // While the admin is inactive, the lock button starts the add-device-admin request naming
        // BatteryDeviceAdminReceiver. Once the shadow reports that admin as active, the next press
        // locks the keyguard.
        toolbar().findViewById(R.id.btn_lock).performClick();
        AppHost.idle(0);
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        toolbar().findViewById(R.id.btn_lock).performClick();
        AppHost.idle(0);
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void timeoutWithoutWriteSettingsOpensThePermissionScreen() throws Exception {
        set("COLUMN_NOTIFICATION_TYPE", 1);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // With the write-settings app op errored, the app may not change system settings.
        shadowOf((android.app.AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app().getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        battery(60, 0, DISCHARGING, 300);
        AppHost.launch();
        shadowOf(app()).clearNextStartedActivities();
        toolbar().findViewById(R.id.btn_time_out).performClick();
        AppHost.idle(0);
        // The press opens the manage-write-settings screen and leaves the timeout at 30000 ms.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(30000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
