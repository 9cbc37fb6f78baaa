package brinenex.batterysaverpro.fastcharging.supercleaner.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import brinenex.batterysaverpro.fastcharging.supercleaner.ActivityGreenBattery;
import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityFastCharging;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityMemoryBoost;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySmartLock;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityUnplugAlerts;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords.BatteryHistory;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.MyBroadcastReceiver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryHistoryDates;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.CpuMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class MyAppService extends Service {
    /**
     * Parameters object reused by turnFlashOn and turnFlashOff; it is re-read from the camera on
     * every call, so it never holds stale state between toggles.
     */
    private static Camera.Parameters cameraParameters;
    /**
     * Shared by the flash thread, the flash helpers and stopUnplugAlarm; the flash loop keeps
     * running only while this is non-null, so setting it to null is what ends blinking.
     */
    private static Camera camera;
    /**
     * Minimum gap of 600000 ms (ten minutes) between automatic kills while fast charge or the
     * saver runs; it is checked only when a battery broadcast arrives, so real gaps can be longer.
     */
    private static long refreshInterval = 10 * 60 * 1000;
    /**
     * Time of the last kill triggered by a running fast charge; compared against refreshInterval
     * in the receiver.
     */
    private static long lastFastChargeCheck = 0L;
    /**
     * Time of the last kill triggered by a running battery saver; kept apart from the fast-charge
     * timestamp so each feature has its own interval.
     */
    private static long lastSaverCheck = 0L;
    /**
     * unplug
     */
    private static boolean unplugAlertShown = false;
    /**
     * Cleared on screen off and set on ACTION_USER_PRESENT; checkUnplugAlert relaunches the alarm
     * screen only while this is true.
     */
    private static boolean userPresent = false;
    /**
     * Mirrors the flashlight state sent with toolbar update broadcasts; it only chooses which
     * flash icon the second toolbar style shows.
     */
    private static boolean flashOn = false;
    /**
     * Reference kept so stopUnplugAlarm can interrupt the flash thread out of its sleeps.
     */
    private static Thread flashThread = null;
    /**
     * Reference kept so stopUnplugAlarm can interrupt the vibration thread out of its sleep.
     */
    private static Thread vibrateThread = null;
    /**
     * Non-null while an alarm is active; onDestroy uses it to decide whether the alarm must be
     * stopped.
     */
    private static Thread volumeThread = null;
    /**
     * Loop condition of the vibration thread; stopUnplugAlarm clears it and then interrupts the
     * thread.
     */
    private static boolean vibrating = false;
    /**
     * Loop condition of the volume thread; it must be cleared before the join in stopUnplugAlarm,
     * or the join would wait forever.
     */
    private static boolean volumeLoopRunning = false;
    /**
     * Context last handed to showToolbarNotification; used there for the channel name and channel
     * creation.
     */
    Context appContext;
    private BatterySaverController screenHelper;
    private SharedPreferences prefs = null;
    /**
     * Editor opened on every updateBatteryHistory call; rotateBatteryHistory reads prefs, so it is
     * only valid after updateBatteryHistory has assigned it.
     */
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Last toolbar notification built; it is both the foreground notification and the one posted
     * under id 1000.
     */
    Notification notification;
    /**
     * kill background
     */
    private KillBackgroundTask killTask;
    /**
     * Package names exempt from killing; each kill run replaces it with the ignore list read from
     * the settings store.
     */
    public ArrayList<String> runningWhitelist = new ArrayList<String>();
    /**
     * unplug
     */
    private AudioManager audioManager;
    /**
     * One player shared by the unplug alarm and the full-charge chime, so starting either one
     * stops and releases whatever the other was playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Music-stream volume captured when the alarm starts; stopUnplugAlarm restores it after the
     * volume thread has ended.
     */
    private int savedVolume = 0;
    /**
     * Fields of the stored unplug setting split at "_"; the index fields below pick the volume
     * percent, vibrate flag, flash flag and duration.
     */
    private String[] unplugSettings;
    /**
     * Index of the volume percentage, an integer from 0 to 100 scaled against the stream maximum.
     */
    private int volumeIndex = 1;
    /**
     * Index of the vibrate switch; only the exact text "ON" enables vibration.
     */
    private int vibrateIndex = 2;
    /**
     * Index of the flash switch; only the exact text "ON" starts the flash thread.
     */
    private int flashIndex = 3;
    /**
     * Index of the duration value that startUnplugAlarm multiplies by 20 to get flashIntervalMs.
     */
    private int durationIndex = 4;
    /**
     * Length in milliseconds of each on or off step of the flash pattern; the pause between bursts
     * is 15 times this.
     */
    private int flashIntervalMs = 100;
    /**
     * Plug value from the previous broadcast; checkUnplugAlert compares it with the current value
     * to catch the change from plugged to unplugged.
     */
    private int lastPlugState = 0;
    /**
     * Settings and history store opened in onCreate and closed in onDestroy; the receiver,
     * notification builders and history code all read it.
     */
    private PowerDoctorDbHelper settings;
    /**
     * Toolbar icon ids kept in fields, so a later build reuses them when none of the branches
     * runs.
     */
    private int tempIconRes, batteryIconRes;
    /**
     * Estimated time in milliseconds; when the plug value matches no case in the switch, the
     * previous estimate is shown again.
     */
    private long timeLeftMs;
    private String timeLeftLabel, hoursText, minutesText;
    /**
     * One receiver serves every registered action; battery changes do the heavy work, the other
     * actions only flip state, and checkUnplugAlert runs after all of them.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Ignores deliveries that arrive without a context, without an intent, or after the
            // application context is gone.
            if (context == null || intent == null || getApplicationContext() == null) {
                return;
            }
            // Get data
            try {
                // The action is compared with equals, so an intent without an action throws here
                // and is absorbed by the catch at the end.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // BatteryConstants is shared state: these writes must come before the helpers
                    // below, which all read the new values.
                    BatteryConstants.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    BatteryConstants.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // The extra is in tenths of a degree Celsius, so a value of 315 becomes 31.5.
                    BatteryConstants.temperature = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10.0f;
                    BatteryConstants.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    // Toolbar notification
                    if (settings.getStaticBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR")) {
                        showToolbarNotification(getApplicationContext());
                    } else {
                        // On Android O and later the service keeps a foreground notification even
                        // when the toolbar is turned off, using a bare notification with id 1100
                        // on the "GreenBattery" channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Notification notification = new Notification.Builder(getApplicationContext(), "GreenBattery").build();
                            startForeground(1100, notification);
                        }
                    }

                    // update widget
                    updateWidget();
                    // Called on every battery change; it writes hourly rows only when the hour or
                    // the day has moved on.
                    updateBatteryHistory(context, BatteryConstants.level, BatteryConstants.plugged, BatteryConstants.status);
                    // Fast charge
                    if (BatteryConstants.plugged != 0 && !settings.getStaticBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING") && 100 > BatteryConstants.level) {
                        // The fast-charge screen is opened only when no task of this app is
                        // running; otherwise the notification is shown once, and the NOTIFY_SHOW
                        // flag blocks repeats.
                        if (!checkRunningPowerDoctor() && settings.getStaticBoolean("COLUMN_ENABLE_FAST_CHARGE")) {
                            settings.setStaticBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING", true);
                            startFastChargeActivity();
                        } else {
                            if (!checkRunningPowerDoctor() && !settings.getStaticBoolean("COLUMN_FAST_CHARGE_NOTIFY_SHOW")) {
                                settings.setStaticBoolean("COLUMN_FAST_CHARGE_NOTIFY_SHOW", true);
                                showNotification(1091, R.drawable.fast_charge_notify
                                        , R.drawable.shape_bg_notify_fast_charge, R.drawable.fast_charge_notify, getString(R.string.du_fast_charge)
                                        , getString(R.string.new_charge_faster_now_content), 1);
                            }
                        }
                    } else {
                        // Unplugging clears both fast-charge flags and the notification, so the
                        // next plug-in can trigger again.
                        if (BatteryConstants.plugged == 0) {
                            cancelNotification(1091);
                            settings.setStaticBoolean("COLUMN_FAST_CHARGE_NOTIFY_SHOW", false);
                            settings.setStaticBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING", false);
                        }
                    }

                    // While fast charge is marked as running, background apps are killed again at
                    // most once per refreshInterval.
                    if (settings.getStaticBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING") && System.currentTimeMillis() - lastFastChargeCheck > refreshInterval) {
                        lastFastChargeCheck = System.currentTimeMillis();
                        killBackgroundApps();
                    }
                    // Battery saver
                    if (BatteryConstants.plugged == 0 && BatteryConstants.level <= settings.getStaticFloat("COLUMN_BATTERY_SAVER_LEVEL") && !settings.getStaticBoolean("COLUMN_BATTERY_SAVER_RUNNING") && settings.getStaticBoolean("COLUMN_ENABLE_BATTERY_SAVER")) {
                        if (!checkRunningPowerDoctor()) {
                            settings.setStaticBoolean("COLUMN_BATTERY_SAVER_RUNNING", true);
                            onRunBatterySaver();
                        }
                    } else if (BatteryConstants.plugged == 0 && !checkRunningPowerDoctor() && !settings.getStaticBoolean("COLUMN_BATTERY_SAVER_NOTIFY_SHOW") && 30 >= BatteryConstants.level) {
                        settings.setStaticBoolean("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", true);
                        showNotification(1092, R.drawable.icon_notify_battery_low
                                , R.drawable.shape_bg_notify_battery_low, R.drawable.icon_notify_low, getString(R.string.bd_save_your_battery_now)
                                , getString(R.string.new_save_your_battery_now_content), 2);
                    } else {
                        // Plugging in clears the saver flags and the low-battery notification,
                        // arming both for the next discharge.
                        if (BatteryConstants.plugged != 0) {
                            cancelNotification(1092);
                            settings.setStaticBoolean("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", false);
                            settings.setStaticBoolean("COLUMN_BATTERY_SAVER_RUNNING", false);
                        }

                    }

                    // The running saver re-kills background apps on the same ten-minute throttle
                    // as fast charge, with its own timestamp.
                    if (settings.getStaticBoolean("COLUMN_BATTERY_SAVER_RUNNING") && System.currentTimeMillis() - lastSaverCheck > refreshInterval) {
                        lastSaverCheck = System.currentTimeMillis();
                        killBackgroundApps();
                    }
                    // Full battery
                    if (BatteryConstants.status == BatteryManager.BATTERY_STATUS_FULL && !settings.getStaticBoolean("COLUMN_BATTERY_FULL_NOTIFY_SHOW")) {
                        settings.setStaticBoolean("COLUMN_BATTERY_FULL_NOTIFY_SHOW", true);
                        showNotification(1093, R.drawable.icon_notify_full
                                , R.drawable.shape_bg_notify_fast_charge, R.drawable.icon_notify_full, getString(R.string.du_charging_complete)
                                , getString(R.string.du_charging_end), 3);
                        if (settings.getStaticBoolean("COLUMN_BATTERY_FULL_REMIND")) {
                            playFullChargeSound();
                        }
                    }
                    // Dropping below 100 or unplugging clears the full notice and re-arms it.
                    if (BatteryConstants.level < 100 || BatteryConstants.plugged == 0) {
                        cancelNotification(1093);
                        settings.setStaticBoolean("COLUMN_BATTERY_FULL_NOTIFY_SHOW", false);
                    }
                    // Memory usage
                    if (AppUtils.getMemoryUsagePercent(context) >= 80 && !settings.getStaticBoolean("COLUMN_MEMORY_HIGH_NOTIFY_SHOW")) {
                        settings.setStaticBoolean("COLUMN_MEMORY_HIGH_NOTIFY_SHOW", true);
                        showNotification(1094, R.drawable.ic_speed
                                , R.drawable.shape_bg_notify_battery_low, R.drawable.ic_speed, getString(R.string.new_memory_usage_high)
                                , getString(R.string.new_memory_usage_high_content), 4);
                    } else if (AppUtils.getMemoryUsagePercent(context) <= 75) {
                        cancelNotification(1094);
                        settings.setStaticBoolean("COLUMN_MEMORY_HIGH_NOTIFY_SHOW", false);
                    }
                    // The CPU reading is divided by ten; a reading under 10 degrees, or one with
                    // the same whole degree as the battery, is replaced by battery temperature
                    // plus 8.6, so a battery at 31.5 gives 40.1.
                    float cpuTemp = (float) CpuMonitor.getCpuTemperature() / 10.0f;
                    if (cpuTemp < 10f || (int) cpuTemp == (int) BatteryConstants.temperature) {
                        cpuTemp = BatteryConstants.temperature + 8.6f;
                    }
                    // Show at 60 degrees or more and clear at 55 or less, the same hysteresis
                    // pattern as the memory alert.
                    if (cpuTemp >= 60 && !settings.getStaticBoolean("COLUMN_CPU_HIGH_NOTIFY_SHOW")) {
                        settings.setStaticBoolean("COLUMN_CPU_HIGH_NOTIFY_SHOW", true);
                        showNotification(1095, R.drawable.icon_notify_temp_high
                                , R.drawable.shape_bg_notify_battery_low, R.drawable.icon_notify_cpu_high, getString(R.string.pc_cpu_temp_too_high)
                                , getString(R.string.bd_temp_reminder_notify_content), 5);
                    } else if (cpuTemp <= 55) {
                        cancelNotification(1095);
                        settings.setStaticBoolean("COLUMN_CPU_HIGH_NOTIFY_SHOW", false);
                    }
                } else if (intent.getAction().equals("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE")) {
                    // Mode 0 refreshes the toolbar and mode 1 removes it; a missing mode extra
                    // counts as 0.
                    switch (intent.getIntExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0)) {
                        case 0:// update data
                            // The current flashOn is the default, so a broadcast without the extra
                            // keeps the icon state.
                            flashOn = intent.getBooleanExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", flashOn);
                            if (settings.getStaticBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR")) {
                                showToolbarNotification(getApplicationContext());
                            }
                            break;

                        case 1:// hide notification
                            // Also drops foreground state, as cancelBatteryNotification calls
                            // stopForeground before cancelling.
                            cancelBatteryNotification(1000);
                            break;
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    userPresent = false;
                    // A screen-off kill is optional and still runs through killBackgroundApps, so
                    // it never overlaps a kill already running.
                    if (settings.getStaticBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF")) {
                        killBackgroundApps();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Turning the screen on while plugged in opens the smart-lock screen, but only
                    // when tracking is enabled.
                    if (settings.getStaticBoolean("COLUMN_ENABLE_SMART_CHARGE_TRACKING") && BatteryConstants.plugged != 0) {
                        Intent tempIntent = new Intent(MyAppService.this, ActivitySmartLock.class);
                        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(tempIntent);
                    }

                } else if (intent.getAction().equals("BROADCAST_UNPLUG_ALERT")) {
                    // A missing extra defaults to true, so a bare BROADCAST_UNPLUG_ALERT starts
                    // the alarm.
                    if (intent.getBooleanExtra("BROADCAST_UNPLUG_ALERT_START", true)) {
                        settings.setStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING", true);
                        startUnplugAlarm();
                    } else {
                        settings.setStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING", false);
                        // Removes the ongoing unplug notification that checkUnplugAlert posted,
                        // since that notification cannot be swiped away.
                        cancelNotification(1096);
                        stopUnplugAlarm();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    userPresent = true;
                }
                // Runs after every action, so screen and user-present events can also relaunch the
                // alarm screen while the alarm is active.
                checkUnplugAlert();
            } catch (RuntimeException e) {
                Log.i("BatteryService", "MyAppService batteryInfoReceiver RuntimeException = " + e.getMessage());
            } catch (Exception e) {
                Log.i("BatteryService", "MyAppService batteryInfoReceiver Exception = " + e.getMessage());
            }

        }
    };

    /**
     * stopForeground(true) takes the service out of the foreground and removes its notification,
     * then the given id is cancelled; any failure is ignored.
     */
    public void cancelBatteryNotification(int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            stopForeground(true);
            notificationManager.cancel(id);
        } catch (Exception e) {
        }
    }

    /**
     * Update widget
     */
    public void updateWidget() {
        // An explicit intent aimed at MyBroadcastReceiver, so the widget update reaches only that
        // receiver.
        Intent widgetIntent = new Intent(this, MyBroadcastReceiver.class);
        widgetIntent.setAction("BATTERY_DOCTOR_UPDATE_WIDGET");
        sendBroadcast(widgetIntent);
    }

    /**
     * Check running Power Doctor app
     *
     * @return true if a task of this app is running
     */
    public boolean checkRunningPowerDoctor() {
        // Scans the tasks returned by getRunningTasks and stops at the first one whose base
        // activity belongs to this app; the result decides whether alerts open screens or post
        // notifications.
        boolean result = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            // The package is compared case-insensitively against the app_package string resource,
            // not against getPackageName().
            if (getString(R.string.app_package).equalsIgnoreCase(task.baseActivity.getPackageName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Cancel notification
     *
     * @param id notification id
     */
    public void cancelNotification(int id) {
        // Cancelling an id that is not showing is harmless; failures are swallowed, because this
        // runs on every battery change.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {

        }
    }

    /**
     * Start fast charge activity
     */
    public void startFastChargeActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start into.
        Intent tempIntent = new Intent(MyAppService.this, ActivityFastCharging.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(tempIntent);
    }

    /**
     * Show notification
     *
     * @param id           Notification id
     * @param typeWillOpen 1. Open fast charge 2. Open battery saver 3. Open battery full 4. Open memory detail
     *                     5. Open cpu detail 6. Open unplug alert
     */
    private void showNotification(int id, int smallIcon, int bgIcon, int iconNotify, String titleText, String contentText, int typeWillOpen) {
        // Builds a custom-layout notification whose tap target is chosen by typeWillOpen; reusing
        // the same id replaces the earlier notification instead of adding a new one.
        NotificationManager mNotificationManager;
        NotificationCompat.Builder mBuilder;
        Intent resultIntent = null;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts on "notification_channel_id", which onCreate creates on Android O and later before
        // any alert can fire.
        mBuilder = new NotificationCompat.Builder(MyAppService.this, "notification_channel_id");
        mBuilder.setSmallIcon(smallIcon);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.view_notification_normal);
        // Types 1 to 5 are dismissed when tapped; type 6 stays until cancelled. Any other value
        // leaves resultIntent null.
        switch (typeWillOpen) {
            case 1:
                resultIntent = new Intent(MyAppService.this, ActivityFastCharging.class);
                mBuilder.setAutoCancel(true);
                break;

            case 2:
                resultIntent = new Intent(MyAppService.this, ActivityBatterySaver.class);
                mBuilder.setAutoCancel(true);
                break;

            case 3:
                resultIntent = new Intent(MyAppService.this, ActivityGreenBattery.class);
                mBuilder.setAutoCancel(true);
                break;

            case 4:
                resultIntent = new Intent(MyAppService.this, ActivityMemoryBoost.class);
                mBuilder.setAutoCancel(true);
                break;

            case 5:
                resultIntent = new Intent(MyAppService.this, ActivityCpuCooler.class);
                mBuilder.setAutoCancel(true);
                break;

            // The unplug notification opens the alert screen in mode 4 and is ongoing, so only
            // cancelNotification(1096) on alarm stop removes it.
            case 6:
                resultIntent = new Intent(MyAppService.this, ActivityUnplugAlerts.class);
                resultIntent.putExtra("EXTRA_MODE", 4);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setOngoing(true);
                break;
        }
        // Request code 0 with no flags is shared by every alert; the target activity differs, so
        // their PendingIntents do not collide.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(MyAppService.this, 0, resultIntent, 0);
        mBuilder.setContent(rv);
        mBuilder.setContentIntent(resultPendingIntent);
        rv.setImageViewResource(R.id.bg_icon, bgIcon);
        rv.setImageViewResource(R.id.icon_notify, iconNotify);
        rv.setTextViewText(R.id.tv_notify_title, titleText);
        rv.setTextViewText(R.id.tv_notify_content, contentText);
        // A stored theme value of 0 selects the light background and text colours; any other value
        // selects dark.
        if (settings.getStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE") == 0) {
            rv.setViewVisibility(R.id.bg_light, View.VISIBLE);
            rv.setViewVisibility(R.id.bg_dark, View.GONE);
            rv.setTextColor(R.id.tv_notify_title, getResources().getColor(R.color.color_text_time_h));
            rv.setTextColor(R.id.tv_notify_content, getResources().getColor(R.color.color_text_time_left));
        } else {
            rv.setViewVisibility(R.id.bg_light, View.GONE);
            rv.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            rv.setTextColor(R.id.tv_notify_title, getResources().getColor(R.color.color_text_actionbar_dark));
            rv.setTextColor(R.id.tv_notify_content, getResources().getColor(R.color.color_text_title_actionbar_dark));
        }
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * The mode travels as EXTRA_MODE: checkUnplugAlert passes 0 for a fresh unplug and 4 when the
     * alarm is already running, the same value the ongoing notification sends.
     */
    private void showUnplugAlert(int mode) {
        Intent tempIntent = new Intent(MyAppService.this, ActivityUnplugAlerts.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tempIntent.putExtra("EXTRA_MODE", mode);
        startActivity(tempIntent);
    }

    /**
     * Show unplug alert if needed
     */
    private void checkUnplugAlert() {
        // Fires only on the broadcast that turns plugged into unplugged. For example, plugged 1
        // then 0 enters here; the next broadcast, with 0 then 0, goes to the else branch and
        // clears unplugAlertShown.
        if (BatteryConstants.plugged == 0 && lastPlugState != 0) {
            // Skipped when the feature is off, when the alert screen is already showing, or when
            // the alarm already runs, so one unplug opens at most one alert.
            if (!unplugAlertShown && settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE") && !settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING")
                    && !settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING")) {
                showUnplugAlert(0);
                showNotification(1096, R.drawable.ic_vibration
                        , R.drawable.shape_bg_notify_battery_low, R.drawable.ic_vibration, getString(R.string.new_unplug_remind)
                        , getString(R.string.enter_pass), 6);
            }
            unplugAlertShown = true;
        } else {
            unplugAlertShown = false;
        }
        // Stored after the check, so the next call compares against this broadcast's plug value.
        lastPlugState = BatteryConstants.plugged;
        // Brings the alarm screen back while the alarm runs and the user has unlocked; the mode 4
        // screen opens only when its activity is not showing.
        if (userPresent && settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING") && !settings.getStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING")) {
            showUnplugAlert(4);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning false means onRebind is never called for later binds.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // The settings store must exist before the receivers are registered, because the sticky
        // battery broadcast can arrive right after registration.
        screenHelper = new BatterySaverController(getApplicationContext());
        settings = new PowerDoctorDbHelper(getApplicationContext());
        // Both channels exist before the first notification: the alerts post to theirs while the toolbar is off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelWithDescription(this, "notification_channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW, "description");
            createChannelWithDescription(this, "GreenBattery", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW, "description");
        }
        // One receiver is registered four times, one filter each. ACTION_BATTERY_CHANGED is
        // sticky, so its current value is delivered at once, and the screen actions only reach
        // receivers registered at runtime.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        IntentFilter filter = new IntentFilter();
        filter.addAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        filter.addAction("BROADCAST_UNPLUG_ALERT");
        // The two app-private actions are accepted only from senders holding the app's broadcast
        // permission.
        registerReceiver(batteryReceiver, filter, "brinenex.batterysaverpro.fastcharging.supercleaner.permission.APP_BROADCAST", null);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A single unregister removes every filter the receiver was registered with.
        unregisterReceiver(batteryReceiver);
        // volumeThread is non-null only while an alarm is active, so this stops sound, threads and
        // camera only when needed.
        if (volumeThread != null) {
            stopUnplugAlarm();
        }
        // Set to null after closing; the receiver is already unregistered at this point.
        if (settings != null) {
            settings.close();
            settings = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Kill background apps that are not in the white list
     */
    public class KillBackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void killInBackground(Void... params) {
            try {
                // The whitelist is reloaded on every run, so ignore-list changes take effect on
                // the next kill.
                runningWhitelist = null;
                runningWhitelist = settings.getIgnoreApps();
                // Above Lollipop the code groups running services by package; older versions walk
                // the running app processes instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
                    for (int i = 0; i < runningServices.size(); i++) {
                        ActivityManager.RunningServiceInfo rsi = runningServices.get(i);
                        String packageName = rsi.service.getPackageName();
                        // Builds a package-to-services map, so each package is handled once no
                        // matter how many services it runs.
                        if (servicesByPackage.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> memList = new ArrayList<ActivityManager.RunningServiceInfo>();
                            memList.add(rsi);
                            servicesByPackage.put(packageName, memList);
                        } else
                            servicesByPackage.get(packageName).add(rsi);
                    }

                    // The key is a package name, but the kill decision uses the process name of
                    // the first service in that package's list.
                    for (String processName : servicesByPackage.keySet()) {
                        List<ActivityManager.RunningServiceInfo> list = servicesByPackage.get(processName);
                        // Check PowerDoctor
                        if (list.get(0).process.split(":")[0].equalsIgnoreCase(getString(R.string.app_package))) {
                            continue;
                        }
                        boolean whitelisted = false;
                        // The whitelist match is exact and case-sensitive, while the own-package
                        // check ignores case.
                        for (int i = 0; i < runningWhitelist.size(); i++) {
                            if (list.get(0).process.split(":")[0].equals(runningWhitelist.get(i))) {
                                whitelisted = true;
                                break;
                            }
                        }
                        // kill app
                        String name = list.get(0).process.split(":")[0];
                        //kill apps not in white list
                        if (whitelisted == false && !(name.equalsIgnoreCase(getResources().getString(R.string.app_package)))) {
                            // killBackgroundProcesses acts only on processes the system treats as
                            // background and needs the KILL_BACKGROUND_PROCESSES permission.
                            am.killBackgroundProcesses(name);
                        }
                    }
                    servicesByPackage.clear();
                } else {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // On older versions the full process name is compared, so a "pkg:remote"
                    // process needs its whole name in the whitelist to be spared.
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        if (runningAppProcessInfo.processName.equalsIgnoreCase(getString(R.string.app_package)))
                            continue;
                        //Check background apps in white list
                        boolean whitelisted = false;
                        for (int i = 0; i < runningWhitelist.size(); i++) {
                            if (runningAppProcessInfo.processName.equals(runningWhitelist.get(i))) {
                                whitelisted = true;
                                break;
                            }
                        }
                        //kill apps not in white list
                        if (whitelisted == false && !(runningAppProcessInfo.processName.equalsIgnoreCase(getResources().getString(R.string.app_package)))) {
                            am.killBackgroundProcesses(runningAppProcessInfo.processName);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        protected void handlePostResult(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            killInBackground(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handlePostResult(result);
        }
    }

    /**
     * Kill all background apps if needed
     */
    private void killBackgroundApps() {
        // A task that is still running is left alone, so two kills never overlap; a finished one
        // is replaced, since an AsyncTask cannot be executed twice.
        if (killTask == null || (killTask != null && killTask.getStatus() != AsyncTask.Status.RUNNING)) {
            killTask = null;
            killTask = new KillBackgroundTask();
            // THREAD_POOL_EXECUTOR lets the kill run alongside other AsyncTasks instead of waiting
            // in the default serial queue.
            killTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void onRunBatterySaver() {
        // A fresh controller is built on each run instead of reusing screenHelper.
        BatterySaverController saverController = new BatterySaverController(MyAppService.this);
        try {
            // The kill starts first and runs in the background while the settings below are
            // applied.
            killBackgroundApps();
            // The mode id to apply is read from COLUMN_BATTERY_SAVER_MODE_WILL_RUN and only the
            // first matching row is used; an empty result throws on get(0) and nothing is applied.
            List<SaveMode> executeModeSaverList = settings.getSaveModeById(settings.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
            SaveMode modeSaver = executeModeSaverList.get(0);
            // Bluetooth
            if (modeSaver.getBluetooth().equals("0")) {
                saverController.setBluetoothEnabled(false);
            }
            // Wifi
            if (modeSaver.getWifi().equals("0")) {
                saverController.setWifiEnabled(false);
            }
            // Data
            if (modeSaver.getMobileData().equals("0")) {
                saverController.setMobileDataEnabled(false);
            }
            // Sync
            if (modeSaver.getSync().equals("0")) {
                saverController.setSyncEnabled(false);
            } else if (modeSaver.getSync().equals("1")) {
                saverController.setSyncEnabled(true);
            } else if (modeSaver.getSync().equals("2")) {
                saverController.setSyncEnabled(true);
            }
            // Screen off timeout
            if (modeSaver.getScreenTimeout().equals("15s")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 15 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("30s")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 30 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("1m")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 1 * 60 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("2m")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 2 * 60 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("5m")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 5 * 60 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("10m")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 10 * 60 * 1000);
            } else if (modeSaver.getScreenTimeout().equals("30m")) {
                BatterySaverController.setScreenTimeout(getApplicationContext(), 30 * 60 * 1000);
            }
            // Brightness
            if (modeSaver.getBrightness().equals("1000")) {
                saverController.setBrightnessMode(1);
            } else if (modeSaver.getBrightness().equals("10%")) {
                saverController.setBrightnessPercent(10);
            } else if (modeSaver.getBrightness().equals("20%")) {
                saverController.setBrightnessPercent(20);
            } else if (modeSaver.getBrightness().equals("30%")) {
                saverController.setBrightnessPercent(30);
            } else if (modeSaver.getBrightness().equals("50%")) {
                saverController.setBrightnessPercent(50);
            } else if (modeSaver.getBrightness().equals("80%")) {
                saverController.setBrightnessPercent(80);
            } else if (modeSaver.getBrightness().equals("100%")) {
                saverController.setBrightnessPercent(100);
            }
            // The toast appears only when every step before it succeeded, because an exception
            // skips to the catch.
            showToast(getString(R.string.new_save_mode_is_running));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a toast msg
     *
     * @param msg message text
     */
    public void showToast(String msg) {
        // Built on the service context and shown for the long duration.
        Toast.makeText(MyAppService.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the NotificationChannel API, which exists only on Android O and later, so callers check
     * the version first; creating an existing id again updates only its name and description.
     */
    public final void createChannelWithDescription(Context context, String id, String name, int importance, String description) {
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        notificationChannel.setDescription(description);
        createChannel(context, notificationChannel);
    }

    public final void createChannel(Context context, NotificationChannel notificationChannel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Both branches build the same notification and make it the foreground notification; on
     * Android O and later the channel is re-created first.
     */
    public void showToolbarNotification(Context context) {
        appContext = context;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = appContext.getString(R.string.app_name);
            createChannelWithDescription(appContext, "notification_channel_id", name, NotificationManager.IMPORTANCE_LOW, "description");
            notification = buildToolbarNotification();
            // startForeground and notify use id 1000, the same id that cancelBatteryNotification
            // removes.
            startForeground(1000, notification);
            notificationManager.notify(1000, notification);
        } else {
            notification = buildToolbarNotification();
            startForeground(1000, notification);
            notificationManager.notify(1000, notification);
        }
    }

    /**
     * Build toolbar notification
     */
    private Notification buildToolbarNotification() {
        // Returns the built notification, or null if any step throws.
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyAppService.this, "notification_channel_id").setOngoing(true);
            // Priority 2 is the maximum for NotificationCompat, which keeps the toolbar near the
            // top on versions that use priorities.
            mBuilder.setPriority(2);
            // The small icon id is the fixed base plus one plus the value, so a level of 57 gives
            // base + 58; icon type 0 follows battery level, anything else follows memory percent.
            if (settings.getStaticFloat("COLUMN_NOTIFICATION_ICON_TYPE") == 0) {
                mBuilder.setSmallIcon(2130837721 + 1 + BatteryConstants.level);
            } else {
                mBuilder.setSmallIcon(2130837721 + 1 + AppUtils.getMemoryUsagePercent(getApplicationContext()));
            }
            RemoteViews rv2;
            // A type of 0 selects the battery and time layout; any other value selects the tools
            // layout with RAM, CPU, timeout, flash and lock buttons.
            if (settings.getStaticFloat("COLUMN_NOTIFICATION_TYPE") == 0) {
                rv2 = new RemoteViews(getPackageName(), R.layout.view_notification_toolbar_style_1);
                // The temperature icon turns to the hot variant at 50 degrees Celsius battery
                // temperature.
                if (BatteryConstants.temperature >= 50) {
                    tempIconRes = R.drawable.icon_notify_temp_high;
                } else {
                    tempIconRes = R.drawable.icon_notify_temp_normal;
                }
                // A charging icon wins whenever plugged; otherwise the icon shows full above 30
                // percent and low at 30 or below.
                if (BatteryConstants.plugged > 0) {
                    batteryIconRes = R.drawable.icon_toolbar_charge;
                } else if (BatteryConstants.level > 30) {
                    batteryIconRes = R.drawable.icon_notify_battery_full;
                } else {
                    batteryIconRes = R.drawable.icon_notify_battery_low;
                }
                // While not full, the remaining time is estimated from the level; these branches
                // also cancel the alert for the opposite state, as a side effect of building the
                // toolbar.
                if (BatteryConstants.status != BatteryManager.BATTERY_STATUS_FULL) {
                    switch (BatteryConstants.plugged) {
                        case 0:// discharging
                            // Ten minutes per percent while discharging: 57 percent gives 570
                            // minutes, shown as 09 and 30.
                            timeLeftMs = BatteryConstants.level * 10 * 60 * 1000L;
                            timeLeftLabel = getString(R.string.du_time_left);
                            cancelNotification(1091);
                            break;

                        case 1:// ac charging
                            // AC charging counts 90 seconds per missing percent, with 101 as the
                            // top: at 57 percent that is 44 times 90000, or 66 minutes, shown as
                            // 01 and 06.
                            timeLeftMs = (101 - BatteryConstants.level) * 90000L;
                            timeLeftLabel = getString(R.string.du_charging_left);
                            cancelNotification(1092);
                            break;

                        case 2:// usb charging
                            // USB charging counts 180 seconds per percent: at 57 percent, 44 times
                            // 180000 is 132 minutes, shown as 02 and 12.
                            timeLeftMs = (101 - BatteryConstants.level) * 180000L;
                            timeLeftLabel = getString(R.string.du_charging_left);
                            cancelNotification(1092);
                            break;
                        case 4:// wireless
                            // Wireless charging counts 144 seconds per percent: at 57 percent, 44
                            // times 144000 is 105.6 minutes, shown as 01 and 45.
                            timeLeftMs = (101 - BatteryConstants.level) * 144000L;
                            timeLeftLabel = getString(R.string.du_charging_left);
                            cancelNotification(1092);
                            break;
                    }
                    // Integer division splits the estimate into whole hours and the leftover
                    // minutes, each padded to two digits; hours above 99 print in full.
                    hoursText = String.format("%02d", timeLeftMs / 3600000L);
                    minutesText = String.format("%02d", (timeLeftMs % 3600000L) / 60000L);
                } else {
                    // At full status the label switches to charging complete and both fields read
                    // 00.
                    timeLeftLabel = getString(R.string.du_charging_complete);
                    hoursText = String.format("%02d", 0);
                    minutesText = String.format("%02d", 0);
                }

                // Tapping the body opens the main battery screen, while the clean button opens
                // memory boost.
                Intent resultIntent = new Intent(MyAppService.this, ActivityGreenBattery.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(MyAppService.this, 0, resultIntent, 0);
                mBuilder.setContent(rv2);
                mBuilder.setContentIntent(resultPendingIntent);
                resultIntent = new Intent(MyAppService.this, ActivityMemoryBoost.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rv2.setOnClickPendingIntent(R.id.img_clean, PendingIntent.getActivity(this, 0, resultIntent, 0));
                rv2.setImageViewResource(R.id.img_battery, batteryIconRes);
                rv2.setImageViewResource(R.id.img_temp, tempIconRes);
                rv2.setTextViewText(R.id.tv_battery, String.format("%d", BatteryConstants.level) + "%");
                rv2.setTextViewText(R.id.toolbar_notify_type_1_title_du_time_left, timeLeftLabel);
                rv2.setTextViewText(R.id.tv_du_time_left_h, hoursText);
                rv2.setTextViewText(R.id.tv_du_time_left_m, minutesText);
                // Temperature is stored in Celsius; the stored unit flag only changes how it is
                // shown.
                if (settings.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
                    rv2.setTextViewText(R.id.tv_temp, String.format("%.1f°C", BatteryConstants.temperature));
                } else {
                    // Celsius is converted as 32 plus 1.8 times the value, so 35.0 shows as
                    // 95.0°F.
                    rv2.setTextViewText(R.id.tv_temp, String.format("%.1f°F", 32.0 + 1.8 * BatteryConstants.temperature));
                }
                // These colours apply only to the first layout; the background switch at the end
                // applies to both.
                if (settings.getStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE") == 0) {
                    rv2.setTextColor(R.id.toolbar_notify_type_1_title_du_time_left, getResources().getColor(R.color.color_text_time_left));
                    rv2.setTextColor(R.id.tv_du_time_left_h, getResources().getColor(R.color.color_text_time_h));
                    rv2.setTextColor(R.id.tv_du_time_left_m, getResources().getColor(R.color.color_text_time_h));
                    rv2.setTextColor(R.id.tv_du_time_left_h_unit, getResources().getColor(R.color.color_text_time_left));
                    rv2.setTextColor(R.id.tv_du_time_left_m_unit, getResources().getColor(R.color.color_text_time_left));
                    rv2.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_text_time_h));
                    rv2.setTextColor(R.id.tv_temp, getResources().getColor(R.color.color_text_time_h));
                } else {
                    rv2.setTextColor(R.id.toolbar_notify_type_1_title_du_time_left, getResources().getColor(R.color.color_text_title_actionbar_dark));
                    rv2.setTextColor(R.id.tv_du_time_left_h, getResources().getColor(R.color.color_text_actionbar_dark));
                    rv2.setTextColor(R.id.tv_du_time_left_m, getResources().getColor(R.color.color_text_actionbar_dark));
                    rv2.setTextColor(R.id.tv_du_time_left_h_unit, getResources().getColor(R.color.color_text_title_actionbar_dark));
                    rv2.setTextColor(R.id.tv_du_time_left_m_unit, getResources().getColor(R.color.color_text_title_actionbar_dark));
                    rv2.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_text_actionbar_dark));
                    rv2.setTextColor(R.id.tv_temp, getResources().getColor(R.color.color_text_actionbar_dark));
                }
            } else {
                rv2 = new RemoteViews(getPackageName(), R.layout.view_notification_toolbar_style_2);
                Intent resultIntent = new Intent(MyAppService.this, ActivityGreenBattery.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(MyAppService.this, 0, resultIntent, 0);
                mBuilder.setContent(rv2);
                mBuilder.setContentIntent(resultPendingIntent);
                resultIntent = new Intent(MyAppService.this, ActivityCleanJunk.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In the second layout, the clean button opens junk cleaning and the RAM button
                // opens memory boost.
                rv2.setOnClickPendingIntent(R.id.btn_clean, PendingIntent.getActivity(this, 0, resultIntent, 0));
                resultIntent = new Intent(MyAppService.this, ActivityMemoryBoost.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Ram
                rv2.setOnClickPendingIntent(R.id.btn_ram, PendingIntent.getActivity(this, 0, resultIntent, 0));
                int memoryUsage = AppUtils.getMemoryUsagePercent(getApplicationContext());
                rv2.setTextViewText(R.id.tv_ram, "" + memoryUsage);
                // Below 80 percent memory shows grey on the first bar; 80 or more shows red on the
                // second bar, the same threshold that raises the memory alert.
                if (memoryUsage < 80) {
                    rv2.setTextColor(R.id.tv_ram, Color.parseColor("#AAABAC"));
                    rv2.setViewVisibility(R.id.progressBar1, View.VISIBLE);
                    rv2.setViewVisibility(R.id.progressBar2, View.GONE);
                    rv2.setProgressBar(R.id.progressBar1, 100, memoryUsage, false);
                } else {
                    rv2.setTextColor(R.id.tv_ram, Color.parseColor("#F44336"));
                    rv2.setViewVisibility(R.id.progressBar2, View.VISIBLE);
                    rv2.setViewVisibility(R.id.progressBar1, View.GONE);
                    rv2.setProgressBar(R.id.progressBar2, 100, memoryUsage, false);
                }
                // Cpu
                resultIntent = new Intent(MyAppService.this, ActivityCpuCooler.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rv2.setOnClickPendingIntent(R.id.btn_cpu, PendingIntent.getActivity(this, 0, resultIntent, 0));
                // The same fallback as in the receiver: a reading under 10, or one equal in whole
                // degrees to the battery, becomes battery temperature plus 8.6.
                float cpuTemp = (float) CpuMonitor.getCpuTemperature() / 10.0f;
                if (cpuTemp < 10f || (int) cpuTemp == (int) BatteryConstants.temperature) {
                    cpuTemp = BatteryConstants.temperature + 8.6f;
                    if (settings.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
                        rv2.setTextViewText(R.id.tv_cpu, (int) cpuTemp + "°C");
                    } else {
                        // The whole-degree value is printed; Fahrenheit is computed from the
                        // unrounded value and then truncated.
                        rv2.setTextViewText(R.id.tv_cpu, (int) (32.0 + 1.8 * cpuTemp) + "°F");
                    }
                } else {
                    if (settings.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
                        rv2.setTextViewText(R.id.tv_cpu, (int) cpuTemp + "°C");
                    } else {
                        rv2.setTextViewText(R.id.tv_cpu, (int) (32.0 + 1.8 * cpuTemp) + "°F");
                    }
                }
                // The colour turns red at 50 degrees or more and is judged on the value after any
                // fallback.
                if (cpuTemp < 50) {
                    rv2.setTextColor(R.id.tv_cpu, Color.parseColor("#AAABAC"));
                } else {
                    rv2.setTextColor(R.id.tv_cpu, Color.parseColor("#F44336"));
                }
                // Screen off time out & flash
                resultIntent = new Intent(MyAppService.this, MyBroadcastReceiver.class);
                resultIntent.setAction("BATTERY_DOCTOR_TIME_OUT");
                rv2.setOnClickPendingIntent(R.id.btn_time_out, PendingIntent.getBroadcast(this, 0, resultIntent, 0));
                // The icon follows the current screen timeout in milliseconds; 30 minutes or any
                // other unlisted value falls back to the 30-second icon.
                switch (BatterySaverController.getScreenTimeout(getApplicationContext())) {
                    case 15000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_15_seconds);
                        break;

                    case 30000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_30_seconds);
                        break;

                    case 60000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_1_minutes);
                        break;

                    case 120000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_2_minutes);
                        break;

                    case 300000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_5_minutes);
                        break;

                    case 600000:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_10_minutes);
                        break;
                    default:
                        rv2.setImageViewResource(R.id.img_time_out, R.drawable.tool_screen_off_timeout_30_seconds);
                        break;
                }

                // The flash icon reflects flashOn, which only the toolbar update broadcast
                // changes.
                if (flashOn) {
                    rv2.setImageViewResource(R.id.img_flash_light, R.drawable.ua);
                } else {
                    rv2.setImageViewResource(R.id.img_flash_light, R.drawable.v0);
                }
                resultIntent = new Intent(MyAppService.this, MyBroadcastReceiver.class);
                resultIntent.setAction("BATTERY_DOCTOR_FLASHLIGHT");
                rv2.setOnClickPendingIntent(R.id.btn_flash_light, PendingIntent.getBroadcast(this, 0, resultIntent, 0));
                resultIntent = new Intent(MyAppService.this, MyBroadcastReceiver.class);
                resultIntent.setAction("BATTERY_DOCTOR_LOCK_SCREEN");
                rv2.setOnClickPendingIntent(R.id.btn_lock, PendingIntent.getBroadcast(this, 0, resultIntent, 0));
            }
            // A theme value of 0 shows the light background and any other value the dark one, for
            // either layout.
            if (settings.getStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE") == 0) {
                rv2.setViewVisibility(R.id.bg_light, View.VISIBLE);
                rv2.setViewVisibility(R.id.bg_dark, View.GONE);
            } else {
                rv2.setViewVisibility(R.id.bg_light, View.GONE);
                rv2.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            }
            return mBuilder.build();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unplug
     */
    private void loadUnplugSettings() {
        // The setting is one underscore-separated string. For example, "a_50_ON_OFF_10" gives
        // volume "50", vibrate "ON", flash "OFF" and duration "10"; field 0 is never read here.
        unplugSettings = null;
        unplugSettings = settings.getStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE").split("_");
    }

    /**
     * Start alarm
     */
    private void startUnplugAlarm() {
        // Settings are reloaded on every start, so the latest saved configuration is used.
        loadUnplugSettings();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The target volume is a percentage of the stream maximum, truncated: a maximum of 15 at
        // 50 percent gives 7. A non-numeric field throws, and the receiver catches it.
        int volumeValue = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (Integer.parseInt(unplugSettings[volumeIndex]) / 100f));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
        // A duration of 10 gives 200 ms steps, with a 3000 ms pause between bursts.
        flashIntervalMs = 20 * Integer.parseInt(unplugSettings[durationIndex]);
        // Flash
        if (unplugSettings[flashIndex].equals("ON")) {

            // The thread opens the shared camera only if it is not already open and starts a
            // preview before the torch mode can be toggled.
            flashThread = new Thread() {
                public void run() {
                    try {
                        if (camera == null) {
                            camera = Camera.open();
                            // Set preview display
                            try {
                                camera.setPreviewDisplay(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Start preview
                            camera.startPreview();
                        }
                        // Each loop makes three short flashes, on and off once per step, then a
                        // long dark pause: with 200 ms steps that is 1000 ms of blinking plus 3000
                        // ms dark.
                        while (camera != null) {
                            turnFlashOn();
                            Thread.sleep(flashIntervalMs);
                            turnFlashOff();
                            Thread.sleep(flashIntervalMs);
                            turnFlashOn();
                            Thread.sleep(flashIntervalMs);
                            turnFlashOff();
                            Thread.sleep(flashIntervalMs);
                            turnFlashOn();
                            Thread.sleep(flashIntervalMs);
                            turnFlashOff();
                            Thread.sleep(flashIntervalMs * 15);
                        }
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            flashThread.start();
        }
        // Volume
        volumeLoopRunning = true;
        // Every 300 ms the thread re-applies the target volume if anything lowered it, so the user
        // cannot quiet the alarm with the volume keys.
        volumeThread = new Thread() {
            public void run() {
                try {
                    while (volumeLoopRunning) {
                        int v = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (Integer.parseInt(unplugSettings[volumeIndex]) / 100f));
                        if (v != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
                        }
                        Thread.sleep(300);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        volumeThread.start();
        // Vibrate
        if (unplugSettings[vibrateIndex].equals("ON")) {
            vibrating = true;
            vibrateThread = new Thread() {
                public void run() {
                    try {
                        while (vibrating) {
                            ((Vibrator) ((getApplication()).getApplicationContext()).getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                            Thread.sleep(600);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            vibrateThread.start();
        }
        // Any earlier sound, such as the full-charge chime, is stopped first; the alarm loops at
        // full player volume until stopUnplugAlarm releases it.
        try {
            if (mediaPlayer != null) { // is active or not
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getAssets().openFd("police.ogg");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop alarm
     */
    private void stopUnplugAlarm() {
        // Undoes startUnplugAlarm: sound first, then the volume thread, then the saved volume,
        // then the vibration and flash threads.
        try {
            // Audio
            if (mediaPlayer != null) { // is active or not
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The volume thread is stopped and joined before the saved volume is restored;
            // otherwise its next pass could raise the volume again after the restore.
            volumeLoopRunning = false;
            if (volumeThread != null) {
                volumeThread.interrupt();
                volumeThread.join();
            }
            // onDestroy can call this after audioManager was cleared, so it is fetched again
            // before restoring.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            // Vibrate
            vibrating = false;
            // Flashlight
            try {
                // Releasing the shared camera and setting it to null breaks the flash thread's
                // loop condition.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                } else {
                    camera = Camera.open();
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stop threads
            if (volumeThread != null) {
                volumeThread.interrupt();
                volumeThread = null;
            }
            if (flashThread != null) {
                flashThread.interrupt();
                flashThread = null;
            }
            if (vibrateThread != null) {
                vibrateThread.interrupt();
                vibrateThread = null;
            }
            // Cleared so the next start or chime fetches a fresh manager.
            audioManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turn flash light on
     */
    public void turnFlashOn() {
        try {
            if (camera != null) {
                // Fetches parameters each time and switches on torch mode, which lights the flash
                // while the preview runs; errors such as a released camera are ignored.
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turn flash light off
     */
    public void turnFlashOff() {
        try {
            if (camera != null) {
                cameraParameters = camera.getParameters();
                // Writes parameters only when the flash is in torch mode, so repeated off calls do
                // nothing.
                if (cameraParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops any current sound, including a running alarm, raises the music stream to its maximum,
     * plays the chime once and vibrates for 300 ms; failures are only printed.
     */
    private void playFullChargeSound() {
        try {
            if (mediaPlayer != null) { // is active or not
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        0);
            }
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getAssets().openFd("soft-bells.ogg");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
            ((Vibrator) ((getApplication()).getApplicationContext())
                    .getSystemService(VIBRATOR_SERVICE)).vibrate(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record hourly battery history and charging statistics
     */
    private void updateBatteryHistory(Context context, int level, int plugged, int status) {
        // Records level history keyed by day tag and hour, then updates charging-session
        // statistics in the "config" preferences; the whole part of the current hour drives which
        // rows are written.
        float currentHour = BatteryHistoryDates.getCurrentHour();
        float lastUpdateHour = settings.getStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME");
        prefs = context.getSharedPreferences("config", 0);
        prefsEditor = prefs.edit();
        // Below 95 percent the full marker is cleared, so the next full charge can add its own
        // row.
        if (level < 95) {
            prefsEditor.putBoolean("BATTERY_HISTORY_IS_FULL", false);
            prefsEditor.commit();
        }
        // The very first run seeds today with a dashed starting row at hour 0, a point row at the
        // current hour and an info-only row, then stores the three day strings.
        if (settings.getStaticBoolean("BATTERY_HISTORY_FIRST_TIME")) {
            settings.setStaticBoolean("BATTERY_HISTORY_FIRST_TIME", false);
            settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);
            settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, 0.0f, 0, BatteryConstants.TAG_DASHED));
            settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, currentHour, level, BatteryConstants.TAG_POINT));
            settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, currentHour, level, BatteryConstants.HISTORY_BATTERY_INFO_ONLY));
            prefsEditor.putString("BATTERY_HISTORY_TODAY", BatteryHistoryDates.getToday());
            prefsEditor.putString("BATTERY_HISTORY_YESTERDAY", BatteryHistoryDates.getYesterday());
            prefsEditor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", BatteryHistoryDates.getBeforeYesterday());
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                prefsEditor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
            }
            prefsEditor.commit();
        } else if (BatteryHistoryDates.getToday().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            // Same day: add a record for every hour passed since the last update
            if (currentHour - (int) currentHour >= 0.0f && (int) currentHour - (int) lastUpdateHour >= 1.0f) {
                // Fills one hourly row per hour since the last update, all at the current level: a
                // last update at 9.5 and a current hour of 12.25 insert hours 10, 11 and 12.
                for (int hour = (int) lastUpdateHour + 1; hour <= currentHour; hour++) {
                    settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, hour, level, BatteryConstants.HISTORY_TYPE_HOURLY));
                }
                if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    prefsEditor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                    prefsEditor.commit();
                }
                // Advanced only when at least one whole hour has passed, so calls within the same
                // hour add no hourly rows.
                settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);
            }
            // When the battery is full and not yet marked, one extra hourly row is added and the
            // marker is set, so this happens once per full charge.
            if (status == BatteryManager.BATTERY_STATUS_FULL && !prefs.getBoolean("BATTERY_HISTORY_IS_FULL", false)) {
                prefsEditor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, currentHour, level, BatteryConstants.HISTORY_TYPE_HOURLY));
            }
            // The info-only row for today is updated in place on every call, so it always carries
            // the latest hour and level.
            settings.updateBatteryHistoryTag(new BatteryHistory(BatteryConstants.TAG_TODAY, currentHour, level, BatteryConstants.HISTORY_BATTERY_INFO_ONLY));
            prefsEditor.commit();
        } else {
            // New day: fill up the old day, rotate the history and start today
            for (int hour = (int) lastUpdateHour + 1; hour <= 24; hour++) {
                // Closes the old day by repeating the current level up to hour 24: a last update
                // at 21 adds 22, 23 and 24.
                settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, hour, level, BatteryConstants.HISTORY_TYPE_HOURLY));
            }
            // Must run before the day strings are rewritten below, because rotateBatteryHistory
            // compares the stored "today" with the current dates.
            rotateBatteryHistory();
            // Fills today from hour 0 up to the current whole hour at the current level, then adds
            // a fresh info-only row.
            for (int hour = 0; hour <= (int) currentHour; hour++) {
                settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, hour, level, BatteryConstants.HISTORY_TYPE_HOURLY));
            }
            settings.insertBatteryHistory(new BatteryHistory(BatteryConstants.TAG_TODAY, currentHour, level, BatteryConstants.HISTORY_BATTERY_INFO_ONLY));
            settings.setStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);
            prefsEditor.putString("BATTERY_HISTORY_TODAY", BatteryHistoryDates.getToday());
            prefsEditor.putString("BATTERY_HISTORY_YESTERDAY", BatteryHistoryDates.getYesterday());
            prefsEditor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", BatteryHistoryDates.getBeforeYesterday());
            prefsEditor.commit();
        }
        // Charging statistics: status 2 is charging, 5 is full
        if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
            // A charging session has just ended: the saved mode, the elapsed time and the start
            // and end levels are recorded, for example "From 40% to 95%".
            if (prefs.getBoolean("is_charging", false)) {
                prefsEditor.putString("last_charging_mode", prefs.getString("charging mode", "no_record"));
                prefsEditor.putString("duration", AppUtils.formatDuration(System.currentTimeMillis() - prefs.getLong("history_time_start", -1L)));
                prefsEditor.putString("quantity", "From " + prefs.getInt("level_start_charging", 0) + "% to " + BatteryConstants.level + "%");
                if (prefs.getBoolean("is_really_full", false)) {
                    prefsEditor.putLong("last_full", System.currentTimeMillis());
                    // When the battery stayed plugged more than 3600000 ms (one hour) after
                    // reaching full, the session counts as over-charged; otherwise it counts as a
                    // normal full charge.
                    if (System.currentTimeMillis() - prefs.getLong("history_time_really_full", -1L) > 3600000L) {
                        int count = prefs.getInt("status_over", 0);
                        prefsEditor.putInt("status_over", count + 1);
                    } else {
                        int count = prefs.getInt("status_full", 0);
                        prefsEditor.putInt("status_full", count + 1);
                    }
                    prefsEditor.commit();
                } else {
                    // A session that never reached full counts as normal; the commit just below
                    // saves it.
                    int count = prefs.getInt("status_normal", 0);
                    prefsEditor.putInt("status_normal", count + 1);
                }
            }
            // Both markers are reset on every non-charging broadcast, so the next charge starts a
            // new session.
            prefsEditor.putBoolean("is_really_full", false);
            prefsEditor.putBoolean("is_charging", false);
            prefsEditor.commit();
        } else {
            String chargingMode = "";
            // At the start of a session the time, the charging mode and the starting level are
            // recorded; plug values other than AC, USB or wireless leave the mode empty.
            if (!prefs.getBoolean("is_charging", false)) {
                prefsEditor.putLong("history_time_start", System.currentTimeMillis());
                if (BatteryConstants.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    chargingMode = "AC";
                } else if (BatteryConstants.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    chargingMode = "USB";
                } else if (BatteryConstants.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    chargingMode = "WIRELESS";
                }
                prefsEditor.putString("charging mode", chargingMode);
                prefsEditor.putInt("level_start_charging", BatteryConstants.level);
            }
            // The first full broadcast of a session records when full was reached; later ones keep
            // that time for the over-charge test.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                if (!prefs.getBoolean("is_really_full", false)) {
                    prefsEditor.putLong("history_time_really_full", System.currentTimeMillis());
                }
                prefsEditor.putBoolean("is_really_full", true);
            }
            prefsEditor.putBoolean("is_charging", true);
            prefsEditor.commit();
        }
    }

    /**
     * Rotate battery history
     */
    private void rotateBatteryHistory() {
        // If the stored "today" is now yesterday, stored yesterday moves to before-yesterday and
        // stored today moves to yesterday; all three day tags are cleared first and then refilled.
        if (BatteryHistoryDates.getYesterday().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            ArrayList<BatteryHistory> todayList = settings.getBatteryHistory(BatteryConstants.TAG_TODAY);
            ArrayList<BatteryHistory> oldList = settings.getBatteryHistory(BatteryConstants.TAG_YESTERDAY);
            Collections.sort(todayList, new AppUtils.TimeComparator());
            // Both lists are sorted with AppUtils.TimeComparator before reinsertion, so the rows
            // go back in that comparator's order.
            Collections.sort(oldList, new AppUtils.TimeComparator());
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_TODAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_YESTERDAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_BEFORE_YESTERDAY);
            for (int i = 0; i < oldList.size(); i++) {
                BatteryHistory item = oldList.get(i);
                item.day = BatteryConstants.TAG_BEFORE_YESTERDAY;
                settings.insertBatteryHistory(item);
            }
            for (int i = 0; i < todayList.size(); i++) {
                BatteryHistory item = todayList.get(i);
                // Info-only rows are not carried into older days; only chart rows move back.
                if (item.tag != BatteryConstants.HISTORY_BATTERY_INFO_ONLY) {
                    item.day = BatteryConstants.TAG_YESTERDAY;
                    settings.insertBatteryHistory(item);
                }
            }
        } else if (BatteryHistoryDates.getBeforeYesterday().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            // If the stored "today" is two days old, only its rows survive, moved to
            // before-yesterday, and the yesterday slot stays empty.
            ArrayList<BatteryHistory> todayList = settings.getBatteryHistory(BatteryConstants.TAG_TODAY);
            Collections.sort(todayList, new AppUtils.TimeComparator());
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_TODAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_YESTERDAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_BEFORE_YESTERDAY);
            for (int i = 0; i < todayList.size(); i++) {
                BatteryHistory item = todayList.get(i);
                if (item.tag != BatteryConstants.HISTORY_BATTERY_INFO_ONLY) {
                    item.day = BatteryConstants.TAG_BEFORE_YESTERDAY;
                    settings.insertBatteryHistory(item);
                }
            }
        } else {
            // A gap of three days or more, or a missing stored date, clears all history; the
            // caller then refills today.
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_TODAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_YESTERDAY);
            settings.deleteBatteryHistoryByDay(BatteryConstants.TAG_BEFORE_YESTERDAY);
        }
    }
}
