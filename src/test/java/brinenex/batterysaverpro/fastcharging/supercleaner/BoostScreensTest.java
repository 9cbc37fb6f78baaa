/*
 * Robolectric tests for the optimizing screens (battery optimize, CPU cooler, memory boost and
 * fast charging), opened from dashboard cards or by a charging broadcast. A shadow ActivityManager
 * records every killBackgroundProcesses call and serves PSS per pid from static collections; setUp
 * clears them and installs two user apps and one system app. Each screen works on a worker thread,
 * so waitShown alternates real sleeps with looper time until the done view appears. The assertions
 * then check which packages were killed, the times and flags stored through PowerDoctorDbHelper,
 * and the EXTRA_KILL flag passed to the next screen.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityBatteryOptimize;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityFastCharging;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityMemoryBoost;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostScreensTest.RecordingActivityManager.class)
public class BoostScreensTest {
    /**
     * The labels come from dropping the 12-character package prefix: game, maps and system.
     */
    private static final String GAME = "com.example.game", MAPS = "com.example.maps", SYSTEM = "com.example.system";

    /** The device's ActivityManager, recording every package whose background processes are killed and serving PSS per pid. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static, because Robolectric creates shadow instances itself and the tests reach the data
         * through the class; setUp empties both collections, since static state outlives a single
         * test.
         */
        static final List<String> killed = new ArrayList<>();
        static final Map<Integer, Integer> pssKb = new HashMap<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Values are in kB and go into otherPss; a pid without an entry reports 0.
                infos[i].otherPss = pssKb.containsKey(pids[i]) ? pssKb.get(pids[i]) : 0;
            }
            return infos;
        }
    }

    @Before
    public void setUp() {
        RecordingActivityManager.killed.clear();
        RecordingActivityManager.pssKb.clear();
        // Resets the process-kill record, so wasKilled checks see only what this test did.
        ShadowProcess.clearKilledProcesses();
        install(GAME, 0);
        install(MAPS, 0);
        install(SYSTEM, ApplicationInfo.FLAG_SYSTEM);
    }

    private static void install(String pkg, int flags) {
        AppHost.installApp(pkg, pkg.substring(12), flags);
    }

    /** Lets the screen's worker thread run and the main looper follow until the view shows. */
    private static void waitShown(View view) throws InterruptedException {
        // At most 300 rounds of 100 ms sleep plus 100 ms of looper time, about 30 s of real time.
        // The sleep lets the worker thread move on, and the idle runs the UI updates it posts.
        for (int i = 0; i < 300 && !AppHost.isShown(view); i++) {
            Thread.sleep(100);
            AppHost.idle(100);
        }
        assertTrue("view never showed", AppHost.isShown(view));
    }

    private static <T extends Activity> T openFromDashboard(int cardId, Class<T> type) throws Exception {
        ActivityGreenBattery home = AppHost.launch();
        home.findViewById(cardId).performClick();
        return AppHost.opened(home, type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryOptimizeFromBatteryCardKillsUserAppsThenStoresTheOptimizeAndClearsTheBadge() throws Exception {
        // Reset before launch, so the dashboard starts from a not-recently-optimized state and can
        // show the badge.
        BatteryConstants.isOptimizedRecently = false;
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Arrays.asList(service(GAME, GAME, 101)));
        ActivityGreenBattery home = AppHost.launch();
        // Gives the dashboard 5 s of looper time to scan the running services before the badge is
        // checked.
        AppHost.idle(5000);
        View badge = home.findViewById(R.id.layout_power_issue);
        assertTrue("one running user app is a power issue", AppHost.isShown(badge));
        home.findViewById(R.id.card_view_battery_info).performClick();
        ActivityBatteryOptimize optimize = AppHost.opened(home, ActivityBatteryOptimize.class);

        waitShown(optimize.findViewById(R.id.view_done));
        // Both user apps are killed although only one had a running service, while the system app
        // is left alone.
        assertTrue(RecordingActivityManager.killed.containsAll(Arrays.asList(GAME, MAPS)));
        assertFalse(RecordingActivityManager.killed.contains(SYSTEM));
        assertEquals(optimize.getString(R.string.sm_done), text(optimize, R.id.tv_optimize));

        long before = System.currentTimeMillis();
        optimize.findViewById(R.id.btn_back).performClick();
        assertTrue(optimize.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(optimize).getResultCode());
        assertTrue(BatteryConstants.isOptimizedRecently);
        assertTrue(new PowerDoctorDbHelper(AppHost.app()).getStaticLong("COLUMN_TIME_OPTIMIZE") >= before);
        // Delivers the optimize result to the dashboard by hand, which is what makes it hide the
        // badge.
        shadowOf(home).receiveResult(optimize.getIntent(), shadowOf(optimize).getResultCode(), shadowOf(optimize).getResultIntent());
        assertFalse(AppHost.isShown(badge));
    }

    @Test
    public void cpuCoolerFromCpuCardSweepsAndItsShortcutHandsOnTheKeptProcess() throws Exception {
        ActivityCpuCooler cooler = openFromDashboard(R.id.card_view_cpu_info, ActivityCpuCooler.class);
        waitShown(cooler.findViewById(R.id.view_done));
        assertTrue(RecordingActivityManager.killed.containsAll(Arrays.asList(GAME, MAPS)));
        assertFalse(RecordingActivityManager.killed.contains(SYSTEM));
        assertEquals(cooler.getString(R.string.sm_done), text(cooler, R.id.tv_cpu_cool_down));

        // The cooler has already swept the apps, so memory boost is told not to kill again.
        cooler.findViewById(R.id.btn_clean_ram).performClick();
        Intent next = shadowOf(cooler).getNextStartedActivity();
        assertEquals(ActivityMemoryBoost.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("EXTRA_KILL", true));
        assertTrue(cooler.isFinishing());
    }

    @Test
    public void memoryBoostFromRamCardBoostsAtOnceStoresTheTimeAndShowsDoneWithinAMinute() throws Exception {
        ActivityGreenBattery home = AppHost.launch();
        home.findViewById(R.id.card_view_ram_info).performClick();
        ActivityMemoryBoost boost = AppHost.opened(home, ActivityMemoryBoost.class);
        // The first visit boosts at once, and the boosting view shows before the done view.
        assertTrue(AppHost.isShown(boost.findViewById(R.id.view_boost)));
        long before = System.currentTimeMillis();
        waitShown(boost.findViewById(R.id.view_done));
        assertEquals(boost.getString(R.string.pc_has_booted), text(boost, R.id.tv_boost_done_info));
        // The stored clean time is what makes a later visit skip straight to done.
        assertTrue(new PowerDoctorDbHelper(AppHost.app()).getStaticLong("COLUMN_TIME_DELAY_CLEAN_RAM") >= before);

        boost.findViewById(R.id.btn_back).performClick();
        assertTrue(boost.isFinishing());
        Thread.sleep(1000); // the dashboard ignores a click within 1 s (real time) of the last one
        home.findViewById(R.id.card_view_ram_info).performClick();
        ActivityMemoryBoost again = AppHost.opened(home, ActivityMemoryBoost.class);
        assertTrue(AppHost.isShown(again.findViewById(R.id.view_done)));
        // Reopened right after a boost, the screen shows done without boosting again.
        assertFalse(AppHost.isShown(again.findViewById(R.id.view_boost)));
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, String process, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Sync");
        info.process = process;
        info.pid = pid;
        return info;
    }

    @Test
    public void memoryBoostListBelowOreoKeepsIgnoredAppsUncheckedTogglesRowsAndKillsTheCheckedOnes() throws Exception {
        PowerDoctorDbHelper db = new PowerDoctorDbHelper(AppHost.app());
        // Maps starts on the ignore list, so its row is listed unchecked.
        db.insertIgnoreApp(MAPS);
        // Three running services; the maps one runs in a ":remote" process, yet it is still listed
        // under the maps package.
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(
                service(GAME, GAME, 101), service(MAPS, MAPS + ":remote", 102), service(SYSTEM, SYSTEM, 103)));
        RecordingActivityManager.pssKb.put(101, 200 * 1024);
        RecordingActivityManager.pssKb.put(102, 300 * 1024);
        RecordingActivityManager.pssKb.put(103, 50 * 1024);
        ActivityGreenBattery home = AppHost.launch();
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK 25 so the screen takes its pre-Oreo running-services path. The value is
        // restored in finally because the field is static and shared by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            home.findViewById(R.id.card_view_ram_info).performClick();
            ActivityMemoryBoost boost = AppHost.opened(home, ActivityMemoryBoost.class);
            waitShown(boost.findViewById(R.id.ll_view_ram_scan_finish));
            ListView list = boost.findViewById(R.id.list_view);
            AppHost.idle(100);
            assertEquals("3", text(boost, R.id.app_count));
            // Checked total: game 200 plus system 50 = 250 MB; the unchecked maps row (300 MB) is
            // left out.
            assertEquals(" 250", text(boost, R.id.tv_ram_scan_finish));
            View mapsRow = list.getChildAt(0), gameRow = list.getChildAt(1);
            assertEquals("maps", ((TextView) mapsRow.findViewById(R.id.tv_app_name)).getText().toString());
            // PSS in kB divided by 1024 and shown with two decimals: 300 * 1024 kB reads 300.00
            // MB.
            assertEquals("300.00" + boost.getString(R.string.mb), ((TextView) mapsRow.findViewById(R.id.tv_app_size)).getText().toString());

            // Clicking a row flips it: maps is checked and leaves the ignore list, and game is
            // unchecked and joins it. The total becomes 300 + 50 = 350.
            mapsRow.findViewById(R.id.btn_ram_item).performClick();
            gameRow.findViewById(R.id.btn_ram_item).performClick();
            assertEquals(Arrays.asList(GAME), db.getIgnoreApps());
            assertEquals(" 350", text(boost, R.id.tv_ram_scan_finish));

            boost.findViewById(R.id.btn_boost).performClick();
            // Only the checked rows are killed, in list order; the system app is among them on
            // this path.
            assertEquals(Arrays.asList(MAPS, SYSTEM), RecordingActivityManager.killed);
            waitShown(boost.findViewById(R.id.view_done));
            assertEquals(boost.getString(R.string.bd_boosted, "350"), text(boost, R.id.tv_boost_done_info));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void fastChargingOnPlugInSweepsAndAppliesTheFastChargeSettings() throws Exception {
        PowerDoctorDbHelper db = new PowerDoctorDbHelper(AppHost.app());
        // With these stored flags, the asserts below expect wifi and sync turned off and the
        // brightness mode set to 1 (automatic).
        db.setStaticBoolean("COLUMN_ENABLE_FAST_CHARGE", true);
        db.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI", false);
        db.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC", false);
        db.setStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", true);
        WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        ActivityGreenBattery home = AppHost.launch();

        Intent plugged = new Intent(Intent.ACTION_BATTERY_CHANGED);
        plugged.putExtra(BatteryManager.EXTRA_LEVEL, 40);
        plugged.putExtra(BatteryManager.EXTRA_SCALE, 100);
        plugged.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        plugged.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // An AC charging broadcast while fast charge is enabled makes the app start the
        // fast-charging screen; that intent is then built into a real activity.
        AppHost.app().sendStickyBroadcast(plugged);
        AppHost.idle(0);
        ActivityController<ActivityFastCharging> controller = Robolectric.buildActivity(ActivityFastCharging.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup();
        ActivityFastCharging charging = controller.get();
        waitShown(charging.findViewById(R.id.view_done));
        assertTrue(RecordingActivityManager.killed.containsAll(Arrays.asList(GAME, MAPS)));
        assertFalse(RecordingActivityManager.killed.contains(SYSTEM));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(1, Settings.System.getInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        // The running flag stays set after the screen's sweep.
        assertTrue(db.getStaticBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING"));

        charging.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue("opened without extras, leaving ends the process", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void doneViewShortcutsOpenTheirToolsAndHandOnTheKillDuty() throws Exception {
        Class<?>[] targets = {ActivityMemoryBoost.class, ActivityCleanJunk.class, ActivityCpuCooler.class, ActivityAppsManager.class};
        int[] buttons = {R.id.btn_clean_ram, R.id.btn_clean_junk, R.id.btn_cool_down, R.id.btn_app_manager};
        for (int i = 0; i < buttons.length; i++) {
            // As MyAppService.startFastChargeActivity starts it: no extras, so it holds the kill duty
            Intent fromService = new Intent(AppHost.app(), ActivityFastCharging.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is rebuilt for every button, because each click finishes it.
            ActivityController<ActivityFastCharging> controller = Robolectric.buildActivity(ActivityFastCharging.class, fromService).setup();
            waitShown(controller.get().findViewById(R.id.view_done));
            controller.get().findViewById(buttons[i]).performClick();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            // The memory, junk and cooler shortcuts receive EXTRA_KILL true; the apps manager
            // (index 3) does not.
            assertEquals(i < 3, next.getBooleanExtra("EXTRA_KILL", false));
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
            // After handing on the kill duty, leaving does not end the process.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        }
    }
}
