/*
 * Wraps system services and the settings provider behind one object built on a context. Each
 * getter queries the platform anew and each setter writes straight through, so there is no cached
 * state to keep in step. Setters log and swallow failures, so a caller can tell whether a change
 * took effect only by reading the value back. GPS always goes to its settings screen; airplane
 * mode goes there only when writing the global setting or sending its broadcast fails.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

/**
 * Reads and changes the device settings a saving mode touches: radios, sync, ringer, brightness,
 * screen timeout, rotation, GPS and airplane mode. Where the platform refuses a change to an app
 * (missing permission), nothing changes; GPS and airplane mode then open their settings screen.
 */
public class BatterySaverController {
    private final Context context;

    public BatterySaverController(Context context) {
        // Keeps the application context when there is one, so a long-lived controller does not
        // hold an Activity. For the same reason, openSettings must add FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Static so that the static screen-timeout setter can use it. Without WRITE_SETTINGS the write
     * throws, which is logged and turned into false; the setters here ignore that result.
     */
    private static boolean putSystemInt(Context context, String name, int value) {
        try {
            return Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getSystemInt(String name, int def) {
        return Settings.System.getInt(context.getContentResolver(), name, def);
    }

    private void openSettings(String action) {
        try {
            context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public void setWifiEnabled(boolean enabled) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) wifi.setWifiEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return;
            // enable and disable only start the change, so the adapter may still report the old
            // state right after this returns.
            if (enabled) adapter.enable();
            else adapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public void setSyncEnabled(boolean enabled) {
        try {
            ContentResolver.setMasterSyncAutomatically(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMobileDataEnabled() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26, TelephonyManager answers directly. On earlier versions, or without a
            // TelephonyManager, the "mobile_data" global setting is read, where 1 means on and a
            // missing value means off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tm != null) return tm.isDataEnabled();
            return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** Needs MODIFY_PHONE_STATE (system or carrier apps); otherwise nothing changes. */
    public void setMobileDataEnabled(boolean enabled) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 26 this does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tm != null) tm.setDataEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** AudioManager ringer mode: 0 silent, 1 vibrate, 2 normal. */
    public int getRingerMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
    }

    public void setRingerMode(int mode) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) audio.setRingerMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 1 automatic, 0 manual. */
    public int getBrightnessMode() {
        return getSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void setBrightnessMode(int mode) {
        putSystemInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /** Screen brightness in percent of the 0-255 range. */
    public int getBrightness() {
        // Integer math truncates, e.g. a raw 128 gives 128 × 100 / 255 = 50. An unset value
        // defaults to 255, which reads as 100.
        return getSystemInt(Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
    }

    /** Switches to manual brightness at the given percent (0-100). */
    public void setBrightnessPercent(int percent) {
        // Clamps to 0-100 and then scales, e.g. 50 gives 50 × 255 / 100 = 127. getBrightness reads
        // 127 back as 49, so a round trip can drift down by one.
        int value = Math.max(0, Math.min(100, percent)) * 255 / 100;
        // Manual mode is written first so that the level below applies in place of the automatic
        // one. Each write can fail on its own, which leaves mode and level out of step.
        setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        putSystemInt(context, Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /** 1 when the screen rotates with the device, 0 when locked. */
    public int getAutoRotate() {
        return getSystemInt(Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public void setAutoRotate(int enabled) {
        putSystemInt(context, Settings.System.ACCELEROMETER_ROTATION, enabled);
    }

    /** Screen-off timeout in ms. */
    public static int getScreenTimeout(Context context) {
        // 30000 ms is only the fallback for when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    public static void setScreenTimeout(Context context, int millis) {
        putSystemInt(context, Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }

    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Apps cannot switch location themselves, so this opens the location settings. */
    public void toggleGps() {
        openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public boolean isAirplaneModeOn() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Switches airplane mode where allowed (WRITE_SECURE_SETTINGS), otherwise opens its settings. */
    public void toggleAirplaneMode() {
        // Reads the current state first and writes its opposite, so two quick calls bring it back
        // to where it started.
        boolean on = !isAirplaneModeOn();
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
            context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        } catch (Exception e) {
            // Reached when the global write lacks permission or the broadcast is refused. A write
            // that succeeded before a refused broadcast is not undone.
            openSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        }
    }

    /** Whether the list holds the package or one of its processes ("pkg:name"). */
    public boolean isAppRunning(ArrayList<AppInfo> apps, String packageName) {
        if (apps == null || packageName == null) return false;
        for (AppInfo app : apps) {
            String name = app.getPackageName();
            // The package part matches case-insensitively, but the process suffix needs exact case
            // and a colon. So "com.foo" matches "com.foo:remote" but not "com.foobar".
            if (name != null && (name.equalsIgnoreCase(packageName) || name.startsWith(packageName + ":"))) return true;
        }
        return false;
    }
}
