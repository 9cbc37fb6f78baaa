/*
 * Drives the settings hub and each of its sub-screens under Robolectric by pressing the real
 * views, then checks what the screens stored, started or drew. Every test enters through
 * openSettings, which launches the app, clicks the drawer's Settings row and builds the hub from
 * the intent the launcher recorded, so the hub is reached the way a user reaches it. Stored
 * results are read back through a fresh PowerDoctorDbHelper for each lookup, which sees what the
 * screens wrote and closes its handle afterwards. Sub-screens come from AppHost.opened after a row
 * click, and dialogs from ShadowDialog's latest one.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySetting;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingFastCharge;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingIgnoreApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingLanguage;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingNotificationToolbar;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityUnplugAlerts;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.BatteryDeviceAdminReceiver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the hub reached from the drawer, its rows and toggles, and each sub-screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openSettings; the hub is built from the intent this activity recorded.
     */
    private ActivityGreenBattery launcher;

    /** Launches the app and taps the drawer's Settings row; the hub is kept under a controller so it can pause and resume. */
    private ActivityController<ActivitySetting> openSettings() throws Exception {
        launcher = AppHost.launch();
        // Searches the whole decor view, drawer included, for a clickable TextView whose text
        // equals the Settings label; null means no such row exists.
        TextView row = clickableText(launcher.getWindow().getDecorView(), launcher.getString(R.string.pc_menu_setting));
        assertNotNull("drawer has a Settings row", row);
        row.performClick();
        // Robolectric does not start activities by itself, so the click only records the intent.
        // It is popped here and checked to name ActivitySetting.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());
        // setup() takes the hub through create, start and resume with that same intent, and the
        // returned controller lets callers pause and resume it later.
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup();
    }

    /**
     * Depth-first search in child order that returns the first match. A view must be a TextView,
     * have a click listener and carry exactly this text, so a plain label with the same text is
     * passed over.
     */
    private static TextView clickableText(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = clickableText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Reads a setting the way its readers do: through a fresh PowerDoctorDbHelper. */
    private static boolean flag(String key) {
        // The finally block closes the database even when the read throws, so no handle stays open
        // into the next lookup.
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        try {
            return store.getStaticBoolean(key);
        } finally {
            store.closeDatabase();
        }
    }

    /**
     * Same read-then-close pattern as flag, for a stored string.
     */
    private static String string(String key) {
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        try {
            return store.getStaticString(key);
        } finally {
            store.closeDatabase();
        }
    }

    /**
     * Same read-then-close pattern, for a stored float; the screens store their numeric choices
     * this way.
     */
    private static float number(String key) {
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        try {
            return store.getStaticFloat(key);
        } finally {
            store.closeDatabase();
        }
    }

    private static boolean ignored(String pkg) {
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        try {
            // True when the package is in the stored ignore list. The whole list is read and then
            // searched here.
            return store.getIgnoreApps().contains(pkg);
        } finally {
            store.closeDatabase();
        }
    }

    private static void setFlag(String key, boolean value) {
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        // Used to put the store into a state the hub only discovers when it reads the flag at
        // click time, as the unplug reminder does.
        store.setStaticBoolean(key, value);
        store.closeDatabase();
    }

    private static boolean checked(Activity activity, int switchId) {
        // The cast is unchecked: the id must name a SwitchButton, or a ClassCastException ends the
        // test.
        return ((SwitchButton) activity.findViewById(switchId)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView list, int position) {
        // A fresh row view is built from the adapter with no recycled view and handed to
        // performItemClick, with the position doubling as the row id. This fires the list's
        // item-click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int checkIcon(ListView list, int position) {
        // Inflates a fresh row and reports the resource id its img_check drawable was created
        // from, so callers can compare it with ids such as R.drawable.ic_add or ic_clear.
        ImageView check = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.img_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static String names(List<AppInfo> apps) {
        StringBuilder names = new StringBuilder();
        // Each name is followed by one space, so Camera and Notes give "Camera Notes " and Camera
        // alone gives "Camera "; callers match either on contains or on that exact form.
        for (AppInfo app : apps) names.append(app.getAppName()).append(' ');
        return names.toString();
    }

    private static Intent next(Activity from) {
        // Each call removes the intent it returns, so two clicks need two calls.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void hubTogglesStoreWhereTheServiceReadsThem() throws Exception {
        ActivitySetting hub = openSettings().get();
        // defaults: auto kill on, full-charge remind off, smart lock on
        hub.findViewById(R.id.btn_setting_auto_kill).performClick();
        // Each row click flips both the stored flag and its switch. From the defaults, the three
        // flags end up off, on and off.
        hub.findViewById(R.id.btn_setting_charging_complete_remind).performClick();
        hub.findViewById(R.id.btn_setting_smart_lock).performClick();
        assertFalse(flag("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF"));
        assertTrue(flag("COLUMN_BATTERY_FULL_REMIND"));
        assertFalse(flag("COLUMN_ENABLE_SMART_CHARGE_TRACKING"));
        assertFalse(checked(hub, R.id.sw_setting_auto_kill));
        assertTrue(checked(hub, R.id.sw_setting_charging_complete_remind));
        assertFalse(checked(hub, R.id.sw_setting_smart_lock));
        // the switches themselves store too
        ((SwitchButton) hub.findViewById(R.id.sw_setting_auto_kill)).setChecked(true);
        // The flag reads true right after, with no idle in between, so the switch's own listener
        // writes the store synchronously.
        assertTrue(flag("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF"));

        // The temperature row starts on Fahrenheit, so one click turns Celsius on and relabels the
        // unit as °C.
        hub.findViewById(R.id.btn_setting_temperature).performClick();
        assertTrue(flag("COLUMN_TEMP_UNIT_CELSIUS"));
        assertEquals("\u00B0C", text(hub, R.id.tv_setting_temperature_unit));
    }

    @Test
    public void hubRowsOpenTheirScreensAndIntents() throws Exception {
        ActivitySetting hub = openSettings().get();
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i, so the two must change together.
        int[] rows = {R.id.btn_setting_fast_charge, R.id.btn_setting_save_mode, R.id.btn_setting_apps_ignore, R.id.btn_setting_language};
        Class<?>[] screens = {ActivitySettingFastCharge.class, ActivitySettingBatterySaver.class, ActivitySettingIgnoreApp.class, ActivitySettingLanguage.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // asSubclass only narrows the type for opened; a class that is not an Activity would
            // throw here.
            AppHost.opened(hub, screens[i].asSubclass(Activity.class));
        }
        // the unplug reminder opens the alert screen in set-up mode (1) while off, in manage mode (2) while on
        hub.findViewById(R.id.btn_setting_unplug_remind).performClick();
        Intent unplug = next(hub);
        assertEquals(ActivityUnplugAlerts.class.getName(), unplug.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing EXTRA_MODE fails against 1 instead of passing.
        assertEquals(1, unplug.getIntExtra("EXTRA_MODE", 0));
        // The flag is written behind the hub's back. Toggling the switch then sends mode 2, which
        // shows the hub reads the flag at click time.
        setFlag("COLUMN_UNPLUG_ALERT_ENABLE", true);
        ((SwitchButton) hub.findViewById(R.id.sw_setting_unplug_remind)).toggle();
        assertEquals(2, next(hub).getIntExtra("EXTRA_MODE", 0));

        hub.findViewById(R.id.btn_setting_enable_widget).performClick();
        // The widget row shows a dialog instead of starting a screen; its OK button dismisses it.
        Dialog widget = ShadowDialog.getLatestDialog();
        assertTrue(widget.isShowing());
        widget.findViewById(R.id.btn_ok).performClick();
        assertFalse(widget.isShowing());

        // Rate and share must both point at the page built from R.string.app_package: rate puts it
        // in the intent's data, share puts it in EXTRA_TEXT.
        String appPage = "https://play.google.com/store/apps/details?id=" + hub.getString(R.string.app_package);
        hub.findViewById(R.id.btn_setting_rate_us).performClick();
        assertEquals(appPage, next(hub).getDataString());
        hub.findViewById(R.id.btn_setting_more_best_apps).performClick();
        // For the more-apps row, only the action is checked.
        assertEquals(Intent.ACTION_VIEW, next(hub).getAction());
        hub.findViewById(R.id.btn_setting_share).performClick();
        assertEquals(appPage, next(hub).getStringExtra(Intent.EXTRA_TEXT));
        hub.findViewById(R.id.btn_setting_feedback).performClick();
        Intent mail = next(hub);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void lockScreenRowAsksForTheAdminAndShowsWhetherItIsActive() throws Exception {
        ActivityController<ActivitySetting> hub = openSettings();
        assertFalse(checked(hub.get(), R.id.sw_setting_enable_permission_lock_screen));
        hub.get().findViewById(R.id.btn_setting_enable_permission_lock_screen).performClick();
        // The admin request must name BatteryDeviceAdminReceiver as the admin component.
        Intent ask = next(hub.get());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(AppHost.app(), BatteryDeviceAdminReceiver.class), ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // a tap on the switch itself asks too, and the switch shows no admin until one is granted
        hub.get().findViewById(R.id.sw_setting_enable_permission_lock_screen).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, next(hub.get()).getAction());
        assertFalse(checked(hub.get(), R.id.sw_setting_enable_permission_lock_screen));
        DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Granting the admin through the DevicePolicyManager shadow changes nothing on screen by
        // itself. The pause/resume cycle below makes the hub read the admin state again and check
        // the switch.
        shadowOf(dpm).setActiveAdmin(new ComponentName(AppHost.app(), BatteryDeviceAdminReceiver.class));
        hub.pause().resume();
        assertTrue(checked(hub.get(), R.id.sw_setting_enable_permission_lock_screen));
    }

    @Test
    public void toolbarNotificationSwitchAndStyleRedrawTheServiceNotification() throws Exception {
        ActivitySetting hub = openSettings().get();
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1000 is the toolbar notification, and it is already posted when the hub
        // opens.
        assertNotNull("toolbar notification shown at start", shadowOf(nm).getNotification(1000));
        ((SwitchButton) hub.findViewById(R.id.sw_setting_enable_toolbar_notification)).setChecked(false);
        // idle(0) runs what the switch change posted to the main looper, before the flag and the
        // notification are looked up.
        AppHost.idle(0);
        assertFalse(flag("COLUMN_ENABLE_NOTIFY_TOOLBAR"));
        assertNull(shadowOf(nm).getNotification(1000));

        // The row click turns the toolbar back on and reposts the notification. It also starts the
        // style screen, which is taken just below.
        hub.findViewById(R.id.btn_setting_enable_toolbar_notification).performClick();
        AppHost.idle(0);
        assertTrue(flag("COLUMN_ENABLE_NOTIFY_TOOLBAR"));
        assertNotNull(shadowOf(nm).getNotification(1000));
        ActivitySettingNotificationToolbar style = AppHost.opened(hub, ActivitySettingNotificationToolbar.class);
        style.findViewById(R.id.btn_toolbar_notify_type_2).performClick();
        style.findViewById(R.id.btn_icon_notify_type_ram_percentage).performClick();
        style.findViewById(R.id.btn_themes_notify_type_color_dark).performClick();
        AppHost.idle(0);
        // The second type button, the RAM-percentage icon and the dark theme each store 1, so
        // these choices count from zero. The type choice also swaps the notification's layout to
        // the style-2 one.
        assertEquals(1f, number("COLUMN_NOTIFICATION_TYPE"), 0f);
        assertEquals(1f, number("COLUMN_NOTIFICATION_ICON_TYPE"), 0f);
        assertEquals(1f, number("COLUMN_NOTIFICATION_THEME_TYPE"), 0f);
        assertEquals(R.layout.view_notification_toolbar_style_2, shadowOf(nm).getNotification(1000).contentView.getLayoutId());
    }

    @Test
    public void languageIsStoredAndAppliedOnResume() throws Exception {
        ActivityController<ActivitySetting> hub = openSettings();
        hub.get().findViewById(R.id.btn_setting_language).performClick();
        // The hub is paused by hand, and hub.resume() below plays the return from the language
        // screen.
        hub.pause();
        ActivitySettingLanguage language = AppHost.opened(hub.get(), ActivitySettingLanguage.class);
        ListView list = (ListView) language.findViewById(R.id.list_view);
        // The row at position 2 stores "fr" and closes the language screen at once.
        clickItem(list, 2);
        assertEquals("fr", string("COLUMN_SETTING_LANGUAGE"));
        assertTrue(language.isFinishing());
        hub.resume();
        // The new language takes effect only when the hub resumes: that sets the default locale
        // and relabels the row as Français.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Fran\u00E7ais", text(hub.get(), R.id.tv_setting_language));
    }

    @Test
    public void batterySaverEnableNeedsWriteSettingsThenModeAndLevel() throws Exception {
        ActivitySetting hub = openSettings().get();
        hub.findViewById(R.id.btn_setting_save_mode).performClick();
        AppOpsManager appOps = (AppOpsManager) AppHost.app().getSystemService(Context.APP_OPS_SERVICE);
        // With WRITE_SETTINGS denied, the enable press sends the user to the system's
        // manage-write-settings screen and leaves the flag off.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), AppHost.app().getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivitySettingBatterySaver saver = AppHost.opened(hub, ActivitySettingBatterySaver.class);
        saver.findViewById(R.id.btn_enable_battery_saver).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next(saver).getAction());
        assertFalse(flag("COLUMN_ENABLE_BATTERY_SAVER"));

        // Once the op is allowed, the same press stores the enable flag.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), AppHost.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        saver.findViewById(R.id.btn_enable_battery_saver).performClick();
        assertTrue(flag("COLUMN_ENABLE_BATTERY_SAVER"));

        saver.findViewById(R.id.btn_battery_saver_mode).performClick();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_save_mode);
        assertEquals(3, modes.getAdapter().getCount());
        // Three modes are listed. Pressing the save button on the row at position 1 stores the
        // string "2", so stored modes count from one, and the sleep-mode label is shown.
        modes.getAdapter().getView(1, null, modes).findViewById(R.id.btn_item_save).performClick();
        assertEquals("2", string("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        assertEquals(saver.getString(R.string.du_mode_sleep), text(saver, R.id.tv_battery_saver_mode_content));

        saver.findViewById(R.id.btn_battery_saver_level).performClick();
        // The level dialog's 15 % choice stores 15 as a float and shows "15%".
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_level_15).performClick();
        assertEquals(15f, number("COLUMN_BATTERY_SAVER_LEVEL"), 0f);
        assertEquals("15%", text(saver, R.id.tv_battery_saver_level_content));
    }

    @Test
    public void fastChargeFlagsChangeOnlyWhileTheMasterIsOn() throws Exception {
        ActivitySetting hub = openSettings().get();
        hub.findViewById(R.id.btn_setting_fast_charge).performClick();
        ActivitySettingFastCharge fast = AppHost.opened(hub, ActivitySettingFastCharge.class);
        // The master starts on, so this first press turns it off.
        fast.findViewById(R.id.btn_enable_fast_charge).performClick();
        assertFalse(flag("COLUMN_ENABLE_FAST_CHARGE"));
        // With the master off, the Wi-Fi press leaves its flag at its default, which reads true.
        fast.findViewById(R.id.btn_setting_fast_charge_wifi).performClick();
        assertTrue(flag("COLUMN_FAST_CHARGE_SETTING_WIFI"));

        // With the master back on, each press flips its flag: Wi-Fi goes from true to false,
        // Bluetooth and sync from false to true, and auto brightness from true to false. The Wi-Fi
        // status label then reads the off string.
        fast.findViewById(R.id.btn_enable_fast_charge).performClick();
        fast.findViewById(R.id.btn_setting_fast_charge_wifi).performClick();
        fast.findViewById(R.id.btn_setting_fast_charge_bluetooth).performClick();
        fast.findViewById(R.id.btn_setting_fast_charge_sync).performClick();
        fast.findViewById(R.id.btn_setting_fast_charge_auto_brightness).performClick();
        assertTrue(flag("COLUMN_ENABLE_FAST_CHARGE"));
        assertFalse(flag("COLUMN_FAST_CHARGE_SETTING_WIFI"));
        assertTrue(flag("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH"));
        assertTrue(flag("COLUMN_FAST_CHARGE_SETTING_SYNC"));
        assertFalse(flag("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS"));
        assertEquals(fast.getString(R.string.sm_off), text(fast, R.id.tv_setting_fast_charge_wifi_status));
    }

    /**
     * Registers a package with the package-manager shadow. The label goes in nonLocalizedLabel, so
     * the app's name reads as that exact text.
     */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void ignoreListMovesAppsAndStoresThemForBoost() throws Exception {
        install("com.example.camera", "Camera");
        install("com.example.notes", "Notes");
        ActivitySetting hub = openSettings().get();
        hub.findViewById(R.id.btn_setting_apps_ignore).performClick();
        ActivitySettingIgnoreApp ignore = AppHost.opened(hub, ActivitySettingIgnoreApp.class);
        // The installed-apps list loads off the main thread. Each round sleeps 100 ms for that
        // work and then lets idle(0) run what it posted, for at most 50 rounds (5 s), until
        // appAdapter is set.
        for (int i = 0; i < 50 && ignore.appAdapter == null; i++) {
            Thread.sleep(100);
            AppHost.idle(0);
        }
        assertNotNull("installed apps loaded", ignore.appAdapter);
        ListView apps = (ListView) ignore.findViewById(R.id.list_view_app);
        ListView ignored = (ListView) ignore.findViewById(R.id.list_view);

        ignore.findViewById(R.id.btn_add).performClick();
        // Add mode shows the list of apps that can be ignored.
        assertEquals(View.VISIBLE, apps.getVisibility());
        ignore.findViewById(R.id.btn_search).performClick();
        ((TextView) ignore.findViewById(R.id.edt_search)).setText("cam");
        // The query "cam" narrows availableApps to Camera alone, whose row carries the add icon.
        assertEquals(1, ignore.availableApps.size());
        assertEquals(R.drawable.ic_add, checkIcon(apps, 0));
        clickItem(apps, 0);
        // Clicking that row stores Camera in the ignore list at once.
        assertTrue(ignored("com.example.camera"));

        ignore.onBackPressed(); // closes the search
        assertEquals(View.GONE, ignore.findViewById(R.id.layout_search).getVisibility());
        // Closing the search restores the full add list, which now leaves Camera out and still
        // offers Notes.
        String left = names(ignore.availableApps);
        assertTrue(left, left.contains("Notes") && !left.contains("Camera"));
        ignore.onBackPressed(); // leaves add mode
        assertEquals(View.VISIBLE, ignored.getVisibility());
        // Back in the ignored list, Camera is the only row and carries the clear icon. The screen
        // stays open because this back only left add mode.
        assertEquals(1, ignored.getAdapter().getCount());
        assertEquals(R.drawable.ic_clear, checkIcon(ignored, 0));
        assertFalse(ignore.isFinishing());

        // Clicking the clear row removes Camera from the store. With no mode left to leave, the
        // next back finishes the screen.
        clickItem(ignored, 0);
        assertFalse(ignored("com.example.camera"));
        ignore.onBackPressed();
        assertTrue(ignore.isFinishing());
    }

    @Test
    public void ignoreListSearchWaitsForTheLoadAndKeepsIgnoredAppsOutOfTheAddList() throws Exception {
        install("com.example.camera", "Camera");
        install("com.example.notes", "Notes");
        // Camera is marked ignored before the screen opens, so the load must place it in the
        // ignored list.
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        store.insertIgnoreApp("com.example.camera");
        store.closeDatabase();
        ActivitySetting hub = openSettings().get();
        hub.findViewById(R.id.btn_setting_apps_ignore).performClick();
        List<Runnable> loads = new ArrayList<>();
        // The override captures each AsyncTask's work instead of running it, which keeps the app
        // load pending while search is pressed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivitySettingIgnoreApp ignore = AppHost.opened(hub, ActivitySettingIgnoreApp.class);
        // while the apps load, search does not open: its typing would clear the lists being filled
        ignore.findViewById(R.id.btn_search).performClick();
        assertEquals(View.GONE, ignore.findViewById(R.id.layout_search).getVisibility());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The captured loads run here on the test thread after the override is replaced with null,
        // and idle(0) then delivers what they posted to the main looper.
        for (Runnable load : loads) load.run();
        AppHost.idle(0);
        assertNotNull("installed apps loaded", ignore.appAdapter);

        // a search of the ignored list, then add: the add list's search starts from the apps not ignored
        ignore.findViewById(R.id.btn_search).performClick();
        ((TextView) ignore.findViewById(R.id.edt_search)).setText("cam");
        // Searching "cam" in the ignored list finds Camera.
        assertEquals("Camera ", names(ignore.ignoredApps));
        ignore.findViewById(R.id.btn_add).performClick();
        ignore.findViewById(R.id.btn_search).performClick();
        ((TextView) ignore.findViewById(R.id.edt_search)).setText("e");
        // The query "e" matches both "Camera" and "Notes". Camera's absence therefore shows that
        // the add list's search starts from the apps not ignored, not from the ignored list's
        // filtered result.
        String offered = names(ignore.availableApps);
        assertTrue(offered, offered.contains("Notes") && !offered.contains("Camera"));
        ignore.onBackPressed(); // closes the search
        ignore.onBackPressed(); // leaves add mode
        // After leaving both modes, the ignored list is unfiltered again and Camera is still its
        // only app.
        assertEquals("Camera ", names(ignore.ignoredApps));
    }
}
