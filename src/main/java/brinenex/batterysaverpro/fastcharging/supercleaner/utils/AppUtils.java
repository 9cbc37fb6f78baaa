/*
 * Static helpers used from screens, services and receivers: package lookups through
 * PackageManager, RAM figures, permission checks that open the matching system settings screen
 * when access is missing, battery and network facts, and small file and format utilities. They
 * keep no state between calls, and each one queries the platform anew. Lookups that can fail
 * return a fallback (null, the package name, 0, false or "") instead of throwing, so callers must
 * test for those values.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedAppStore;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords;

/**
 * Static helpers shared by the screens, the service and the receivers.
 */
public class AppUtils {
    /**
     * Bytes per megabyte (1024 × 1024), the divisor for the byte counts that ActivityManager
     * reports.
     */
    private static final long MB = 1048576L;

    /** Orders battery history records by their time of day, earliest first. */
    public static class TimeComparator implements Comparator<BatteryUsageRecords.BatteryHistory> {
        @Override
        public int compare(BatteryUsageRecords.BatteryHistory a, BatteryUsageRecords.BatteryHistory b) {
            // Float.compare keeps the order correct without casting a float difference to int,
            // e.g. 9.5 sorts before 14.25.
            return Float.compare(a.time, b.time);
        }
    }

    /**
     * A missing package makes getPackageInfo throw, and the catch turns that into false. Any other
     * exception also gives false.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the apps-lock list should file the package with the important system apps. */
    public static boolean isSystemPackage(String packageName) {
        // The dotted prefixes leave out names such as "com.androidx.foo" but match
        // "com.google.android.gms" and the bare "android" package. Null is never a system package.
        return packageName != null && (packageName.equals("android") || packageName.startsWith("com.android.")
                || packageName.startsWith("com.google.android."));
    }

    /**
     * Matches on the fully qualified class name. The platform may list only the caller's own
     * services, so the answer holds for this app's services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())) return true;
            }
        }
        return false;
    }

    /** The package's launcher icon, or null when it is not installed. */
    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The package's logo (its second, wide icon), or null when it has none or is not installed. */
    public static Drawable getAppLogo(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationLogo(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The package's label, or the package name when it cannot be read. */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure, such as an uninstalled package, returns the package name itself, so
            // callers always get a non-null string to show.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    /** Total RAM in MB, from MemTotal in /proc/meminfo. */
    public static long getTotalMemoryMb() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit and converts kB to MB, e.g. "MemTotal: 3809348 kB"
                    // gives 3809348 / 1024 = 3720. A file without a MemTotal line gives 0.
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Available RAM in MB. */
    public static long getFreeRamMb(Context context) {
        return getMemoryInfo(context).availMem / MB;
    }

    /** Used RAM as a whole percentage of the total. */
    public static int getMemoryUsagePercent(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        if (info.totalMem <= 0) return 0;
        // Multiplies before dividing so integer math keeps precision, e.g. 4000 MB total with 1000
        // MB available gives 3000 × 100 / 4000 = 75. The guard above stops a zero total from
        // dividing by zero.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** Whether the app may change system settings (WRITE_SETTINGS). */
    public static boolean canWriteSettings(Context context) {
        // Below API 23 the permission is granted at install, so the check short-circuits before
        // Settings.System.canWrite, which does not exist there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Returns true when the app may change system settings. Otherwise opens the system screen
     * where the user grants it and returns false.
     */
    public static boolean ensurePermission(Activity activity) {
        if (canWriteSettings(activity)) return true;
        try {
            // The package URI opens this app's own page. If the device has no such screen, the
            // exception is only logged and the method still returns false.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the ringer mode may be changed. From API 23, silencing needs Do Not Disturb
     * access; without it the access screen is opened and false is returned.
     */
    public static boolean canChangeRingerMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.isNotificationPolicyAccessGranted()) return true;
        try {
            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Whether usage access (app usage stats, also needed for per-app cache sizes) is granted. */
    public static boolean hasUsagePermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both read as not granted.
            // A missing AppOpsManager also ends in the catch and gives false.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as offline. A network that is
        // still connecting also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A rating prompt is due once the app has been installed for two days and the store can be
     * reached.
     */
    public static boolean shouldPromptRating(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // 2 × 24 × 3,600,000 = 172,800,000 ms, which is two days. The network is checked only
            // after the install age passes.
            return System.currentTimeMillis() - installed >= 2 * 24 * 3600000L && isNetworkAvailable(context);
        } catch (Exception e) {
            return false;
        }
    }

    /** The battery health (BatteryManager.BATTERY_HEALTH_*) from the last battery broadcast. */
    public static int getDeviceStatus(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // broadcast without registering anything, so nothing needs unregistering.
        Intent battery = context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? BatteryManager.BATTERY_HEALTH_UNKNOWN
                : battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
    }

    /** Design capacity in mAh from the platform power profile, or 0 when it cannot be read. */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is a hidden platform class reached by reflection. Any failure,
            // including the platform blocking the call, lands in the Throwable catch and gives 0.
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            return (Double) profileClass.getMethod("getAveragePower", String.class).invoke(profile, "battery.capacity");
        } catch (Throwable e) {
            return 0;
        }
    }

    /** Formats a duration in ms as hours, minutes and seconds, e.g. 3723000 gives "01:02:03". */
    public static String formatDuration(long millis) {
        // Negative input clamps to 0 and the milliseconds are dropped, e.g. 1999 gives "00:00:01".
        // Hours are not capped at 24, so 90000000 gives "25:00:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteDir(File dir) {
        // Children are removed depth-first because a non-empty directory cannot be deleted. The
        // first child that fails stops the walk and returns false, leaving the rest in place. A
        // plain file goes straight to delete, and null returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteDir(new File(dir, child))) return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static Intent getHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The lock pattern's node numbers written in order, e.g. {0, 4, 8} gives "048". */
    public static String patternToString(int[] pattern) {
        if (pattern == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int node : pattern) sb.append(node);
        return sb.toString();
    }

    public static String getDataDirPath(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void writeFile(String path, String text) throws IOException {
        // FileWriter replaces any existing content. Because close runs in finally, the writer is
        // released even when write throws, and the exception still reaches the caller.
        FileWriter writer = new FileWriter(path);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /** Reads a text file; a relative path is taken under the app's data dir. "" when unreadable. */
    public static String readFile(Context context, String path) {
        File file = new File(path);
        // A relative path is rebased on the data dir, e.g. "a.txt" becomes dataDir/a.txt. An
        // absolute path is used as it is.
        if (!file.isAbsolute()) file = new File(getDataDirPath(context), path);
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
        // On a read error the text read so far is returned, which is "" when the file could not be
        // opened.
        return sb.toString();
    }

    /** The installed apps that the apps-lock store marks as locked. */
    public static List<LockedApp> getLockedApps(Context context) {
        // Queries the store once for each installed app, so locked packages that are no longer
        // installed never appear. Labels fall back to the package name through getAppName.
        LockedAppStore store = new LockedAppStore(context);
        List<LockedApp> apps = new ArrayList<LockedApp>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (store.isLocked(info.packageName)) {
                apps.add(new LockedApp(getAppName(context, info.packageName), info.packageName, true));
            }
        }
        return apps;
    }
}
