/*
 * Turns raw numbers and byte counts into short display strings.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import java.text.DecimalFormat;

/**
 * Number formatting for sizes.
 */
public class SizeFormatter {

    /** The number with at most two decimals, e.g. 1536.5 gives "1536.5"; the caller adds the unit. */
    public static String format(double value) {
        // A new DecimalFormat on each call keeps no shared state; it uses the default locale, so
        // the separator may be a comma.
        return new DecimalFormat("0.##").format(value);
    }

    /** A size in bytes with its unit, e.g. 1572864 gives "1.5 MB". */
    public static String formatSize(double bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides until the value is under 1024 or the unit is TB: 5000 gives "4.88 KB", and
        // values below 1024, negatives included, stay in B.
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return format(bytes) + " " + units[unit];
    }
}
