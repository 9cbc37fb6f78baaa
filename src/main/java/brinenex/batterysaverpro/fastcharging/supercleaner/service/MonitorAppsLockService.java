package brinenex.batterysaverpro.fastcharging.supercleaner.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor.AppLockMonitor;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor.ForegroundAppListener;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Runs in the background while the app lock setting is on, polling every 50 ms on a Timer thread
 * for the package in the foreground and passing it to an AppLockMonitor. On Android 5.1 and later
 * the package comes from UsageStatsManager; on older releases it comes from the running process or
 * task list and is checked through PackageManager. Both onCreate and onBind read the
 * app_locker_service preference (true when unset) before starting polling, and both reload the
 * locked app list from AppUtils. Clients in the same process reach the instance through
 * LocalBinder, and onDestroy stops the polling.
 */
public class MonitorAppsLockService extends Service {
    private final IBinder binder = new LocalBinder();
    private TimerTask monitorTask;
    private Timer timer;
    private AppLockMonitor monitor;
    /**
     * While true, AppUsageTask still polls but makes no callback.
     */
    private boolean suspended = false;

    /**
     * Filled by loadLockedApps; each call replaces it with a new list.
     */
    List<LockedApp> lockedApps;

    public void loadLockedApps() {
        lockedApps = new ArrayList<>();
        lockedApps.addAll(AppUtils.getLockedApps(this));
    }

    /**
     * Cancels the previous task, its timer thread and its monitor's receiver first, so calling this
     * from both onCreate and onBind leaves a single polling task running.
     */
    public void startMonitor() {
        stopMonitor();
        monitor = new AppLockMonitor(this);
        monitorTask = new AppUsageTask(monitor);
        timer = new Timer();
        // No initial delay, then a new run every 50 ms measured from the scheduled start times, on
        // the timer's own thread.
        timer.scheduleAtFixedRate(monitorTask, 0, 50);
    }

    public void stopMonitor() {
        if (monitorTask != null)
            monitorTask.cancel();
        if (timer != null)
            timer.cancel();
        // Stopping and dropping the monitor means each startMonitor builds a fresh AppLockMonitor.
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ActivityAppsLock","onBind KEY_APP_LOCKER_SERVICE = " + getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE).getBoolean("app_locker_service", true));
        // Same preference file, key and default as onCreate, so binding restarts polling only when
        // the lock is enabled.
        if (getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE).getBoolean("app_locker_service", true))
            startMonitor();
        loadLockedApps();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 8.0 the service posts a minimum-importance notification channel and runs in
        // the foreground with a lock icon notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("AppLock", "App Lock", NotificationManager.IMPORTANCE_MIN));
            startForeground(1101, new Notification.Builder(this, "AppLock").setSmallIcon(R.drawable.ic_lock).build());
        }
        if(getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE).getBoolean("app_locker_service",true))
            startMonitor();
        loadLockedApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMonitor();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its preference check again.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public MonitorAppsLockService getService() {
            return MonitorAppsLockService.this;
        }
    }

    /**
     * Runs on the Timer thread rather than the main thread and reports through the
     * ForegroundAppListener it was given.
     */
    private class AppUsageTask extends TimerTask {
        private ForegroundAppListener callback;
        public AppUsageTask(ForegroundAppListener callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Every exception is swallowed so that one failed poll does not end the Timer thread,
            // which would stop all later runs.
            try {
                String currentPackage = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Package most recently used within the last 10 seconds
                    UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                    final long timeEnd = System.currentTimeMillis();
                    long timeBegin = timeEnd - 10000L;
                    List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeBegin, timeEnd);
                    if (statsList != null) {
                        // Keyed by last-used time so that lastKey is the most recent; two stats
                        // with the same time keep the one put last.
                        SortedMap<Long, UsageStats> statsByLastUsed = new TreeMap();
                        for (UsageStats usageStats : statsList) {
                            statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!statsByLastUsed.isEmpty()) {
                            currentPackage = statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
                        }
                    }
                    if ((this.callback != null) && (currentPackage != null) && (!suspended)) {
                        this.callback.onForegroundApp(currentPackage);
                    }
                } else {
                    ActivityManager manager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                    PackageManager pm = getBaseContext().getPackageManager();
                    // On Android 5.0 (API 21) the first running process is taken as the foreground
                    // package only if its importance is foreground.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
                        if (runningAppProcesses.size() >=0 ) {
                            ActivityManager.RunningAppProcessInfo currentProcess = runningAppProcesses.get(0);
                            if(currentProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                currentPackage = currentProcess.processName;
                            }
                        }
                    } else {
                        // Before Android 5.0, the top activity of the single most recent task
                        // gives the package.
                        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
                        if (taskInfo.size() > 0)
                            currentPackage = taskInfo.get(0).topActivity.getPackageName();
                    }

                    // A process name that is not an installed package throws
                    // NameNotFoundException, which leaves pkg null and so skips the callback.
                    PackageInfo pkg = null;
                    if (currentPackage != null) {
                        try {
                            pkg = pm.getPackageInfo(currentPackage, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            System.out.println("Exception in run method " + e);
                            e.printStackTrace();
                        }
                    }
                    if ((this.callback != null) && (pkg != null) && (pkg.packageName != null) && (!suspended)) {
                        this.callback.onForegroundApp(pkg.packageName);
                    }
                }
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
    }
}
