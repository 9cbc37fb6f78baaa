/*
 * Mutable static battery readings that one component writes and others read, together with the
 * fixed codes and resources of the battery history and its charts. The fields have no locking and
 * no change notice, so readers see whatever value was last assigned and must read them again to
 * get a newer one.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;

/**
 * Battery state shared by the service and the screens (written from the battery broadcast), and
 * the constants of the battery history and its charts.
 */
public class BatteryConstants {
    /** Charge level in percent. */
    public static int level;
    /** BatteryManager.EXTRA_PLUGGED: 0 on battery, 1 AC, 2 USB, 4 wireless. */
    public static int plugged;
    /** BatteryManager.EXTRA_STATUS, e.g. 2 charging, 5 full. */
    public static int status;
    /** Voltage in mV. */
    public static int batteryVoltage;
    /** Temperature in °C. */
    public static float temperature;
    /** Design capacity in mAh. */
    public static double batteryCapacity;
    public static boolean isFull;
    /** Set after an optimize, and at start when the last one was less than five minutes ago. */
    public static boolean isOptimizedRecently;
    /** Battery health, BatteryManager.BATTERY_HEALTH_*. */
    public static int deviceStatus;
    /** Theme colour (ARGB) for icons. */
    public static int accentColor = 0xFF00BCD4;
    /** Background drawable of a reached charging step. */
    public static int chargeProgressDrawable = R.drawable.icon_shape_progress_fast_charge_inside;

    // Day buckets of the battery history.
    public static final int TAG_TODAY = 0;
    /**
     * The day tags count days back from today, the same offsets BatteryHistoryDates uses for its
     * keys: 0 today, 1 yesterday, 2 the day before.
     */
    public static final int TAG_YESTERDAY = 1;
    public static final int TAG_BEFORE_YESTERDAY = 2;

    // Kinds of history records. A dashed record is drawn as a dashed segment to the next one
    // (the day's start at 0 %), a point record carries a marker (the first reading).
    public static final int HISTORY_TYPE_HOURLY = 10;
    /**
     * History kinds start at 10, so they never collide with the day tags 0 to 2.
     */
    public static final int TAG_DASHED = 11;
    public static final int TAG_POINT = 12;
    /** The latest reading, rewritten in place on each update. */
    public static final int HISTORY_BATTERY_INFO_ONLY = 13;

    /** Line colour (ARGB) of the history charts. */
    public static final int CHART_COLOR = 0xFF00BCD4;
    /** Fill drawable under the history chart lines. */
    public static final int CHART_FILL = R.drawable.bg_chart_fill;
}
