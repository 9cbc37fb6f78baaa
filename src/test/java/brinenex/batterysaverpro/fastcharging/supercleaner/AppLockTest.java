/*
 * Drives the app-lock feature end to end under Robolectric. Each test starts from the dashboard or
 * builds a lock activity directly, draws patterns on PatternsLockView with synthetic touches, and
 * then checks the App_Lock_Settings preferences, the started intents, the broadcasts and the lock
 * overlay window. setUp installs a launchable Notes package that can be locked, and savePassword
 * seeds the stored pattern, question and answer that most tests need before any lock screen opens.
 * The monitor-service tests report the foreground app through shadowed usage stats and poll the
 * started-activity queue in real time. @After stops the monitor so its timer does not keep running
 * into the next test.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLock;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockHome;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockSetPassword;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLockSettings;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedAppStore;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MonitorAppsLockService;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.PatternsLockView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App lock: set-up, the lock home and its list, settings, the foreground monitor and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Package of the app the tests lock; the lock intent and the passed broadcast both carry it as
     * the packageName extra.
     */
    private static final String NOTES = "com.example.notes";
    /**
     * The stored pattern as the node indices drawn, top row left to right and then down to the
     * middle-right node; drawing 0, 1, 2, 5 during set-up yields exactly this string, as the first
     * test asserts.
     */
    private static final String PATTERN = "0125";
    private ActivityGreenBattery dashboard;
    /**
     * Last-used time handed to usage stats; foreground() raises it by at least one millisecond on
     * every call, so the newest report is always the latest even when two calls fall in the same
     * millisecond.
     */
    private long usedAt = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // isLockShowing is static and survives between tests in one JVM, so without this reset a
        // lock screen left showing by an earlier test would carry into this one.
        ActivityAppsLock.isLockShowing = false; // a fresh process
        // The lock screen draws in a window added through WindowManager, which overlay() reads
        // back, so drawing over other apps is granted up front.
        ShadowSettings.setCanDrawOverlays(true);
        // The main activity and launcher filter added below make the package resolve in a
        // MAIN/LAUNCHER query, not just exist as installed.
        AppHost.installApp(NOTES, "Notes", 0);
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @After
    public void stopMonitor() {
        // Both checks are needed: only some tests launch the dashboard, and mService may still be
        // null then; stopping ends the monitor's polling so it cannot start lock screens later.
        if (dashboard != null && dashboard.mService != null) dashboard.mService.stopMonitor();
    }

    /**
     * Walks first set-up. A two-node pattern is rejected with the at-least-three-dots text and a
     * different repeat gives the not-match text; then 0-1-2-5 drawn twice moves on to the security
     * question. Next with an empty answer shows a message and stores nothing. With an answer, the
     * password, the first question and the answer are saved together, and the lock home opens
     * already unlocked.
     */
    @Test
    public void firstSetUpSavesPatternAndQuestionThenOpensTheLockHome() throws Exception {
        dashboard = AppHost.launch();
        dashboard.findViewById(R.id.icon_app_lock).performClick();
        ActivityAppsLockSetPassword set = AppHost.opened(dashboard, ActivityAppsLockSetPassword.class);
        TextView title = set.findViewById(R.id.tv_create_new);

        // Two nodes, one short of the minimum of three.
        draw(set.findViewById(R.id.lv_new_pass), 0, 1);
        assertEquals(set.getString(R.string.pc_at_least_3dots), title.getText().toString());
        draw(set.findViewById(R.id.lv_new_pass), 0, 1, 2, 5);
        // A second drawing that differs from the first must switch the title to the mismatch text
        // rather than be accepted.
        draw(set.findViewById(R.id.lv_new_pass_again), 0, 3, 6);
        assertEquals(set.getString(R.string.pc_pattern_change_not_match), title.getText().toString());
        draw(set.findViewById(R.id.lv_new_pass_again), 0, 1, 2, 5);
        set.findViewById(R.id.btn_next).performClick();
        assertTrue(set.findViewById(R.id.ll_security_question).isShown());

        // Pressing Next with the answer still empty must show the message, and the password key
        // stays absent, proving nothing is written before an answer exists.
        set.findViewById(R.id.btn_next).performClick();
        assertTrue(shows(set, R.string.new_answer_is_not_empty));
        assertNull(prefs().getString("password", null));

        ((TextView) set.findViewById(R.id.edt_answer)).setText("Rex");
        set.findViewById(R.id.btn_next).performClick();
        assertEquals(PATTERN, prefs().getString("password", null));
        // No question is chosen, so the first entry of question_arrays is the one stored.
        assertEquals(set.getResources().getStringArray(R.array.question_arrays)[0], prefs().getString("question", null));
        assertEquals("Rex", prefs().getString("answer", null));
        ActivityAppsLockHome home = AppHost.opened(set, ActivityAppsLockHome.class);
        assertTrue(home.findViewById(R.id.view_app_lock_home).isShown());
    }

    /**
     * With usage access set to ignored, the lock home stays hidden behind its own pattern prompt
     * until the stored pattern is drawn; a wrong one puts the invalid-pattern text into
     * tv_forgot_password. After unlocking, the home asks for usage access and then shows a notice.
     * Tapping a row's check locks Notes in LockedAppStore with exactly one adapter change, and
     * tapping the row itself unlocks it.
     */
    @Test
    public void lockHomeAsksThePatternThenLocksAndUnlocksAppsInTheList() throws Exception {
        savePassword();
        shadowOf(AppHost.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), AppHost.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityAppsLockHome home = openLockHome();
        assertFalse(home.findViewById(R.id.view_app_lock_home).isShown());
        draw(home.findViewById(R.id.lock_view), 0, 3, 6);
        assertEquals(home.getString(R.string.pc_locker_invalid_pattern),
                ((TextView) home.findViewById(R.id.tv_forgot_password)).getText().toString());
        assertFalse(home.findViewById(R.id.view_app_lock_home).isShown());
        draw(home.findViewById(R.id.lock_view), 0, 1, 2, 5);
        assertTrue(home.findViewById(R.id.view_app_lock_home).isShown());
        // The usage-access dialog is the latest one once the home shows; dismissing it leaves the
        // permission notice on the home instead.
        Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue("asks for usage access", usage.isShowing());
        usage.dismiss();
        AppHost.idle(0);
        assertTrue(home.findViewById(R.id.view_permission_notice).isShown());

        ExpandableListView list = home.findViewById(R.id.expandableListView);
        // Rows are filled in after the home appears, so this polls until Notes has a row.
        waitFor(() -> row(list, "Notes") != null);
        // A one-element array, so the anonymous observer can increment a counter held by the
        // enclosing method.
        int[] changes = new int[1];
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        row(list, "Notes").findViewById(R.id.btn_check).performClick();
        assertTrue(new LockedAppStore(AppHost.app()).isLocked(NOTES));
        // Lets any redraw run before counting, so a change notified again while rows are rebound
        // would show up as a second count.
        AppHost.idle(100);
        assertEquals("one data change per tap, none from drawing the rows again", 1, changes[0]);
        // Tapping the whole row toggles the lock back off.
        row(list, "Notes").findViewById(R.id.btn_app_manager_item).performClick();
        assertFalse(new LockedAppStore(AppHost.app()).isLocked(NOTES));
    }

    /**
     * Seeds a locked Notes, launches the dashboard and takes the running MonitorAppsLockService,
     * whose foreground notification must use an existing channel. Once Notes is reported in front,
     * exactly one lock screen starts. The right pattern finishes it and broadcasts
     * action_application_passed for Notes, after which Notes is not locked again while it stays in
     * front. Leaving for another app and coming back locks it again.
     */
    @Test
    public void monitorOpensTheLockScreenForALockedForegroundAppOnce() throws Exception {
        savePassword();
        new LockedAppStore(AppHost.app()).add(new LockedApp("Notes", NOTES, true));
        dashboard = AppHost.launch();
        MonitorAppsLockService service = AppHost.service(MonitorAppsLockService.class, null);
        // From Android 8 on, a foreground notification on a channel that was never created is
        // rejected, so the channel id is checked against NotificationManager.
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(AppHost.app().getSystemService(NotificationManager.class).getNotificationChannel(channel));

        // another installed app's broadcast of the lock's plain action does not count as a pass
        AppHost.app().createPackageContext(NOTES, 0).sendBroadcast(
                new Intent("action_application_passed").putExtra("packageName", NOTES));
        // The broadcast is delivered before Notes comes to the front, so a receiver that took it
        // as a pass would already have marked Notes passed by then.
        AppHost.idle(0);
        foreground(NOTES);
        Intent lock = nextLockScreen(5000);
        assertNotNull("the lock screen opens", lock);
        assertEquals(NOTES, lock.getStringExtra("packageName"));
        // A second 300 ms wait must find no further start, so repeated polls while the lock is
        // pending do not stack screens.
        assertNull("one lock screen, not a stack", nextLockScreen(300));

        // The intent the service started is used as it is, so the screen reads the same
        // packageName extra the monitor put there.
        ActivityController<ActivityAppsLock> controller = Robolectric.buildActivity(ActivityAppsLock.class, lock).setup();
        View overlay = overlay();
        assertEquals("Notes", ((TextView) overlay.findViewById(R.id.tv_app_name)).getText().toString());
        // The vibrate setting was never turned on, so the pattern view has haptic feedback off.
        assertFalse("silent without the vibrate setting", overlay.findViewById(R.id.lock_view).isHapticFeedbackEnabled());
        draw(overlay.findViewById(R.id.lock_view), 0, 3, 6);
        // A wrong pattern keeps the screen up.
        assertFalse(controller.get().isFinishing());
        draw(overlay.findViewById(R.id.lock_view), 0, 1, 2, 5);
        assertTrue(controller.get().isFinishing());
        // The activity is torn down and the looper idled before the broadcasts are read, so a send
        // posted during finish or destroy is included.
        controller.pause().stop().destroy();
        AppHost.idle(0);
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        // Only the last broadcast must be the pass; earlier ones, such as the one sent from the
        // Notes package context, are ignored.
        Intent passed = sent.get(sent.size() - 1);
        assertEquals("action_application_passed", passed.getAction());
        assertEquals(NOTES, passed.getStringExtra("packageName"));
        assertNull("passed while it stays in front", nextLockScreen(300));

        foreground("com.example.other");
        // A real sleep, because the monitor's timer runs on real time and must see the other app
        // in front before Notes returns.
        Thread.sleep(1000); // a few polls
        foreground(NOTES);
        assertNotNull("locked again when it comes back without the re-lock policy", nextLockScreen(5000));
    }

    /**
     * Opens settings from an unlocked lock home. Taps made before the screen is visible change
     * neither the preference nor the switch. Once it is visible, the service row toggles
     * app_locker_service, which stops and then restarts lock screens. Turning on the re-lock
     * policy and vibrate swaps in the vibrate pattern view, and returning to Notes within the
     * grace period brings no lock. With a secure keyguard and an enrolled fingerprint, the
     * fingerprint row appears.
     */
    @Test
    public void settingsTurnTheMonitorOffAndOnAndSetReLockGraceAndVibrate() throws Exception {
        savePassword();
        new LockedAppStore(AppHost.app()).add(new LockedApp("Notes", NOTES, true));
        ActivityAppsLockHome home = openLockHome();
        draw(home.findViewById(R.id.lock_view), 0, 1, 2, 5);
        home.findViewById(R.id.icon_setting).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAppsLockSettings.class.getName(), open.getComponent().getClassName());
        // Built step by step and stopped short of visible(), so the taps below land while the
        // screen is up but not yet visible.
        ActivityController<ActivityAppsLockSettings> opening =
                Robolectric.buildActivity(ActivityAppsLockSettings.class, open).create().start().postCreate(null).resume();
        ActivityAppsLockSettings settings = opening.get();
        // taps while the bind to the monitor service is still on its way change nothing, and do not crash the screen
        settings.findViewById(R.id.btn_app_locker_service).performClick();
        settings.findViewById(R.id.switch_app_locker_service).performClick();
        // The read defaults to true, so this holds whether the preference is still true or was
        // never written.
        assertTrue(prefs().getBoolean("app_locker_service", true));
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_app_locker_service)).isChecked());
        opening.visible();
        AppHost.idle(100);
        // No keyguard or fingerprint state has been set yet, so the fingerprint row is hidden.
        assertFalse(settings.findViewById(R.id.btn_fingerprint_unlock).isShown());

        settings.findViewById(R.id.btn_app_locker_service).performClick();
        // With a default of true in the read, false here proves the tap wrote false.
        assertFalse(prefs().getBoolean("app_locker_service", true));
        foreground(NOTES);
        assertNull("the monitor is off", nextLockScreen(500));
        settings.findViewById(R.id.btn_app_locker_service).performClick();
        Intent lock = nextLockScreen(5000);
        assertNotNull("the monitor is on again", lock);

        settings.findViewById(R.id.btn_re_lock_policy).performClick();
        settings.findViewById(R.id.btn_vibrate).performClick();
        // The lock intent from before is reused; the policy and vibrate taps came first, so the
        // screen is built with them already on.
        ActivityController<ActivityAppsLock> controller = Robolectric.buildActivity(ActivityAppsLock.class, lock).setup();
        View overlay = overlay();
        // With vibrate on, the plain lock_view is hidden and lock_view_vibrate takes the pattern.
        assertFalse(overlay.findViewById(R.id.lock_view).isShown());
        draw(overlay.findViewById(R.id.lock_view_vibrate), 0, 1, 2, 5);
        controller.pause().stop().destroy();
        AppHost.idle(0);
        foreground("com.example.other");
        Thread.sleep(1000); // a few polls
        foreground(NOTES);
        assertNull("within the re-lock grace", nextLockScreen(500));

        // Both the secure keyguard and the enrolled fingerprint are set before settings is opened
        // again; the new instance then shows the fingerprint row.
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(AppHost.app().getSystemService(FingerprintManager.class));
        fingerprints.setHasEnrolledFingerprints(true);
        home.findViewById(R.id.icon_setting).performClick();
        settings = AppHost.opened(home, ActivityAppsLockSettings.class);
        assertTrue(settings.findViewById(R.id.btn_fingerprint_unlock).isShown());
    }

    /**
     * Edit mode asks for the old pattern first: a wrong one keeps the new-pattern view hidden, and
     * the right one lets 2-4-6 be drawn twice. After the question step it is stored as "246" and
     * the screen finishes. Forgot-password on the lock home then opens reset, which rejects the
     * answer "Max" and, with "Rex", accepts 8-7-6, stored as "876".
     */
    @Test
    public void changeAndResetThePattern() throws Exception {
        savePassword();
        ActivityAppsLockSetPassword edit = Robolectric.buildActivity(ActivityAppsLockSetPassword.class,
                new Intent(AppHost.app(), ActivityAppsLockSetPassword.class).putExtra("edit_password", true)).setup().get();
        draw(edit.findViewById(R.id.lv_old_pass), 0, 3, 6);
        assertFalse(edit.findViewById(R.id.lv_new_pass).isShown());
        draw(edit.findViewById(R.id.lv_old_pass), 0, 1, 2, 5);
        draw(edit.findViewById(R.id.lv_new_pass), 2, 4, 6);
        draw(edit.findViewById(R.id.lv_new_pass_again), 2, 4, 6);
        edit.findViewById(R.id.btn_next).performClick();
        ((TextView) edit.findViewById(R.id.edt_answer)).setText("Rex");
        edit.findViewById(R.id.btn_next).performClick();
        assertEquals("246", prefs().getString("password", null));
        assertTrue(edit.isFinishing());

        ActivityAppsLockHome home = openLockHome();
        home.findViewById(R.id.tv_forgot_password).performClick();
        ActivityAppsLockSetPassword reset = AppHost.opened(home, ActivityAppsLockSetPassword.class);
        ((TextView) reset.findViewById(R.id.edt_answer)).setText("Max");
        reset.findViewById(R.id.btn_next).performClick();
        assertTrue(shows(reset, R.string.new_question_or_answer_do_not_match));
        ((TextView) reset.findViewById(R.id.edt_answer)).setText("Rex");
        reset.findViewById(R.id.btn_next).performClick();
        // Nodes are stored in drawing order, not sorted, so 8, 7, 6 becomes "876".
        draw(reset.findViewById(R.id.lv_new_pass), 8, 7, 6);
        draw(reset.findViewById(R.id.lv_new_pass_again), 8, 7, 6);
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals("876", prefs().getString("password", null));
    }

    /**
     * With a secure keyguard and an enrolled fingerprint, the lock screen shows the fingerprint
     * view instead of the pattern. A successful scan finishes it after a short wait, and the last
     * broadcast is the pass.
     */
    @Test
    public void lockScreenPassesWithAnEnrolledFingerprint() {
        savePassword();
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(AppHost.app().getSystemService(FingerprintManager.class));
        fingerprints.setHasEnrolledFingerprints(true);
        Intent lock = new Intent(AppHost.app(), ActivityAppsLock.class).putExtra("packageName", NOTES);
        ActivityController<ActivityAppsLock> controller = Robolectric.buildActivity(ActivityAppsLock.class, lock).setup();
        AppHost.idle(100);
        assertTrue(overlay().findViewById(R.id.view_fingerprint_lock).isShown());
        assertFalse(overlay().findViewById(R.id.view_pattern_lock).isShown());
        fingerprints.authenticationSucceeds();
        // 600 ms lets any finish delayed after the scan run before the check.
        AppHost.idle(600);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        assertEquals("action_application_passed", sent.get(sent.size() - 1).getAction());
    }

    /**
     * A close-system-dialogs broadcast with reason homekey finishes the lock screen. The close
     * button starts a CATEGORY_HOME intent and then finishes the screen.
     */
    @Test
    public void lockScreenSendsTheUserHomeOnTheHomeKeyAndClose() {
        savePassword();
        Intent lock = new Intent(AppHost.app(), ActivityAppsLock.class).putExtra("packageName", NOTES);
        ActivityAppsLock screen = Robolectric.buildActivity(ActivityAppsLock.class, lock).setup().get();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle(0);
        assertTrue(screen.isFinishing());

        // A fresh screen for the close button, since the first one is already finishing.
        screen = Robolectric.buildActivity(ActivityAppsLock.class, lock).setup().get();
        overlay().findViewById(R.id.btn_close).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        AppHost.idle(600);
        assertTrue(screen.isFinishing());
    }

    /**
     * The preferences file the lock feature reads and writes; this test uses the keys password,
     * question, answer and app_locker_service.
     */
    private static android.content.SharedPreferences prefs() {
        return AppHost.app().getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);
    }

    /**
     * Seeds the state a finished first set-up leaves: pattern 0125, the first question and the
     * answer Rex. commit() writes synchronously, so activities built next read it.
     */
    private static void savePassword() {
        prefs().edit().putString("password", PATTERN)
                .putString("question", AppHost.app().getResources().getStringArray(R.array.question_arrays)[0])
                .putString("answer", "Rex").commit();
    }

    /** The dashboard's app-lock button with a stored pattern: the lock home behind its own lock. */
    private ActivityAppsLockHome openLockHome() throws Exception {
        dashboard = AppHost.launch();
        dashboard.findViewById(R.id.icon_app_lock).performClick();
        ActivityAppsLockHome home = AppHost.opened(dashboard, ActivityAppsLockHome.class);
        // view_app_lock_pass is the pattern prompt that covers the home until the stored pattern
        // is drawn.
        assertTrue(home.findViewById(R.id.view_app_lock_pass).isShown());
        return home;
    }

    /** Draws the nodes (0-8, row by row) on the view with touch events, then lets the view settle. */
    private static void draw(PatternsLockView view, int... nodes) {
        // Idles first so a view shown by the previous step has been laid out and has a size.
        AppHost.idle(50);
        // The side of one cell is the smaller padded dimension split in three, since the grid is
        // square; for a 900 x 1200 view with no padding, cell is 300.
        float cell = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        assertTrue("the pattern view is laid out", cell > 0);
        long t = SystemClock.uptimeMillis();
        // Sends nodes.length + 1 events: DOWN on the first node, MOVE through the rest, and a
        // final UP that repeats the last node; for 0, 1, 2, 5 that is DOWN(0) MOVE(1) MOVE(2)
        // MOVE(5) UP(5).
        for (int i = 0; i <= nodes.length; i++) {
            int node = nodes[Math.min(i, nodes.length - 1)];
            // Centre of the node's cell in a grid centred in the view, at column node % 3 and row
            // node / 3; node 5 in a 900 x 1200 view with cell 300 lands at x = 0 + 300 * 2.5 = 750
            // and y = 150 + 300 * 1.5 = 600.
            float x = (view.getWidth() - 3 * cell) / 2f + cell * (node % 3 + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2f + cell * (node / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 20 ms from one down time, so the events form a single gesture in
            // order.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20L, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // A long idle, so work the view posts after the gesture, such as messages or finishing,
        // runs before callers check.
        AppHost.idle(500);
    }

    /** Reports the package as the most recently used one, as usage stats tell the monitor. */
    private void foreground(String packageName) {
        usedAt = Math.max(usedAt + 1, System.currentTimeMillis());
        ShadowUsageStatsManager usage = shadowOf(AppHost.app().getSystemService(UsageStatsManager.class));
        // The stats span all time with this package last used at usedAt; every call adds another
        // entry, so the package with the greatest lastTimeUsed is the most recent.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(usedAt).build());
    }

    /** Waits (the monitor polls on its own timer) for the next lock screen the app starts. */
    private static Intent nextLockScreen(long millis) throws InterruptedException {
        // Drains every started activity queued so far and skips those that are not the lock
        // screen, then sleeps and idles until the deadline; it returns null when none appeared in
        // the window.
        long end = System.currentTimeMillis() + millis;
        do {
            Intent intent;
            while ((intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
                // Intents without a component are compared as null and skipped.
                if (ActivityAppsLock.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                    // A service has no task of its own, so a lock screen started from it must
                    // carry FLAG_ACTIVITY_NEW_TASK.
                    assertTrue("started from a service: a new task", (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                    return intent;
                }
            }
            Thread.sleep(20);
            AppHost.idle(0);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The lock screen's full-screen overlay window. */
    private static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(AppHost.app().getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        // Searches from newest to oldest, so when several lock windows were added across builds,
        // the latest one wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.lock_view) != null) return views.get(i);
        }
        throw new AssertionError("no lock overlay");
    }

    private static View row(ExpandableListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only bound, visible rows are children of the list, so a row not yet bound returns
            // null; group headers without tv_app_name are skipped by the null check.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null && label.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(Activity activity, int text) {
        AppHost.idle(0); // the message bar is shown from a posted task
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static boolean shows(View view, String text) {
        // Matches only shown text views, so a message that is laid out but hidden does not count.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 20 ms sleep plus an idle, about two seconds or more of real time,
        // then a final check that fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppHost.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
