/*
 * Applies a saved power-saving mode when a scheduled broadcast arrives. The mode id is taken from
 * the sixth field of the last enabled schedule entry, or "2" when no entry is enabled. The mode
 * row is read from the database and its settings are pushed through the controller, and the
 * database is closed in the finally block. Wi-Fi, Bluetooth and mobile data are only ever switched
 * off here, and exceptions are not caught.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;

public class BroadcastAlarmReceiverStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String modeId = "2";
        // Created before the try, so if the constructor fails there is no helper to close.
        PowerDoctorDbHelper db = new PowerDoctorDbHelper(context);
        try {
            String scheduleList = db.getStaticString("COLUMN_SCHEDULE_LIST");
            // Entries split on "@" and fields on "_", and later enabled entries overwrite earlier
            // ones. For "true_a_b_c_d_3_4" the id is "3", the value at index 5.
            String entries[] = scheduleList.split("@");
            for (int i = 0; i < entries.length; i++) {
                String fields[] = entries[i].split("_");
                if (fields[0].equals("true")) {
                    modeId = fields[5];
                }
            }

            BatterySaverController batterySaverController = new BatterySaverController(context);
            // Only the first row is used. An empty result or a malformed entry throws out of
            // onReceive, after the finally below closes the database.
            SaveMode saveMode = db.getSaveModeById(modeId).get(0);
            // Setting wifi settings
            if (saveMode.getWifi().equals("0")) {
                // Only "0" acts. Any other value leaves Wi-Fi in its current state, and the same
                // holds for Bluetooth and data below.
                batterySaverController.setWifiEnabled(false);
            }
            // Setting bluetooth settings
            if (saveMode.getBluetooth().equals("0")) {
                batterySaverController.setBluetoothEnabled(false);
            }
            // Setting Cellular settings
            if (saveMode.getMobileData().equals("0")) {
                batterySaverController.setMobileDataEnabled(false);
            }
            // Setting AutoSync
            if (saveMode.getSync().equals("0")) {
                // Sync changes only for "0" or "1". Other values leave it untouched.
                batterySaverController.setSyncEnabled(false);
            } else if (saveMode.getSync().equals("1")) {
                batterySaverController.setSyncEnabled(true);
            }
            // Setting Screen Timeout
            if (saveMode.getScreenTimeout().equals("15s")) {
                // Labels map to milliseconds: "30s" becomes 30000 and "30m" becomes 30 × 60000 =
                // 1800000. An unknown label changes nothing.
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
                // "1000" switches to automatic brightness. The percent labels set a fixed level,
                // and anything else is ignored.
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
        } finally {
            db.closeDatabase();
        }
    }
}
