/*
 * Runs quick actions from the home-screen widget and the notification toolbar, chosen by the
 * broadcast's action string. A widget boost first records free RAM and kills other packages'
 * background processes. It then starts an AsyncTask that animates the RAM gauge down to zero and
 * back up to current usage, and ends with a toast showing the memory gained. Static fields carry
 * the gauge value, the running flag, the open camera and the starting RAM figure across receiver
 * instances. Timeout and flashlight changes send an update broadcast so the toolbar notification
 * can redraw.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;
import brinenex.batterysaverpro.fastcharging.supercleaner.widget.WidgetRAMBoostProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles widget and notification toolbar actions: RAM boost, widget refresh, screen timeout
 * cycling, flashlight toggle and screen lock.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Layout for the RAM gauge. It is rebuilt on each refresh or boost and then changed by
     * BoostTask from its worker thread.
     */
    private RemoteViews widgetViews;
    private Context context;
    /**
     * Gauge value in percent, static so it survives between broadcasts. A refresh overwrites it
     * with current usage, and the boost animation counts it down and back up.
     */
    private static int boostPercent = 64;
    /**
     * Usage read after the count-down. The count-up stops at this value.
     */
    private static int targetPercent = 0;
    /**
     * Static, so a boost started by one broadcast still blocks refreshes and boosts that reach
     * later receiver instances.
     */
    private static boolean boostRunning = false;
    /**
     * Replaced when null or finished, because an AsyncTask can be executed only once.
     */
    private BoostTask boostTask;
    /**
     * Static, so a later toggle finds the camera opened by an earlier one and can switch it off.
     * Null means no camera is held.
     */
    private static Camera flashCamera ;
    private Camera.Parameters cameraParams ;
    /**
     * Free RAM in MB before the kill. It is compared with a reading taken after the animation to
     * report the gain.
     */
    private static int ramBefore;


    private void cycleScreenTimeout(Context context) {
        // From Android 6.0, writing system settings needs the user's grant. Without it, the app's
        // grant page opens and the timeout is not changed on this tap.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // ask the user for permission to modify system settings
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // set uri so it knows which app settings to open
            Uri uri = Uri.parse("package:" + this.context.getPackageName());
            intent.setData(uri);
            // started from a receiver, so a new task is needed
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);

            // Closes open system dialogs such as the expanded notification shade, so the settings
            // page can be seen.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.context.sendBroadcast(it);

        } else {
            int currentTimeout = BatterySaverController.getScreenTimeout(this.context);
            // Steps 15 s → 30 s → 1 m → 2 m → 5 m → 10 m and back to 15 s. A value off this cycle,
            // such as 1800000, also resets to 15 s. Example: 60000 becomes 120000.
            switch (currentTimeout) {
                case 15000:
                    BatterySaverController.setScreenTimeout(this.context, 30000);
                    break;
                case 30000:
                    BatterySaverController.setScreenTimeout(this.context, 60000);
                    break;
                case 60000:
                    BatterySaverController.setScreenTimeout(this.context, 120000);
                    break;
                case 120000:
                    BatterySaverController.setScreenTimeout(this.context, 300000);
                    break;
                case 300000:
                    BatterySaverController.setScreenTimeout(this.context, 600000);
                    break;
                case 600000:
                    BatterySaverController.setScreenTimeout(this.context, 15000);
                    break;
                default:
                    BatterySaverController.setScreenTimeout(this.context, 15000);
                    break;
            }
        }
        // Sent in both branches so the toolbar notification redraws.
        Intent i = new Intent();
        i.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
        context.sendBroadcast(i);
    }

    private void toggleFlashlight(Context context) {
        // Does nothing on devices without a flash.
        if (AppUtils.hasFlash(context)) {
            try {
                // Opens the camera only when none is held. If opening fails, the error is printed,
                // flashCamera stays null, and nothing is toggled or broadcast.
                if (flashCamera == null) {
                    try {
                        flashCamera = Camera.open();
                        cameraParams = flashCamera.getParameters();
                    } catch (RuntimeException exception) {
                        exception.printStackTrace();
                    }
                }
                if (flashCamera != null) {
                    cameraParams = flashCamera.getParameters();
                    // Any mode other than torch counts as off, so the first toggle turns the light
                    // on.
                    if (!cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashCamera.setParameters(cameraParams);
                        flashCamera.startPreview();
                        // Tells the toolbar notification the light is now on.
                        Intent i = new Intent();
                        i.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", true);
                        context.sendBroadcast(i);
                    } else {
                        // Turning off also releases the camera and clears the static reference, so
                        // the next toggle opens it again.
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashCamera.setParameters(cameraParams);
                        flashCamera.stopPreview();
                        flashCamera.release();
                        flashCamera = null;
                        cameraParams = null;
                        Intent i = new Intent();
                        i.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", false);
                        context.sendBroadcast(i);
                    }
                }
            } catch (Exception exception) {
                // On any failure the camera is released and the notification is told the light is
                // off.
                exception.printStackTrace();
                flashCamera.release();
                flashCamera = null;
                cameraParams = null;
                Intent i = new Intent();
                i.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                i.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", false);
                context.sendBroadcast(i);
            }
        }
    }

    /**
     * Locks the screen through the device admin; while it is not active, opens the system screen
     * that asks the user to activate it.
     */
    private void lockScreen(Context context) {
        ComponentName admin = new ComponentName(context, BatteryDeviceAdminReceiver.class);
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager.isAdminActive(admin)) {
            policyManager.lockNow();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void updateWidget(Context context) {
        // Skipped while a boost runs, so a refresh does not overwrite the animated gauge.
        if (!boostRunning) {
            widgetViews = null;
            widgetViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_ram_boots);
            // Also resets the static gauge value that the next boost animation counts down from.
            boostPercent = AppUtils.getMemoryUsagePercent(this.context);
            widgetViews.setProgressBar(R.id.progress_widget_boost, 100, boostPercent, false);
            widgetViews.setTextViewText(R.id.tv_widget_ram_percentage, boostPercent + "%");
            // The new RemoteViews carries only the actions added to it here, so the boost button's
            // click intent is added again.
            widgetViews.setOnClickPendingIntent(R.id.btn_widget_boost,
                    WidgetRAMBoostProvider.getBoostPendingIntent(context));
            WidgetRAMBoostProvider.updateWidgetViews(context.getApplicationContext(), widgetViews);
        }
    }

    private void startBoostFromWidget(Context context) {
        if (!boostRunning) {
            widgetViews = null;
            widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
            // Read before the kill. showBoostResult subtracts this value from a later reading.
            ramBefore = (int) AppUtils.getFreeRamMb(this.context);
            // Runs synchronously, before the animation task is started.
            killBackgroundApps();
            if (boostTask == null || boostTask.getStatus() == AsyncTask.Status.FINISHED) {
                boostTask = new BoostTask();
            }
            // A new task is PENDING and runs. A task still RUNNING is left alone, so a second tap
            // does not start a second animation.
            if (boostTask.getStatus() == AsyncTask.Status.FINISHED || boostTask.getStatus() == AsyncTask.Status.PENDING) {
                boostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            widgetViews.setOnClickPendingIntent(R.id.btn_widget_boost,
                    WidgetRAMBoostProvider.getBoostPendingIntent(context));
            WidgetRAMBoostProvider.updateWidgetViews(context.getApplicationContext(), widgetViews);
        }

    }

    public void killBackgroundApps() {
        // Any exception is swallowed, so the boost and its animation go ahead even if killing
        // fails.
        try {
            // Above Lollipop, running services are grouped by package and one process per package
            // is killed. Older versions walk the running app processes directly.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> serviceHashMap = new Hashtable<>();
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
                for (int w = 0; w < serviceList.size(); w++) {
                    // Groups the services by package so each package is handled only once.
                    String serviceName = serviceList.get(w).service
                            .getPackageName();
                    if (serviceHashMap.get(serviceName) == null) {
                        List<ActivityManager.RunningServiceInfo> item = new ArrayList<>();
                        item.add(serviceList.get(w));
                        serviceHashMap.put(serviceName, item);
                    } else {
                        serviceHashMap.get(serviceName).add(serviceList.get(w));
                    }
                }

                for (String key : serviceHashMap.keySet()) {
                    List<ActivityManager.RunningServiceInfo> item = serviceHashMap.get(key);
                    // Takes the first service's process name up to ":", so "pkg:remote" maps to
                    // "pkg". The app's own package, read from a string resource, is skipped.
                    if (!item.get(0).process.split(":")[0].equalsIgnoreCase(context.getString(R.string.app_package))) {
                        am.killBackgroundProcesses(item.get(0).process.split(":")[0]);
                    }
                }
                serviceHashMap.clear();
            } else {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);


                for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if (!processInfo.processName.equalsIgnoreCase(context.getString(R.string.app_package))) {
                        am.killBackgroundProcesses(processInfo.processName);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    // Animates the widget gauge down to zero and back up to the current RAM usage
    public class BoostTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread while the task is started, and cleared in showBoostResult.
            // While true, it blocks widget refreshes and new boosts.
            boostRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An exception ends the animation early but is swallowed, so onPostExecute still
            // clears the running flag.
            try {
                // Counts the gauge down to 0, one percent per frame with 3 ms pauses. Starting
                // from 64, that is 64 frames and at least 192 ms of sleep.
                while (boostPercent > 0) {
                    boostPercent--;
                    widgetViews.setTextViewText(R.id.tv_widget_ram_percentage, boostPercent + "%");
                    widgetViews.setProgressBar(R.id.progress_widget_boost, 100, boostPercent, false);
                    WidgetRAMBoostProvider.updateWidgetViews(context.getApplicationContext(), widgetViews);
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Holds the gauge at 0 for 100 ms before usage is read again.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                targetPercent = AppUtils.getMemoryUsagePercent(context);
                // Counts back up to the new reading with 2 ms pauses; a reading of 50 gives 50
                // frames.
                while (boostPercent < targetPercent) {
                    boostPercent++;
                    widgetViews.setTextViewText(R.id.tv_widget_ram_percentage, boostPercent + "%");
                    widgetViews.setProgressBar(R.id.progress_widget_boost, 100, boostPercent, false);
                    WidgetRAMBoostProvider.updateWidgetViews(context.getApplicationContext(), widgetViews);
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void publishBoostProgress(Void... progress) {
        }

        /**
         * Reached through onPostExecute on the main thread, which is where the toast is shown.
         */
        protected void showBoostResult(Void result) {
            super.onPostExecute(result);
            // Clearing the flag lets refreshes and new boosts through again.
            boostRunning = false;
            int ramGained = (int) (AppUtils.getFreeRamMb(context) - ramBefore);
            // Example: 900 MB before and 1020 MB after gives 120 and the boosted message, while a
            // gain under 1 MB shows the other message. The displayed figure is read again, so it
            // can differ slightly from the checked one.
            if (ramGained < 1) {
                Toast.makeText(context, context.getString(R.string.pc_has_booted), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, String.format(context.getString(R.string.bd_boosted), "" + ((int) AppUtils.getFreeRamMb(context) - ramBefore)), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            showBoostResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            publishBoostProgress(values);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because killBackgroundApps and BoostTask read this field rather than a
        // parameter.
        this.context = context;

        // Actions other than these five are ignored.
        if (intent.getAction().equals("BATTERY_DOCTOR_WIDGET_BOOST")) {
            startBoostFromWidget(this.context);
        } else if (intent.getAction().equals("BATTERY_DOCTOR_UPDATE_WIDGET")) {
            updateWidget(this.context);
        } else if (intent.getAction().equals("BATTERY_DOCTOR_TIME_OUT")) {
            cycleScreenTimeout(context);
        } else if (intent.getAction().equals("BATTERY_DOCTOR_FLASHLIGHT")) {
            toggleFlashlight(context);
        } else if (intent.getAction().equals("BATTERY_DOCTOR_LOCK_SCREEN")) {
            lockScreen(context);
        }
    }
}
