/*
 * Listens for the close-system-dialogs broadcast and turns its reason extra into callbacks.
 * "homekey" calls onHomeKey, "recentapps" calls onRecentAppsKey, and other reasons are ignored.
 * setListener must be called before register because it is what creates the receiver; without it,
 * register and unregister do nothing. Each register should be paired with one unregister on the
 * same context.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class SystemDialogWatcher {
	
  
    public interface HomeKeyListener {
       
        void onHomeKey();

   
        void onRecentAppsKey();
    }

    private Context context;
    private HomeKeyListener listener;
    private DialogReceiver receiver;

    private IntentFilter filter =
            new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );

    public SystemDialogWatcher(Context context) {
        this.context = context;
    }


    public void register() {
        if( receiver != null ) {
            context.registerReceiver(receiver, filter);
          
        }
    }


    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // A new receiver is created on every call.
        receiver = new DialogReceiver();
     
    }

   
    public void unregister() {
        if( receiver != null ) {
            context.unregisterReceiver(receiver);
           
        }
    }

    class DialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            	Log.i("dev.tag", "CLOSE_SYSTEM_DIALOGS");
                String reason = intent.getStringExtra("reason");
               
                Log.i("dev.tag", "reason = " + reason);
                // When the broadcast carries no reason extra, or no listener is set, nothing is
                // reported.
                if(reason != null) {
                    if(listener != null) {

                        if(reason.equals("homekey")) {
                            listener.onHomeKey();
                           
                        }
                        else if(reason.equals("recentapps")) {
                            listener.onRecentAppsKey();
                           
                        }

                    }

                }

            }
        }
    }

}
