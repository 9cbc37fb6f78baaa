/*
 * Robolectric tests that drive the app's battery-history recording with sticky
 * ACTION_BATTERY_CHANGED broadcasts and check both the stored history rows and the usage screen's
 * charts and texts. clockAt shifts the default time zone to fix the local hour, and lastRecordedOn
 * rewrites the stored day key so that the next broadcast behaves as if the date had moved on. rows
 * and chart flatten the database rows and the line-chart data sets into short strings, so a whole
 * day compares in one assertEquals. Each test first launches the main activity through AppHost so
 * that the recording receiver is live, then sends broadcasts, and opens the usage screen last.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.ActivityBatteryUsage;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords.BatteryHistory;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BeforeYesterdayFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.TodayUsageFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.YesterdayUsageFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryHistoryDates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Battery usage: the service records battery broadcasts as history rows and charge statistics, the
 * days rotate, and the usage screen charts them. The wall clock (java Calendar) is not Robolectric's,
 * so the hour of day is set through the time zone and a day change through the stored day key.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryUsageTest {
    /**
     * Row kinds as rows() prints them from the tag field; the dashed and point tags and the two
     * history-type constants are all stored in that one field.
     */
    private static final int DASHED = BatteryConstants.TAG_DASHED, POINT = BatteryConstants.TAG_POINT,
            HOURLY = BatteryConstants.HISTORY_TYPE_HOURLY, LATEST = BatteryConstants.HISTORY_BATTERY_INFO_ONLY;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING,
            CHARGING = BatteryManager.BATTERY_STATUS_CHARGING, FULL = BatteryManager.BATTERY_STATUS_FULL;
    /**
     * Captured when each test instance is built, before clockAt changes the JVM-wide default, so
     * restoreClock can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        // Without this, a shifted zone would carry into later tests in the same JVM and move their
        // hour of day.
        TimeZone.setDefault(zone);
    }

    /** Sets the device's time zone so that its clock now reads hour:minute (on the current UTC day). */
    private static void clockAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Target minus current UTC time, in minutes. Example: at UTC 06:40, clockAt(8, 10) gives
        // 490 - 400 = 90, or GMT+01:30; clockAt(2, 0) gives 120 - 400 = -280, or GMT-04:40. In
        // both cases the local date stays the UTC date.
        int offset = hour * 60 + minute - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        // The sign is written separately and the absolute value is split, because %02d of a
        // negative number would put the minus inside the hours field.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The day the service last recorded, as the stored key; stands in for the date moving on. */
    private static void lastRecordedOn(String dayKey) {
        // commit() writes synchronously, so the very next broadcast compares today against this
        // key and rotates the days.
        config().edit().putString("BATTERY_HISTORY_TODAY", dayKey).commit();
    }

    private static SharedPreferences config() {
        // Mode 0 is Context.MODE_PRIVATE; the stored day key and the charge counters are kept in
        // this file.
        return AppHost.app().getSharedPreferences("config", 0);
    }

    private static void battery(int level, int status, int plugged) {
        // Sticky, so receivers that are registered later still see the last state. With scale 100
        // the level reads directly as a percent, and the temperature is in tenths of a degree
        // Celsius.
        AppHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        // Runs the pending main-looper work so the receiver has written its rows before the caller
        // reads the database.
        AppHost.idle(0);
    }

    /** The day's rows in time order as "kind@hour=percent" (the hour of day whole). */
    private static List<String> rows(int day) {
        // Reads one day's rows, selected by a day tag from BatteryConstants, through a fresh
        // helper on the application context.
        ArrayList<BatteryHistory> rows = new PowerDoctorDbHelper(AppHost.app()).getBatteryHistory(day);
        Collections.sort(rows, new AppUtils.TimeComparator());
        List<String> out = new ArrayList<>();
        // The stored time is a float hour; the int cast truncates it, so 8.17 (08:10) prints as 8.
        for (BatteryHistory h : rows) out.add(h.tag + "@" + (int) h.time + "=" + h.percent);
        return out;
    }

    /**
     * Both bounds are inclusive: hourly(9, 12, 45) yields four rows, for hours 9, 10, 11 and 12.
     */
    private static List<String> hourly(int from, int to, int percent) {
        List<String> out = new ArrayList<>();
        for (int h = from; h <= to; h++) out.add(HOURLY + "@" + h + "=" + percent);
        return out;
    }

    /**
     * Opens the usage screen the way a user does, with a dashboard card click, then gives it 1.5 s
     * of looper time before its charts are read.
     */
    private static ActivityBatteryUsage openUsage(ActivityGreenBattery main) {
        main.findViewById(R.id.card_view_battery_usage_info).performClick();
        ActivityBatteryUsage usage = AppHost.opened(main, ActivityBatteryUsage.class);
        AppHost.idle(1500);
        return usage;
    }

    /** The chart's data sets, each as its points "hour/percent" (the hour of day whole). */
    private static List<String> chart(ActivityBatteryUsage usage, Class<? extends Fragment> day) {
        // Returns the first fragment of the requested class; a chart without data yields an empty
        // list rather than failing.
        for (Fragment f : usage.getSupportFragmentManager().getFragments()) {
            if (!day.isInstance(f)) continue;
            LineData data = find(f.getView()).getData();
            List<String> sets = new ArrayList<>();
            for (int k = 0; data != null && k < data.getDataSetCount(); k++) {
                ILineDataSet set = data.getDataSetByIndex(k);
                StringBuilder points = new StringBuilder();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    // Each point is x (hour) and y (percent), both truncated to int and separated
                    // by a space.
                    points.append((int) set.getEntryForIndex(i).getX()).append('/').append((int) set.getEntryForIndex(i).getY()).append(' ');
                }
                sets.add(points.toString().trim());
            }
            return sets;
        }
        // Reached only when the pager holds no fragment of that class.
        throw new AssertionError("no " + day.getSimpleName());
    }

    /**
     * Depth-first search that returns the first LineChart in the view tree, or null when there is
     * none.
     */
    private static LineChart find(View view) {
        if (view instanceof LineChart) return (LineChart) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LineChart chart = find(((ViewGroup) view).getChildAt(i));
            if (chart != null) return chart;
        }
        return null;
    }

    private static String text(ActivityBatteryUsage usage, int id) {
        return ((TextView) usage.findViewById(id)).getText().toString();
    }

    @Test
    public void broadcastsOverADayBecomeHourlyRowsOnTodaysChart() throws Exception {
        clockAt(8, 10);
        ActivityGreenBattery main = AppHost.launch();
        battery(40, DISCHARGING, 0);
        // The first broadcast of the day stores a dashed row at hour 0 with value 0, a point at
        // 08:10 with level 40, and the latest-info row.
        assertEquals(Arrays.asList(DASHED + "@0=0", POINT + "@8=40", LATEST + "@8=40"), rows(BatteryConstants.TAG_TODAY));
        clockAt(12, 20);
        // Four hours later the charging broadcast fills hours 9 through 12 with its own level
        // (45); the FULL broadcast then adds another hour-12 row at 100 and moves the latest row.
        battery(45, CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        battery(100, FULL, BatteryManager.BATTERY_PLUGGED_AC);

        List<String> expected = new ArrayList<>(Arrays.asList(DASHED + "@0=0", POINT + "@8=40"));
        expected.addAll(hourly(9, 12, 45));
        expected.addAll(Arrays.asList(HOURLY + "@12=100", LATEST + "@12=100"));
        List<String> recorded = rows(BatteryConstants.TAG_TODAY);
        // Several rows share hour 12, and their stored order among equal times is not relied on,
        // so both lists are compared as sorted strings.
        Collections.sort(expected);
        Collections.sort(recorded);
        assertEquals(expected, recorded);
        assertTrue(rows(BatteryConstants.TAG_YESTERDAY).isEmpty());

        ActivityBatteryUsage usage = openUsage(main);
        // The pager's pages are before-yesterday, yesterday and today, so page 2 means today is
        // shown first.
        assertEquals(2, ((ViewPager) usage.findViewById(R.id.chart)).getCurrentItem());
        assertEquals(BatteryHistoryDates.getTodayText(), text(usage, R.id.date));
        // Three data sets: the dashed lead-in from midnight, the solid hourly line, and the single
        // point marker.
        assertEquals(Arrays.asList("0/0 8/40", "8/40 9/45 10/45 11/45 12/45 12/100 12/100", "8/40"),
                chart(usage, TodayUsageFragment.class));
        assertTrue(chart(usage, YesterdayUsageFragment.class).isEmpty());

        // The more button opens the system's battery usage page only where it resolves.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // With nothing in the package manager answering the power-usage intent, the button starts
        // nothing.
        usage.findViewById(R.id.btn_more).performClick();
        assertNull(shadowOf(usage).getNextStartedActivity());
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = "com.android.settings";
        page.activityInfo.name = "com.android.settings.PowerUsageSummary";
        // Registers a settings activity for the intent, so that it now resolves and the second
        // click starts it.
        shadowOf(usage.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), page);
        usage.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(usage).getNextStartedActivity().getAction());
    }

    @Test
    public void chargesAreCountedAndTheLastOneShownWithThePieShares() throws Exception {
        ActivityGreenBattery main = AppHost.launch();
        // Three plug-ins: USB at 30, USB at 50, then AC at 45. Only the last one reaches FULL
        // before it is unplugged.
        battery(30, CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        battery(50, DISCHARGING, 0);
        battery(50, CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        battery(55, DISCHARGING, 0);
        battery(45, CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        battery(100, FULL, BatteryManager.BATTERY_PLUGGED_AC);
        battery(100, DISCHARGING, 0);
        // The two charges unplugged before FULL count as normal and the one that reached FULL
        // counts as full, which makes 3 in total on the screen.
        assertEquals(2, config().getInt("status_normal", 0));
        assertEquals(1, config().getInt("status_full", 0));

        ActivityBatteryUsage usage = openUsage(main);
        assertEquals("3", text(usage, R.id.tv_chart_battery_charge_count));
        assertEquals("1", text(usage, R.id.value_info_healthy));
        assertEquals("2", text(usage, R.id.value_info_normal));
        assertEquals("AC", text(usage, R.id.value_mode));
        // The last charge session runs from its starting level at plug-in to the FULL level.
        assertEquals("From 45% to 100%", text(usage, R.id.value_quantity));
        // The shown time comes from the stored last_full millis, put through the app's own time
        // format.
        assertEquals(BatteryHistoryDates.formatTime(new java.util.Date(config().getLong("last_full", 0))), text(usage, R.id.value_last_full));

        // Slice 0 (normal, two of three charges) spans 3 o'clock round to past 9 o'clock: tap below the centre.
        PieChart pie = (PieChart) usage.findViewById(R.id.chart_battery_charge_count);
        // A 600 by 600 layout puts the centre at (300, 300); the tap at (300, 450) lies 150 px
        // below it, at 6 o'clock, inside the first slice (2/3 of 360 = 240 degrees).
        pie.measure(600, 600);
        pie.layout(0, 0, 600, 600);
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 450, 0));
        // Two of three charges gives 66.6 percent, shown truncated to 66%.
        assertEquals("66%", text(usage, R.id.tv_chart_battery_charge_count));
        // Tapping the same slice again deselects it, and the centre text returns to the total
        // count.
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 450, 0));
        assertEquals("3", text(usage, R.id.tv_chart_battery_charge_count));
    }

    @Test
    public void newDayMovesTodayToYesterdayAndYesterdayToTheDayBefore() throws Exception {
        clockAt(10, 0);
        ActivityGreenBattery main = AppHost.launch();
        // This first reading, at 10:00 with level 50, becomes the first day's point.
        battery(50, DISCHARGING, 0);
        // Pretends the last recording happened yesterday, so the next broadcast rotates today's
        // rows into yesterday.
        lastRecordedOn(BatteryHistoryDates.getYesterday());
        battery(60, DISCHARGING, 0);
        List<String> firstDay = new ArrayList<>(Arrays.asList(DASHED + "@0=0", POINT + "@10=50"));
        // On rotation the old day is closed with the new level (60) for hours 11 through 24, which
        // is 14 rows.
        firstDay.addAll(hourly(11, 24, 60));
        assertEquals(firstDay, rows(BatteryConstants.TAG_YESTERDAY));
        // The new today starts with hours 0 through 10 at the new level, plus the latest-info row.
        List<String> today = hourly(0, 10, 60);
        today.add(LATEST + "@10=60");
        assertEquals(today, rows(BatteryConstants.TAG_TODAY));

        // A second day change shifts each day back once more: the first day becomes
        // before-yesterday, and yesterday gets hours 0 through 10 at 60 and hours 11 through 24 at
        // 70.
        lastRecordedOn(BatteryHistoryDates.getYesterday());
        battery(70, DISCHARGING, 0);
        assertEquals(firstDay, rows(BatteryConstants.TAG_BEFORE_YESTERDAY));
        List<String> secondDay = hourly(0, 10, 60);
        secondDay.addAll(hourly(11, 24, 70));
        assertEquals(secondDay, rows(BatteryConstants.TAG_YESTERDAY));

        ActivityBatteryUsage usage = openUsage(main);
        // Before-yesterday has no latest-info row, so its chart holds only the dashed set and the
        // solid set; it has no point marker.
        assertEquals(Arrays.asList("0/0 10/50", "10/50 11/60 12/60 13/60 14/60 15/60 16/60 17/60 18/60 19/60 20/60 21/60 22/60 23/60 24/60"),
                chart(usage, BeforeYesterdayFragment.class));
        // Yesterday's solid line has one point per hour, 0 through 24, which is 25 points.
        assertEquals(25, chart(usage, YesterdayUsageFragment.class).get(0).split(" ").length);
        ((ViewPager) usage.findViewById(R.id.chart)).setCurrentItem(0);
        assertEquals(BatteryHistoryDates.getBeforeYesterdayText(), text(usage, R.id.date));
    }

    @Test
    public void aTwoDayGapSkipsYesterdayAndAnOlderOneClearsTheHistory() throws Exception {
        clockAt(10, 0);
        AppHost.launch();
        battery(50, DISCHARGING, 0);
        // A key two days back moves today's rows straight to before-yesterday and leaves yesterday
        // empty.
        lastRecordedOn(BatteryHistoryDates.getBeforeYesterday());
        battery(60, DISCHARGING, 0);
        // The dashed row and the point, plus hours 11 through 24 filled at the new level.
        assertEquals(2 + 14, rows(BatteryConstants.TAG_BEFORE_YESTERDAY).size());
        assertTrue(rows(BatteryConstants.TAG_YESTERDAY).isEmpty());

        // A key more than two days back clears all three days instead of rotating them.
        lastRecordedOn("2000-01-01");
        battery(70, DISCHARGING, 0);
        assertTrue(rows(BatteryConstants.TAG_BEFORE_YESTERDAY).isEmpty());
        assertTrue(rows(BatteryConstants.TAG_YESTERDAY).isEmpty());
        // Hours 0 through 10 (11 rows) plus the latest-info row.
        assertEquals(12, rows(BatteryConstants.TAG_TODAY).size());
    }

    @Test
    public void aChargingSpanAtTheEndOfTheDayStillCharts() throws Exception {
        PowerDoctorDbHelper store = new PowerDoctorDbHelper(AppHost.app());
        // Each day ends with a dashed row that has no later row to close it.
        for (int day : new int[]{BatteryConstants.TAG_TODAY, BatteryConstants.TAG_YESTERDAY, BatteryConstants.TAG_BEFORE_YESTERDAY}) {
            store.insertBatteryHistory(new BatteryHistory(day, 8f, 40, HOURLY));
            store.insertBatteryHistory(new BatteryHistory(day, 9f, 35, DASHED));
        }
        ActivityBatteryUsage usage = openUsage(AppHost.launch());
        // The open dashed row draws nothing; only the hourly point remains, and each day's chart
        // still loads.
        assertEquals(Arrays.asList("8/40"), chart(usage, TodayUsageFragment.class));
        assertEquals(Arrays.asList("8/40"), chart(usage, YesterdayUsageFragment.class));
        assertEquals(Arrays.asList("8/40"), chart(usage, BeforeYesterdayFragment.class));
    }
}
