/*
 * Drives the unplug alert end to end under Robolectric. Each test opens ActivityUnplugAlerts from
 * the dashboard's button and types PINs on its keypad. It then fakes plugging and unplugging the
 * charger with sticky battery broadcasts, so MyAppService starts the alarm screen. The service's
 * private player and static camera are read by reflection, and the stored PIN and flags are read
 * back through PowerDoctorDbHelper. Each PIN goes through pin(), which waits out the screen's
 * check, and each dashboard click first sleeps a second of real time. tearDown broadcasts a stop
 * so the service's static alarm threads never carry over into the next test.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityUnplugAlerts;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MyAppService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unplug alert: a PIN set from the dashboard's unplug button arms it, pulling the
 * charger opens the alarm screen, its countdown makes MyAppService sound, vibrate and strobe, and
 * only the right PIN stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnplugAlertTest {
    /**
     * Keypad button ids indexed by digit, so DIGITS[d] is the key for d; pin() depends on this 0
     * to 9 order.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private ActivityGreenBattery home;
    private MyAppService service;
    private PowerDoctorDbHelper store;

    @Before
    public void setUp() throws Exception {
        // The emulated player knows police.ogg (any asset) as a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The dashboard comes first and the service second, both from AppHost's application; the
        // store then reads whatever the screen and service write.
        home = AppHost.launch();
        service = AppHost.service(MyAppService.class, new Intent(AppHost.app(), MyAppService.class));
        store = new PowerDoctorDbHelper(AppHost.app());
    }

    /** The alarm's threads are static in the service: a failed test must not leave them running. */
    @After
    public void tearDown() {
        // A stop with START false is sent whether or not an alarm ran, and idle(0) runs the queued
        // work so the stop lands before the next test.
        AppHost.app().sendBroadcast(new Intent("BROADCAST_UNPLUG_ALERT").putExtra("BROADCAST_UNPLUG_ALERT_START", false));
        AppHost.idle(0);
    }

    @Test
    public void pinArmsAndUnplugStartsAlarmThatOnlyTheRightPinStops() throws Exception {
        // With nothing armed the screen asks for a new PIN, then a confirmation; a matching pair
        // is stored as pass_ plus the digits, arms the alert and reveals the settings.
        ActivityUnplugAlerts screen = openFromDashboard();
        assertEquals(screen.getString(R.string.enter_new_pass), text(screen, R.id.tv_input_pass));
        pin(screen, 2, 5, 8, 0);
        assertEquals(screen.getString(R.string.confirm_pass), text(screen, R.id.tv_input_pass));
        pin(screen, 2, 5, 8, 0);
        assertEquals("pass_2580", store.getStaticString("COLUMN_UNPLUG_ALERT_PASS"));
        assertTrue(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE"));
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));

        // Every unplug in these tests is plugged 1 followed by plugged 0.
        battery(1);
        battery(0);
        // The service's intent carries EXTRA_MODE 0, unlike the settings hub's mode 2 used in a
        // later test.
        assertEquals(0, shadowOf(AppHost.app()).peekNextStartedActivity().getIntExtra("EXTRA_MODE", -1));
        ActivityUnplugAlerts alarm = AppHost.opened(home, ActivityUnplugAlerts.class);
        // While the alarm screen is up, an ongoing notification sits under id 1096; the right PIN
        // removes it.
        Notification ongoing = shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(1096);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The countdown shows 6 and nothing sounds yet, so the service's player is still null.
        assertEquals("6", text(alarm, R.id.tv_time_out));
        assertNull(player());

        // 7000 ms of looper time runs past the 6-step countdown, after which the running flag is
        // set and the alarm plays.
        AppHost.idle(7000);
        assertTrue(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING"));
        assertAlarmOn();

        // A wrong PIN keeps the screen open and the sound playing.
        pin(alarm, 1, 1, 1, 1);
        assertFalse(alarm.isFinishing());
        assertTrue(player().isPlaying());

        // The right PIN finishes the screen and drops the player at once; the camera is cleared on
        // another thread, hence the polling.
        pin(alarm, 2, 5, 8, 0);
        assertTrue(alarm.isFinishing());
        assertNull(player());
        assertTrue(eventually(() -> ReflectionHelpers.getStaticField(MyAppService.class, "camera") == null));
        assertFalse(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING"));
        assertNull(shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(1096));
        // The default dismissal is one-time: it disarms the alert.
        assertFalse(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE"));
    }

    /**
     * Checks every output of a sounding alarm. The clip plays and loops, and music volume is 80
     * percent of its maximum: a maximum of 15 would give (int) 12.0 = 12. Vibration lasts 300 ms
     * and the static camera is in torch mode. Vibration and torch are polled because they are set
     * from other threads.
     */
    private void assertAlarmOn() throws Exception {
        MediaPlayer player = player();
        assertNotNull(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        AudioManager audio = AppHost.app().getSystemService(AudioManager.class);
        // The stored volume is 80 (%) of the music stream.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(eventually(() -> shadowOf(AppHost.app().getSystemService(Vibrator.class)).getMilliseconds() == 300));
        assertTrue(eventually(() -> {
            Camera camera = ReflectionHelpers.getStaticField(MyAppService.class, "camera");
            return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        }));
    }

    @Test
    public void mismatchedConfirmationNeitherStoresNorArms() throws Exception {
        // A differing confirmation keeps the confirm prompt, leaves the stored PIN at its earlier
        // pass_1234 and keeps the alert disarmed.
        ActivityUnplugAlerts screen = openFromDashboard();
        pin(screen, 2, 5, 8, 0);
        pin(screen, 2, 5, 8, 1);
        assertEquals(screen.getString(R.string.confirm_pass), text(screen, R.id.tv_input_pass));
        assertEquals("pass_1234", store.getStaticString("COLUMN_UNPLUG_ALERT_PASS"));
        assertFalse(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE"));
        assertFalse(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));

        battery(1);
        battery(0);
        Intent started;
        // Drains every started activity; none may be the alert screen, because a disarmed alert
        // must not answer the unplug.
        while ((started = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
            assertFalse(new ComponentName(AppHost.app(), ActivityUnplugAlerts.class).equals(started.getComponent()));
        }
    }

    @Test
    public void armedButtonAsksPinAndAlwaysModeStaysArmedAfterDismissal() throws Exception {
        // On the unlocked settings, the always button is clicked, and the vibrate row sets
        // NEW_VALUE_2 while the setting string keeps its starting fields.
        ActivityUnplugAlerts settings = unlockedSettings();
        settings.findViewById(R.id.btn_alerts_always).performClick();
        settings.findViewById(R.id.ll_vibrate).performClick();
        assertTrue(store.getStaticBoolean("NEW_VALUE_2"));
        assertEquals("6_80_OFF_OFF_5", store.getStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE"));
        settings.finish();

        battery(1);
        battery(0);
        ActivityUnplugAlerts alarm = AppHost.opened(home, ActivityUnplugAlerts.class);
        AppHost.idle(7000);
        assertNotNull(player());
        // Real-time sleep gives a vibration thread its 300 ms; a reading of 0 then shows the
        // vibrate toggle turned vibration off.
        Thread.sleep(300);
        assertEquals(0, shadowOf(AppHost.app().getSystemService(Vibrator.class)).getMilliseconds());
        pin(alarm, 2, 5, 8, 0);
        assertNull(player());
        // Unlike the default one-time dismissal, always mode keeps the alert armed after the right
        // PIN.
        assertTrue(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE"));
    }

    @Test
    public void onlyAnAlertIntentTurnsTheOpenScreenIntoTheAlarm() throws Exception {
        // The PIN is set first and then typed on a second opening, so the screen is showing its
        // settings when the later intents arrive.
        armWithPin();
        ActivityController<ActivityUnplugAlerts> controller = controllerFromDashboard();
        ActivityUnplugAlerts screen = controller.get();
        pin(screen, 2, 5, 8, 0);

        // The settings hub's intent (mode 2) leaves the open settings as they are.
        controller.newIntent(new Intent(AppHost.app(), ActivityUnplugAlerts.class).putExtra("EXTRA_MODE", 2));
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        assertFalse(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING"));

        // Mid PIN change, the charger is pulled: the service's intent reaches the open screen.
        screen.findViewById(R.id.ll_change_pass).performClick();
        battery(1);
        battery(0);
        // The service's started intent is fed to the same open instance through newIntent. The
        // instance turns into the countdown even mid PIN change, hides cancel and ignores back
        // until the right PIN.
        controller.newIntent(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING"));
        assertEquals("6", text(screen, R.id.tv_time_out));
        assertFalse(AppHost.isShown(screen.findViewById(R.id.btn_cancel)));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        AppHost.idle(7000);
        assertNotNull(player());
        pin(screen, 2, 5, 8, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstTapOnTheFlashRowAsksForTheCameraAndAGrantTurnsItOn() throws Exception {
        ActivityUnplugAlerts settings = unlockedSettings();
        CompoundButton flash = settings.findViewById(R.id.switch_flash_alert);
        assertFalse(flash.isChecked());
        // Without the camera permission a tap only requests it: the switch stays off, though the
        // third setting field already reads ON.
        settings.findViewById(R.id.btn_flash_alert).performClick();
        assertFalse(flash.isChecked());
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("6_80_ON_OFF_5", store.getStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE"));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        // Delivering a grant turns the switch on and the fourth field to ON.
        settings.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(flash.isChecked());
        assertEquals("6_80_ON_ON_5", store.getStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE"));

        // Neither the timeout nor the blink interval can be slid to 0.
        for (int id : new int[]{R.id.seekbar_time_out, R.id.seekbar_blink_speed}) {
            SeekBar bar = settings.findViewById(id);
            // Progress 0 reads back as 1 for both bars.
            bar.setProgress(0);
            assertEquals(1, bar.getProgress());
        }
    }

    @Test
    public void settingsAskForThePinAgainAfterTheBackgroundOnceAPinIsSetOrChanged() throws Exception {
        ActivityController<ActivityUnplugAlerts> controller = controllerFromDashboard();
        ActivityUnplugAlerts screen = controller.get();
        pin(screen, 2, 5, 8, 0);
        pin(screen, 2, 5, 8, 0);
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        assertLockedAfterBackground(controller);
        pin(screen, 2, 5, 8, 0);
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));

        // A changed PIN
        screen.findViewById(R.id.ll_change_pass).performClick();
        // A change takes the current PIN, then the new one twice.
        pin(screen, 2, 5, 8, 0);
        pin(screen, 1, 4, 7, 0);
        pin(screen, 1, 4, 7, 0);
        assertEquals("pass_1470", store.getStaticString("COLUMN_UNPLUG_ALERT_PASS"));
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        assertLockedAfterBackground(controller);
        pin(screen, 1, 4, 7, 0);

        // A change given up after the current PIN
        screen.findViewById(R.id.ll_change_pass).performClick();
        pin(screen, 1, 4, 7, 0);
        // Cancelling after the current PIN returns to the settings, but the screen still locks
        // after the background.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        assertLockedAfterBackground(controller);
    }

    /**
     * Runs pause, stop, restart and resume on the same controller, then expects the keypad with
     * the enter-PIN prompt instead of the settings.
     */
    private static void assertLockedAfterBackground(ActivityController<ActivityUnplugAlerts> controller) {
        controller.pause().stop().restart().resume();
        ActivityUnplugAlerts screen = controller.get();
        assertFalse(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_pass)));
        assertEquals(screen.getString(R.string.enter_pass), text(screen, R.id.tv_input_pass));
    }

    @Test
    public void aCountdownRestartedByARotationLeavesNoAlarmAfterTheRightPin() throws Exception {
        armWithPin();
        battery(1);
        battery(0);
        // The unplug's intent is taken as sent and checked to be mode 0 before the screen is built
        // from it.
        Intent alert = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(0, alert.getIntExtra("EXTRA_MODE", -1));
        ActivityController<ActivityUnplugAlerts> controller = Robolectric.buildActivity(ActivityUnplugAlerts.class, alert).setup();
        AppHost.idle(2000);
        // Recreating two seconds in restarts the countdown at 6. After the right PIN, 8000 ms of
        // idling outlasts both countdowns, so no alarm starts late.
        controller.recreate();
        ActivityUnplugAlerts alarm = controller.get();
        assertEquals("6", text(alarm, R.id.tv_time_out));
        pin(alarm, 2, 5, 8, 0);
        assertTrue(alarm.isFinishing());
        AppHost.idle(8000);
        assertNull(player());
        assertFalse(store.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING"));
    }

    /** Sets PIN 2580 from the dashboard's button, which arms the alert, and leaves the screen. */
    private void armWithPin() throws Exception {
        ActivityUnplugAlerts screen = openFromDashboard();
        pin(screen, 2, 5, 8, 0);
        pin(screen, 2, 5, 8, 0);
        screen.finish();
    }

    /** With the alert armed the button asks for the PIN; a wrong one keeps the settings hidden. */
    private ActivityUnplugAlerts unlockedSettings() throws Exception {
        armWithPin();
        ActivityUnplugAlerts screen = openFromDashboard();
        assertEquals(screen.getString(R.string.enter_pass), text(screen, R.id.tv_input_pass));
        pin(screen, 1, 2, 3, 4);
        assertFalse(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        pin(screen, 2, 5, 8, 0);
        assertTrue(AppHost.isShown(screen.findViewById(R.id.layout_unplug_setting)));
        return screen;
    }

    /**
     * Returns the screen the dashboard started via AppHost.opened; controllerFromDashboard builds
     * it instead, so tests can drive its lifecycle.
     */
    private ActivityUnplugAlerts openFromDashboard() throws InterruptedException {
        Thread.sleep(1000); // the dashboard ignores a click within 1 s (real time) of the last one
        home.findViewById(R.id.btn_unplug_notify).performClick();
        return AppHost.opened(home, ActivityUnplugAlerts.class);
    }

    /** Opens the screen from the dashboard's button, keeping its controller. */
    private ActivityController<ActivityUnplugAlerts> controllerFromDashboard() throws InterruptedException {
        Thread.sleep(1000); // the dashboard ignores a click within 1 s (real time) of the last one
        home.findViewById(R.id.btn_unplug_notify).performClick();
        return Robolectric.buildActivity(ActivityUnplugAlerts.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Reads the service's private mediaPlayer; null means no alarm sound is set up.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private static void battery(int plugged) {
        // Sticky, so a receiver registered later still gets the last state; the level stays 60 of
        // 100 so only the plugged value changes between calls.
        AppHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppHost.idle(0);
    }

    /** Types the digits, then waits out the screen's 300 ms check. */
    private static void pin(ActivityUnplugAlerts screen, int... digits) {
        for (int d : digits) screen.findViewById(DIGITS[d]).performClick();
        // 400 ms of looper time covers the 300 ms check with room to spare.
        AppHost.idle(400);
    }

    private static String text(ActivityUnplugAlerts screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The alarm's vibration and torch run on their own threads. */
    private static boolean eventually(BooleanSupplier check) throws InterruptedException {
        // Polls up to 60 times, 50 ms apart, about 3 s of real time, then checks once more so a
        // success on the last wait still counts.
        for (int i = 0; i < 60 && !check.getAsBoolean(); i++) Thread.sleep(50);
        return check.getAsBoolean();
    }
}
