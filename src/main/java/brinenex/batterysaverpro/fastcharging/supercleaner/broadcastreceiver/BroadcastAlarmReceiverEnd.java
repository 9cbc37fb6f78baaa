/*
 * Applies a saved power-saving mode when a scheduled broadcast arrives. The mode id comes from the
 * seventh field of the last enabled entry in the stored schedule list, or "1" when no entry is
 * enabled. The receiver loads that mode row and pushes each of its settings through the
 * controller. It switches Wi-Fi, Bluetooth and mobile data on as well as off, so it can restore
 * radios that another mode turned off. The database is opened once per broadcast and closed in the
 * finally block.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;

public class BroadcastAlarmReceiverEnd extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception here abandons the rest of the update and is logged. This includes a
        // malformed schedule entry or an unknown mode id.
        PowerDoctorDbHelper db = null;
        try {
            db = new PowerDoctorDbHelper(context);
            String scheduleList = db.getStaticString("COLUMN_SCHEDULE_LIST");
            // Fallback mode id, kept when no entry is enabled.
            String modeId = "1";
            // Entries are separated by "@" and fields by "_". The loop does not stop at a match,
            // so the last enabled entry wins. Example: "false_a_b_c_d_2_5@true_a_b_c_d_3_4" gives
            // modeId "4", index 6 of the second entry.
            String entries[] = scheduleList.split("@");
            for (int i = 0; i < entries.length; i++) {
                String fields[] = entries[i].split("_");
                if (fields[0].equals("true")) {
                    modeId = fields[6];
                }
            }
            BatterySaverController batterySaverController = new BatterySaverController(context);
            // Only the first row returned for the id is used.
            SaveMode saveMode = db.getSaveModeById(modeId).get(0);
            // Setting wifi settings
            if (saveMode.getWifi().equals("0")) {
                // Any value other than "0" turns the radio on. The same on/off rule holds for
                // Bluetooth and mobile data below.
                batterySaverController.setWifiEnabled(false);
            } else {
                batterySaverController.setWifiEnabled(true);
            }
            // Setting bluetooth settings
            if (saveMode.getBluetooth().equals("0")) {
                batterySaverController.setBluetoothEnabled(false);
            } else {
                batterySaverController.setBluetoothEnabled(true);
            }
            // Setting Cellular settings
            if (saveMode.getMobileData().equals("0")) {
                batterySaverController.setMobileDataEnabled(false);
            } else {
                batterySaverController.setMobileDataEnabled(true);
            }

            // Setting AutoSync
            if (saveMode.getSync().equals("0")) {
                // Sync changes only for "0" or "1". Any other value leaves it as it is.
                batterySaverController.setSyncEnabled(false);
            } else if (saveMode.getSync().equals("1")) {
                batterySaverController.setSyncEnabled(true);
            }
            // Setting Screen Timeout
            if (saveMode.getScreenTimeout().equals("15s")) {
                // Each label maps to milliseconds; for example "2m" becomes 2 × 60000 = 120000. An
                // unlisted label leaves the timeout unchanged.
                batterySaverController.setScreenTimeout(context, 15000);
            } else if (saveMode.getScreenTimeout().equals("30s")) {
                batterySaverController.setScreenTimeout(context, 30000);
            } else if (saveMode.getScreenTimeout().equals("1m")) {
                batterySaverController.setScreenTimeout(context, 60000);
            } else if (saveMode.getScreenTimeout().equals("2m")) {
                batterySaverController.setScreenTimeout(context, 120000);
            } else if (saveMode.getScreenTimeout().equals("5m")) {
                batterySaverController.setScreenTimeout(context, 300000);
            } else if (saveMode.getScreenTimeout().equals("10m")) {
                batterySaverController.setScreenTimeout(context, 600000);
            } else if (saveMode.getScreenTimeout().equals("30m")) {
                batterySaverController.setScreenTimeout(context, 1800000);
            }

            // Setting Brightness
            if (saveMode.getBrightness().equals("1000")) {
                // "1000" selects automatic brightness. A percent label sets a fixed level, and any
                // other value changes nothing.
                batterySaverController.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else if (saveMode.getBrightness().equals("10%")) {
                batterySaverController.setBrightnessPercent(10);
            } else if (saveMode.getBrightness().equals("20%")) {
                batterySaverController.setBrightnessPercent(20);
            } else if (saveMode.getBrightness().equals("30%")) {
                batterySaverController.setBrightnessPercent(30);
            } else if (saveMode.getBrightness().equals("50%")) {
                batterySaverController.setBrightnessPercent(50);
            } else if (saveMode.getBrightness().equals("80%")) {
                batterySaverController.setBrightnessPercent(80);
            } else if (saveMode.getBrightness().equals("100%")) {
                batterySaverController.setBrightnessPercent(100);
            }
        } catch (Exception e) {
            // The exception is logged, not rethrown, so a failed update just ends the broadcast.
            Log.e("BroadcastAlarmReceiverEnd", "schedule end mode not applied", e);
        } finally {
            // db is null only when the helper constructor threw, and then there is nothing to
            // close.
            if (db != null) db.closeDatabase();
        }
    }
}
