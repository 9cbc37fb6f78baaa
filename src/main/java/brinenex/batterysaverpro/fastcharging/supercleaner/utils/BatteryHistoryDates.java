/*
 * Builds the day keys, display labels and clock values of the battery history from the device
 * clock and default time zone at the moment of the call. Keys are fixed "yyyy-MM-dd" strings in
 * Locale.US, so stored keys stay comparable when the user changes locale. Labels follow the
 * current locale and serve only for display.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the three days the battery history keeps: locale-free day keys (stored with the
 * history), display labels, and the time of day as an hour fraction.
 */
public class BatteryHistoryDates {

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding negative days to DAY_OF_YEAR rolls across months and years, e.g. 1 January minus
        // 1 gives 31 December of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    private static String key(int days) {
        // A new formatter on each call shares no state between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(daysAgo(days));
    }

    public static String getToday() {
        return key(0);
    }

    public static String getYesterday() {
        return key(1);
    }

    public static String getBeforeYesterday() {
        return key(2);
    }

    /** The date's label, the same form as getTodayText(); "no_record" for no date (time below 0). */
    public static String getDateKey(Date date) {
        if (date == null || date.getTime() < 0) return "no_record";
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String getTodayText() {
        return getDateKey(daysAgo(0));
    }

    public static String getYesterdayText() {
        return getDateKey(daysAgo(1));
    }

    public static String getBeforeYesterdayText() {
        return getDateKey(daysAgo(2));
    }

    /** Short date and time, for a moment on another day. */
    public static String formatDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /** Short time of day, for a moment today. */
    public static String formatTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /** The current time of day in hours, e.g. 14:30 gives 14.5. */
    public static float getCurrentHour() {
        Calendar now = Calendar.getInstance();
        // Minutes and seconds become fractions of an hour, e.g. 14:30:36 gives 14 + 0.5 + 0.01 =
        // 14.51.
        return now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f + now.get(Calendar.SECOND) / 3600f;
    }
}
