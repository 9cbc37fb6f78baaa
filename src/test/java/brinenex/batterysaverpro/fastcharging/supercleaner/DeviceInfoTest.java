/*
 * Tests for the device-information and privacy-policy screens opened from the drawer, and for the
 * smart-lock charging screen opened on screen-on. battery() builds a full battery intent that is
 * sent sticky before launch, so screens reading the sticky state see it; openFromDrawer walks the
 * view tree for a clickable row with the given title. CPU expectations are computed from
 * CpuMonitor's own reads of the host machine, so the assertions accept N/A and allow tolerances.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityDeviceInformation;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityPolicyView;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySmartLock;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.CpuMonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device information, privacy policy and the charging (smart lock) screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static Intent battery(int level, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        // In tenths of a degree Celsius, so this is 32.5 °C.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 325);
        // In millivolts, shown as 4.1 V.
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        return intent;
    }

    /** Starts the app on the given battery state and opens the drawer row with this title. */
    private static <T extends Activity> T openFromDrawer(Intent battery, int title, Class<T> type) throws Exception {
        AppHost.app().sendStickyBroadcast(battery);
        ActivityGreenBattery launcher = AppHost.launch();
        TextView row = findRow(launcher.getWindow().getDecorView(), launcher.getString(title));
        assertNotNull("drawer row " + launcher.getString(title), row);
        row.performClick();
        return AppHost.opened(launcher, type);
    }

    private static TextView findRow(View view, String text) {
        // Matches only a clickable TextView whose text equals the title exactly; the depth-first
        // search returns the first match.
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Trimmed, because some fields are shown with padding spaces.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** Waits (real time) for the CPU sampler's first reading and lets its 1 s bar animation end. */
    private static void awaitCpuReading(Activity info) throws InterruptedException {
        // Polls for up to 100 × 50 ms, about 5 s of real time, until the first core's clock text
        // is set.
        for (int i = 0; i < 100 && text(info, R.id.tv_cpu0).isEmpty(); i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        AppHost.idle(1500);
    }

    @Test
    public void deviceInformationShowsTheBatteryIntentAndCpuReadings() throws Exception {
        BatteryConstants.batteryCapacity = 0; // a fresh process: the charging screen has not run
        ActivityDeviceInformation info = openFromDrawer(battery(45, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING),
                R.string.pc_device_info, ActivityDeviceInformation.class);
        try {
            awaitCpuReading(info);
            // Battery, from the intent; Fahrenheit is the stored default: 32.5 °C = 90 °F
            assertEquals("4.1" + info.getString(R.string.du_voltage_unit), text(info, R.id.tv_voltage));
            assertEquals("Li-ion", text(info, R.id.tv_battery_type));
            assertEquals(info.getString(R.string.pc_battery_charging), text(info, R.id.tv_battery_status));
            assertEquals(info.getString(R.string.pc_usb_charging), text(info, R.id.tv_charging_status));
            assertEquals("90°F", text(info, R.id.tv_temp_battery_value));
            // Capacity comes from the device's power profile, without the charging screen having run
            int capacity = (int) AppUtils.getBatteryCapacity(info);
            assertTrue(capacity > 0);
            assertEquals(capacity + "mAh", text(info, R.id.tv_max_power));
            // 45 percent of the capacity, using integer arithmetic: for example 3000 mAh gives
            // 1350 mAh.
            assertEquals(capacity * 45 / 100 + "mAh", text(info, R.id.tv_current_power));
            // The charge-count block stays hidden on this screen.
            assertEquals(View.GONE, info.findViewById(R.id.fl_charge_count).getVisibility());
            // CPU, from what this machine's /proc and /sys give
            String[] model = CpuMonitor.getCpuModel().toString().split(" ");
            // The screen shows only the first two words of the model, or N/A when none is read.
            assertEquals(model[0].equals("N/A") ? "N/A" : model[0] + " " + model[1], text(info, R.id.tv_model));
            assertEquals(CpuMonitor.getCoreCount() + "", text(info, R.id.tv_cores));
            assertEquals(CpuMonitor.getClockRange(), text(info, R.id.tv_clock_range));
            assertTrue(text(info, R.id.tv_cpu0).matches("\\d+ MHz|N/A"));
            assertTrue(text(info, R.id.tv_cpu_info).matches("\\d{1,3}%"));
            float cpu = CpuMonitor.getCpuTemperature() / 10f;
            // When the CPU reading is below 10 °C or truncates to 32, the expectation falls back
            // to the battery temperature plus 8.6: 32.5 + 8.6 = 41.1 °C.
            if (cpu < 10 || (int) cpu == 32) cpu = 32.5f + 8.6f;
            int shown = Integer.parseInt(text(info, R.id.tv_temp_cpu_value).replace("°F", ""));
            // Fahrenheit is truncated to an int, within 3 degrees: 41.1 °C gives 105.98, so 105
            // °F.
            assertEquals((int) (cpu * 1.8f + 32), shown, 3);
            // The CPU thumb sits on the CPU bar at the shown value (the bar's width as of the reading)
            View cpuBar = info.findViewById(R.id.progress_bar_cpu_temp);
            assertTrue(cpuBar.getWidth() > 0);
            // The thumb's left margin is the shown value over 212 °F times the bar width, within 5
            // percent of the width: 106 °F on a 400 px bar gives 200 px.
            assertEquals(shown / 212f * cpuBar.getWidth(),
                    ((FrameLayout.LayoutParams) info.findViewById(R.id.thumb_progress_bar_cpu_temp).getLayoutParams()).leftMargin, cpuBar.getWidth() / 20f);
            // The title icons are tinted with a visible colour
            PorterDuffColorFilter invisible = new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            assertNotEquals(invisible, ((ImageView) info.findViewById(R.id.image_battery_title)).getColorFilter());
            assertNotEquals(invisible, ((ImageView) info.findViewById(R.id.image_cpu_title)).getColorFilter());
        } finally {
            info.finish();
        }
    }

    @Test
    public void clockRowsExpandAndTheButtonsOpenSaverAndCooler() throws Exception {
        ActivityDeviceInformation info = openFromDrawer(battery(80, 0, BatteryManager.BATTERY_STATUS_DISCHARGING),
                R.string.pc_device_info, ActivityDeviceInformation.class);
        try {
            assertEquals(info.getString(R.string.pc_battery_discharging), text(info, R.id.tv_battery_status));
            int cores = CpuMonitor.getCoreCount();
            int[] rows = {R.id.ll_current_clock_2, R.id.ll_current_clock_4, R.id.ll_current_clock_6, R.id.ll_current_clock_8};
            info.findViewById(R.id.ll_current_clock_btn).performClick();
            for (int i = 0; i < rows.length; i++) {
                // The core rows for 2, 4, 6 and 8 cores show only for an even core count of at
                // most 8, up to that count: 4 cores shows the first two rows.
                boolean expected = cores <= 8 && cores % 2 == 0 && (i + 1) * 2 <= cores;
                assertEquals("row of cores " + (i + 1) * 2, expected, info.findViewById(rows[i]).getVisibility() == View.VISIBLE);
            }
            info.findViewById(R.id.ll_current_clock_btn).performClick();
            // A second click collapses all the rows again.
            for (int row : rows) assertEquals(View.GONE, info.findViewById(row).getVisibility());

            info.findViewById(R.id.btn_save_battery).performClick();
            assertEquals(ActivityBatterySaver.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
            info.findViewById(R.id.btn_cool_down).performClick();
            Intent cooler = shadowOf(info).getNextStartedActivity();
            assertEquals(ActivityCpuCooler.class.getName(), cooler.getComponent().getClassName());
            // Opened from device information, the cooler receives EXTRA_KILL false.
            assertFalse(cooler.getBooleanExtra("EXTRA_KILL", true));
        } finally {
            info.finish();
        }
    }

    @Test
    public void privacyPolicyLoadsItsPageAndShowsNoConnectionOnError() throws Exception {
        ActivityPolicyView policy = openFromDrawer(battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING),
                R.string.pc_about_privacy, ActivityPolicyView.class);
        WebView web = policy.findViewById(R.id.policy_view);
        assertEquals("https://www.policy-page.example/posts/privacy", shadowOf(web).getLastLoadedUrl());
        assertFalse(policy.findViewById(R.id.tv_no_connection).isShown());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Simulates a host-lookup failure for the loaded page: the web view hides and the
        // no-connection text shows.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(policy.findViewById(R.id.tv_no_connection).isShown());
    }

    @Test
    public void smartLockOpensOnScreenOnWhileChargingAndFollowsTheStages() throws Exception {
        AppHost.app().sendStickyBroadcast(battery(85, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        ActivityGreenBattery launcher = AppHost.launch();
        // Switches the stored unit to Celsius before the screen opens, so temperatures read in °C.
        new PowerDoctorDbHelper(launcher).setStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS", true);
        // A screen-on while the sticky state is charging opens the smart-lock screen.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle(0);
        ActivitySmartLock lock = AppHost.opened(launcher, ActivitySmartLock.class);
        AppHost.idle(100);
        assertEquals(lock.getString(R.string.pc_current) + ": 85%", text(lock, R.id.tv_battery_percent));
        // AC: (101 - 85) * 3 / 2 = 24 minutes to full
        assertEquals(lock.getString(R.string.pc_full_charge_left), text(lock, R.id.tv_time_remain));
        assertEquals("00:24", text(lock, R.id.tv_time_h) + ":" + text(lock, R.id.tv_time_min));
        assertEquals("32.5°C", text(lock, R.id.tv_battery_temp_value));
        assertEquals("4.1 V", text(lock, R.id.tv_battery_von_value));
        // The capacity divided by 100, times the level, then truncated.
        assertEquals((int) (AppUtils.getBatteryCapacity(lock) / 100 * 85) + " mAh", text(lock, R.id.tv_battery_cap_value));

        int on = lock.getResources().getColor(R.color.color_step_fast_charge_enable);
        int off = lock.getResources().getColor(R.color.color_tv_battery_normal);
        // Each stage gives a level, then the expected colours for continuous and trickle: at 85
        // neither is lit, at 92 continuous is, and at 96 both are.
        int[][] stages = {{85, off, off}, {92, on, off}, {96, on, on}};
        for (int[] stage : stages) {
            AppHost.app().sendStickyBroadcast(battery(stage[0], BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
            AppHost.idle(0);
            assertEquals("continuous at " + stage[0], stage[1], ((TextView) lock.findViewById(R.id.tv_continuous)).getCurrentTextColor());
            assertEquals("trickle at " + stage[0], stage[2], ((TextView) lock.findViewById(R.id.tv_trickle)).getCurrentTextColor());
        }
        // USB at 96 %: (101 - 96) * 3 = 15 minutes
        AppHost.app().sendStickyBroadcast(battery(96, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        AppHost.idle(0);
        assertEquals("00:15", text(lock, R.id.tv_time_h) + ":" + text(lock, R.id.tv_time_min));

        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(0);
        // Screen-off finishes the smart-lock screen.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void smartLockStaysClosedOnBatteryAndItsCloseButtonEndsIt() throws Exception {
        AppHost.app().sendStickyBroadcast(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ActivityGreenBattery launcher = AppHost.launch();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle(0);
        // While discharging, a screen-on starts no activity at all.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Plugging in over USB updates the sticky state, so the next screen-on opens the screen.
        AppHost.app().sendStickyBroadcast(battery(60, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        AppHost.idle(0);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.idle(0);
        ActivitySmartLock lock = AppHost.opened(launcher, ActivitySmartLock.class);
        lock.findViewById(R.id.btn_close).performClick();
        assertTrue(lock.isFinishing());
    }
}
