/*
 * Sorts AppInfo entries by memory size, biggest first.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import java.util.Comparator;

import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

/**
 * Orders apps by memory use, largest first.
 */
public class ProcessComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // The arguments are swapped to give descending order, and Integer.compare avoids the
        // overflow that subtracting two sizes could give.
        return Integer.compare(b.getMemorySize(), a.getMemorySize());
    }
}
