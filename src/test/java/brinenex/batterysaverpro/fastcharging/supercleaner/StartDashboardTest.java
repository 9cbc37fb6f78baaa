/*
 * Launches the main activity through AppHost against a faked device and checks what the dashboard
 * shows and what each control does. device() runs before every test and sets the sticky battery
 * broadcast, the data partition's StatFs counts, free memory and the overlay permission, so every
 * printed figure can be worked out exactly. Starts are checked through the activity shadow's
 * recorded intents and request codes, dialogs through ShadowDialog, and stored state through
 * PowerDoctorDbHelper or shared preferences. The dashboard drops clicks that come less than a
 * second apart, so tests that press several dashboard buttons go through click(), which waits out
 * that gap.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.*;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockHome;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockSetPassword;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.ActivityBatteryUsage;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.SizeFormatter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: its drawer, the dashboard's cards, buttons, quick toggles, back and remote config. */
@RunWith(RobolectricTestRunner.class)
public class StartDashboardTest {
    /**
     * Application context shared by the setup and the tests; the system services whose shadows are
     * configured are fetched from it.
     */
    private final Context app = AppHost.app();

    @Before
    public void device() {
        // Unplugged at 64 %, 31.2 °C, 4.1 V; 8 GB data partition with 2 GB free; 1.5 GB RAM free.
        app.sendStickyBroadcast(battery());
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // registerStats takes total, free and available block counts. 524288 free out of 2097152
        // is a quarter, so storage shows 75 % used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 524288, 524288);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1536 MB, which the dashboard shows as 1.5 GB free.
        memory.availMem = 1536L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Overlay permission is granted by default; one test withdraws it to reach the permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static Intent battery() {
        // BatteryManager reports temperature in tenths of a degree and voltage in millivolts, so
        // 312 is 31.2 °C and 4100 is 4.1 V. Plugged 0 means the device runs on battery.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(View view, String text) {
        // Depth-first, returns the first clickable TextView with exactly this text, or null; used
        // to reach drawer rows by their label.
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static DrawerLayout drawer(View view) {
        // Returns the first DrawerLayout found depth-first under the view, or null if the tree
        // holds none.
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = drawer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dashboard takes one click a second. */
    private static void click(Activity a, int id) throws InterruptedException {
        // Both the real sleep and the idle(1000) come before the press, so the previous click lies
        // a full second back.
        Thread.sleep(1000);
        AppHost.idle(1000);
        a.findViewById(id).performClick();
    }

    private static Intent started(Activity a, Class<?> target, int requestCode) {
        // A plain startActivity records request code -1, so passing -1 asserts that no result is
        // awaited.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("expected " + target.getSimpleName(), next);
        assertEquals(target.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes only when the latest dialog is showing and holds a view with this id; the id is
        // what tells the dialogs apart.
        assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(id) != null);
        return dialog;
    }

    private void setWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this uid and package, which decides whether the quick
        // toggles may write system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void startShowsDashboardWithDeviceValuesAndClosedDrawer() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityGreenBattery a = AppHost.launch();
        // idle(2000) lets the splash finish before the checks.
        AppHost.idle(2000);
        // Without the overlay permission the start opens its system screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(AppHost.isShown(a.findViewById(R.id.view_splash)));
        assertFalse(drawer(a.getWindow().getDecorView()).isDrawerOpen(GravityCompat.START));
        app.sendStickyBroadcast(battery()); // the next battery update, in the unit the settings chose
        AppHost.idle(1000);

        assertEquals("64", text(a, R.id.tv_battery_percent));
        assertEquals("10", text(a, R.id.tv_time_h)); // 64 % × 600000 ms per % unplugged
        // 64 × 600000 ms is 38,400,000 ms, or 640 minutes, which splits into 10 h and 40 min.
        assertEquals("40", text(a, R.id.tv_time_m));
        // 31.2 °C × 9/5 + 32 is 88.16, shown to one decimal as 88.2, with Fahrenheit as the
        // default unit.
        assertEquals("88.2°F", text(a, R.id.tv_battery_temp_value));
        assertEquals("4.1 V", text(a, R.id.tv_battery_von_value));
        // The current charge is the design capacity scaled by the 64 % level and truncated to
        // whole mAh.
        assertEquals((int) (AppUtils.getBatteryCapacity(app) / 100 * 64) + " mAh", text(a, R.id.tv_battery_cap_value));
        assertEquals(SizeFormatter.format(8.0) + a.getString(R.string.gb), text(a, R.id.tv_storage_total));
        assertEquals(SizeFormatter.format(2.0) + a.getString(R.string.gb), text(a, R.id.tv_storage_current_free));
        // (8 − 2) / 8 of the storage is used, printed as 75.
        assertEquals("75", text(a, R.id.tv_storage_info_value));
        assertEquals(SizeFormatter.format(1.5) + a.getString(R.string.gb), text(a, R.id.tv_ram_current_free));
        // RAM use is 100 minus the free share of total memory, truncated to an int.
        assertEquals("" + (int) (100f - 1536f / AppUtils.getTotalMemoryMb() * 100f), text(a, R.id.tv_ram_info_value));
        assertEquals("°F", text(a, R.id.tv_cpu_info_unit));
    }

    @Test
    public void drawerEntriesOpenTheirTargets() throws Exception {
        ActivityGreenBattery a = AppHost.launch();
        View decor = a.getWindow().getDecorView();
        DrawerLayout drawer = drawer(decor);
        a.findViewById(R.id.btn_menu).performClick();
        // drawerClosed is the activity's own record of the drawer, and it is false once the menu
        // button opens it.
        assertFalse(a.drawerClosed);
        // Back closes the open drawer and leaves the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.drawerClosed);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
        // No exit dialog appears, because the back went to the drawer.
        assertNull(ShadowDialog.getLatestDialog());

        // The app-name row only brings the dashboard fragment back in place and starts nothing.
        row(decor, a.getString(R.string.app_name)).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof GreenBatteryFragment);

        row(decor, a.getString(R.string.pc_device_cooler)).performClick();
        // getBooleanExtra falls back to true here, so the cooler must be sent EXTRA_KILL false
        // explicitly.
        assertFalse(started(a, ActivityCpuCooler.class, -1).getBooleanExtra("EXTRA_KILL", true));
        row(decor, a.getString(R.string.bd_charge_history)).performClick();
        started(a, ActivityBatteryUsage.class, -1);
        row(decor, a.getString(R.string.pc_device_info)).performClick();
        started(a, ActivityDeviceInformation.class, -1);
        row(decor, a.getString(R.string.pc_menu_setting)).performClick();
        started(a, ActivitySetting.class, -1);
        row(decor, a.getString(R.string.pc_about_privacy)).performClick();
        started(a, ActivityPolicyView.class, -1);
        row(decor, a.getString(R.string.green_power_studio)).performClick();
        // The studio row opens a developer page through ACTION_VIEW instead of starting one of the
        // app's screens.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void dashboardCardsAndToolsOpenTheirTargets() throws Exception {
        ActivityGreenBattery a = AppHost.launch();
        click(a, R.id.card_view_battery_info);
        // Results come back by request code: the battery card asks with 0, the RAM, storage and
        // CPU cards with 1, and the device-info button with 12. The tool buttons below start
        // without awaiting a result (-1).
        started(a, ActivityBatteryOptimize.class, 0);
        click(a, R.id.card_view_ram_info);
        started(a, ActivityMemoryBoost.class, 1);
        click(a, R.id.card_view_storage_info);
        started(a, ActivityCleanJunk.class, 1);
        click(a, R.id.btn_cpu_cool_down);
        started(a, ActivityCpuCooler.class, 1);
        click(a, R.id.btn_battery_info_more);
        started(a, ActivityDeviceInformation.class, 12);
        click(a, R.id.card_view_battery_usage_info);
        started(a, ActivityBatteryUsage.class, -1);
        click(a, R.id.btn_clean_junk);
        started(a, ActivityCleanJunk.class, -1);
        click(a, R.id.btn_apps_manage);
        started(a, ActivityAppsManager.class, -1);
        click(a, R.id.btn_battery_save);
        started(a, ActivityBatterySaver.class, -1);
        click(a, R.id.btn_unplug_notify);
        assertEquals(5, started(a, ActivityUnplugAlerts.class, -1).getIntExtra("EXTRA_MODE", 0));
        // A second click within the second is dropped.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btn_clean_junk).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.ll_btn_charging_tip);
        // The charging-tip row shows a dialog with a next button instead of starting a screen.
        dialogWith(R.id.btn_next);
    }

    @Test
    public void optimizeResultClearsThePowerIssueBadge() throws Exception {
        // A running service of an installed user app counts as a power issue.
        drainingServiceRuns();

        ActivityGreenBattery a = AppHost.launch();
        // The running-services scan ends on another thread. Each round sleeps 50 ms for it and
        // idles 500, for at most 50 rounds, until the badge appears.
        for (int i = 0; i < 50 && !AppHost.isShown(a.findViewById(R.id.layout_power_issue)); i++) {
            Thread.sleep(50);
            AppHost.idle(500);
        }
        assertTrue(AppHost.isShown(a.findViewById(R.id.layout_power_issue)));
        // A further idle(3000) lets the badge text settle on its count, "1+" for the one service.
        AppHost.idle(3000);
        assertEquals("1+ " + a.getString(R.string.bd_power_issue), text(a, R.id.tv_power_issue));

        click(a, R.id.btn_battery_optimize);
        Intent optimize = started(a, ActivityBatteryOptimize.class, 0);
        // A cancelled result leaves the badge in place. Only RESULT_OK with RESULT_MODE 0 hides
        // it, and it becomes INVISIBLE so its space stays.
        shadowOf(a).receiveResult(optimize, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_power_issue).getVisibility());
        shadowOf(a).receiveResult(optimize, Activity.RESULT_OK, new Intent().putExtra("RESULT_MODE", 0));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_power_issue).getVisibility());
    }

    @Test
    public void appLockButtonOpensSetUpThenLockHome() throws Exception {
        ActivityGreenBattery a = AppHost.launch();
        click(a, R.id.icon_app_lock);
        started(a, ActivityAppsLockSetPassword.class, -1);
        // Any stored password switches the button from set-up to the lock home. commit() writes
        // before the next click reads it.
        app.getSharedPreferences("App_Lock_Settings", 0).edit().putString("password", "1235").commit();
        click(a, R.id.icon_app_lock);
        assertTrue(started(a, ActivityAppsLockHome.class, -1).getBooleanExtra("showLockScreen", false));
    }

    @Test
    public void getProOffersRemoveAdsAndThePurchaseStaysUnpaid() throws Exception {
        ActivityGreenBattery a = AppHost.launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_get_pro).getVisibility());
        click(a, R.id.icon_get_pro);
        Dialog dialog = dialogWith(R.id.btn_ok);
        // OK closes the dialog, but nothing is paid for here, so ads stay allowed and the icon
        // remains visible after onResume.
        dialog.findViewById(R.id.btn_ok).performClick();
        AppHost.idle(1000);
        assertFalse(dialog.isShowing());
        assertTrue(AdsUtils.canShowAds(app));
        a.onResume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_get_pro).getVisibility());
    }

    @Test
    public void quickTogglesChangeDeviceSettingsOnlyWithWritePermission() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ContentResolver resolver = app.getContentResolver();
        wifi.setWifiEnabled(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Known starting values: Wi-Fi on, normal ringer, a 30000 ms screen timeout and sync on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        ContentResolver.setMasterSyncAutomatically(true);
        ActivityGreenBattery a = AppHost.launch();

        // With the op denied, the Wi-Fi and lock-screen presses change nothing.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        a.findViewById(R.id.button_wifi).performClick();
        a.findViewById(R.id.button_lock_screen).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        a.findViewById(R.id.button_wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        a.findViewById(R.id.button_sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        a.findViewById(R.id.button_lock_screen).performClick();
        // The lock-screen button moves the timeout from 30000 to 60000 ms.
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        // Bluetooth's starting state is read rather than set, so the check is that the press flips
        // it.
        boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
        a.findViewById(R.id.button_bluetooth).performClick();
        assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
        a.findViewById(R.id.button_sync).performClick();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        a.findViewById(R.id.button_brightness).performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Switching brightness mode from automatic (1) to manual (0) also sets brightness to 80 %
        // of 255, which is 204 in integer math.
        assertEquals(80 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        a.findViewById(R.id.button_rotate).performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        a.findViewById(R.id.button_air).performClick();
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON));
        a.findViewById(R.id.button_gps).performClick();
        // The GPS press opens the location settings, started through the application, so the
        // intent is read from the application's shadow.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void backShowsExitDialogUntilRatedThenNeedsADoublePress() throws Exception {
        ActivityGreenBattery a = AppHost.launch();
        a.onBackPressed();
        // While the app is unrated, back shows the exit dialog and does not finish.
        dialogWith(R.id.btn_quit);
        assertFalse(a.isFinishing());

        PowerDoctorDbHelper prefs = new PowerDoctorDbHelper(app);
        prefs.setStaticBoolean("COLUMN_IS_RATED", true);
        prefs.closeDatabase();
        Thread.sleep(1100);
        a.onBackPressed();
        // Once rated, the first back only shows the press-again toast and the second back
        // finishes.
        assertEquals(a.getString(R.string.pc_press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** An installed user app runs a service, which the dashboard counts as a power issue. */
    private void drainingServiceRuns() {
        PackageInfo info = AppHost.installApp("com.example.drain", null, 0);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(info.packageName, "Sync");
        // The process pairs the package with a ":sync" suffix, and the service list is replaced by
        // this one entry, so it is the only running service.
        service.process = info.packageName + ":sync";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }

    /** Back, then the exit dialog's quit, then the system ends the screen. */
    private static void leave(ActivityController<?> c) {
        c.get().onBackPressed();
        dialogWith(R.id.btn_quit).findViewById(R.id.btn_quit).performClick();
        assertTrue(c.get().isFinishing());
        // The controller then runs pause, stop and destroy, the steps the system takes after
        // finish().
        c.pause().stop().destroy();
    }

    @Test
    public void leavingRightAfterTheSplashLeavesNoTimerToRunOnTheClosedDashboard() throws Exception {
        // Out right after the splash, while the refresh and the power issue badge still wait
        drainingServiceRuns();
        ActivityController<?> c = AppHost.start();
        // Waits for the splash to go, for at most 10 rounds of idle(500).
        for (int i = 0; i < 10 && AppHost.isShown(c.get().findViewById(R.id.view_splash)); i++) AppHost.idle(500);
        assertFalse(AppHost.isShown(c.get().findViewById(R.id.view_splash)));
        Thread.sleep(500); // the running-apps scan ends
        AppHost.idle(0);
        leave(c);
        // Idling 6000 afterwards runs whatever the dashboard left posted. The test passes only if
        // none of it fails against the destroyed activity.
        AppHost.idle(6000);
    }

    @Test
    public void remoteConfigOffersRemovalOfAnOldAppOrAnUpdate() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        try {
            config.put("force_update_required", "true");
            // A required update to version 99.0, with the remove list and the banner set to the
            // string "null".
            config.put("force_update_current_version", "99.0");
            config.put("force_update_content", "Faster@Smaller");
            config.put("force_update_app_need_remove", "null");
            config.put("force_update_image_banner_uri", "null");
            AppHost.launch();
            dialogWith(R.id.btn_update);

            AppHost.installApp("com.example.oldversion", null, 0);
            // The remove list is '@'-separated: one named package is absent and the other was just
            // installed. The installed one turns the dialog into an uninstall offer.
            config.put("force_update_app_need_remove", "com.example.gone@com.example.oldversion");
            AppHost.launch();
            dialogWith(R.id.btn_uninstall);
        } finally {
            // Every key is reset in finally, so a failed assertion does not leave these values for
            // later launches.
            for (String key : new String[]{"force_update_required", "force_update_current_version", "force_update_content",
                    "force_update_app_need_remove", "force_update_image_banner_uri"}) config.put(key, "");
        }
    }
}
