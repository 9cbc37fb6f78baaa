/*
 * Reads text files under /proc and /sys through readFile and parses them into display strings or
 * numbers. Files that cannot be read or parsed give "N/A", 0 or null rather than an exception. CPU
 * usage is the one reading with state: lastTotal and lastIdle hold the previous /proc/stat sample,
 * so each getCpuUsage call measures the interval since the call before it.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts and readings from /proc and /sys: model, cores, clocks, usage and temperature.
 */
public class CpuMonitor {
    /**
     * lastTotal starts at -1 to mark that no sample has been taken yet.
     */
    private static long lastTotal = -1, lastIdle;

    /** The file's text, trimmed; "" when it is missing or unreadable. */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        } catch (IOException e) {
            // A missing file also lands here, and finally still closes the reader.
            return "";
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return sb.toString().trim();
    }

    private static String cpuInfoValue(String cpuInfo, String key) {
        for (String line : cpuInfo.split("\n")) {
            int colon = line.indexOf(':');
            // Keys match case-insensitively and the first matching line wins. Because colon must
            // be above 0, a line that starts with a colon is skipped.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) return line.substring(colon + 1).trim();
        }
        return "";
    }

    /** The processor name from /proc/cpuinfo in at least two words, or "N/A". */
    public static StringBuilder getCpuModel() {
        String cpuInfo = readFile("/proc/cpuinfo");
        String model = cpuInfoValue(cpuInfo, "Hardware");
        if (model.length() == 0) model = cpuInfoValue(cpuInfo, "model name");
        if (model.length() == 0) model = cpuInfoValue(cpuInfo, "Processor");
        if (model.length() == 0) return new StringBuilder("N/A");
        StringBuilder sb = new StringBuilder(model.replaceAll("\\s+", " "));
        // A one-word model gets Build.HARDWARE appended, so the result has at least two words.
        if (sb.indexOf(" ") < 0) sb.append(' ').append(Build.HARDWARE);
        return sb;
    }

    /** Number of CPU cores (cpu0, cpu1, ... under /sys/devices/system/cpu). */
    public static int getCoreCount() {
        File[] cores = new File("/sys/devices/system/cpu").listFiles();
        int count = 0;
        if (cores != null) {
            for (File core : cores) {
                // The pattern keeps cpu0, cpu1 and so on but drops siblings such as cpufreq and
                // cpuidle. If none are found, the runtime's processor count is used.
                if (core.getName().matches("cpu[0-9]+")) count++;
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    private static String freqMhz(String path) {
        String khz = readFile(path);
        try {
            // sysfs gives kHz, so 2208000 becomes "2208". The "" returned for a missing file fails
            // to parse and gives null.
            return (Long.parseLong(khz) / 1000) + "";
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Lowest to highest clock of cpu0, e.g. "300 - 2208 MHz", or "N/A". */
    public static String getClockRange() {
        String min = freqMhz("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        String max = freqMhz("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return min == null || max == null ? "N/A" : min + " - " + max + " MHz";
    }

    /** Current clock of the core, e.g. "1804 MHz", or "N/A" when offline or unknown. */
    public static String getCpuClock(int core) {
        String mhz = freqMhz("/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq");
        return mhz == null ? "N/A" : mhz + " MHz";
    }

    /**
     * CPU use in percent since the previous call (the first call measures over 200 ms), from the
     * "cpu" line of /proc/stat; 0 when it cannot be read.
     */
    public static synchronized float getCpuUsage() {
        long[] sample = readCpuTimes();
        if (sample == null) return 0;
        if (lastTotal < 0) {
            lastTotal = sample[0];
            lastIdle = sample[1];
            try {
                // On the first call only, the caller's thread blocks for 200 ms to take a second
                // sample. An interrupt returns 0 with the baseline already stored.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return 0;
            }
            sample = readCpuTimes();
            if (sample == null) return 0;
        }
        long total = sample[0] - lastTotal, idle = sample[1] - lastIdle;
        lastTotal = sample[0];
        lastIdle = sample[1];
        // Returns the busy share of the interval, e.g. 1000 jiffies in total with 750 idle gives
        // 250 × 100 / 1000 = 25.
        return total <= 0 ? 0 : (total - idle) * 100f / total;
    }

    /** {total, idle} jiffies of all CPUs, or null. */
    private static long[] readCpuTimes() {
        String stat = readFile("/proc/stat");
        if (!stat.startsWith("cpu ")) return null;
        // Only the first line, the aggregate "cpu" row, is used. fields[0] is the label, so the
        // sum starts at index 1.
        String[] fields = stat.split("\n")[0].trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) total += Long.parseLong(fields[i]);
        // Idle counts both the idle and iowait columns (fields 4 and 5) as not busy.
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        return new long[]{total, idle};
    }

    /**
     * CPU temperature in tenths of °C from the first readable thermal zone (sysfs gives whole,
     * tenth or thousandth degrees); 0 when none can be read.
     */
    public static int getCpuTemperature() {
        for (int zone = 0; zone < 10; zone++) {
            String text = readFile("/sys/class/thermal/thermal_zone" + zone + "/temp");
            try {
                long value = Long.parseLong(text);
                if (value <= 0) continue;
                // Values of 1000 and up are read as thousandths (45000 gives 450), 200 to 999 as
                // tenths (450 stays 450), and below 200 as whole degrees (45 gives 450).
                if (value >= 1000) return (int) (value / 100);
                if (value >= 200) return (int) value;
                return (int) (value * 10);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }
}
