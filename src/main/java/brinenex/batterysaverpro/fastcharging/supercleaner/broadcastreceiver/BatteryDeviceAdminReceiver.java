/*
 * Empty device admin component that the lock-screen action checks and asks the user to activate.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver;

import android.app.admin.DeviceAdminReceiver;

public class BatteryDeviceAdminReceiver extends DeviceAdminReceiver {

}
