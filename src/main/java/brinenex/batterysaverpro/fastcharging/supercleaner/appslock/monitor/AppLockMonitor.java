/*
 * Decides, each time a new foreground package is reported, whether to cover it with the
 * ActivityAppsLock screen, and learns through a permission-guarded broadcast when the user has
 * passed that screen. currentPackage holds the last app let through, and reports matching it are
 * ignored. After a lock screen is launched it is left unchanged, so the locked app stays pending
 * until the pass broadcast names it. With the re-lock policy on, a passed package stays in
 * relockTimers for the configured number of minutes and is not locked again while it is there. The
 * receiver and onForegroundApp synchronize on the monitor because both touch this shared state.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.ActivityAppsLock;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedAppStore;

import java.util.Hashtable;

/**
 * <code>AppLockMonitor</code> monitors the foreground app, and displays the 
 * lock screen when necessary.
 */
public class AppLockMonitor implements ForegroundAppListener {
	/** Signature permission (see the manifest) that a sender of action_application_passed must hold. */
	public static final String PASSED_PERMISSION = "brinenex.batterysaverpro.fastcharging.supercleaner.permission.APP_BROADCAST";
	private Context context;
	public String currentPackage = "";
	public Hashtable<String, Runnable> relockTimers;
	public SharedPreferences prefs;
	/** Takes action_application_passed until stop(). */
	private BroadcastReceiver passedReceiver;
	
	public AppLockMonitor(Context c) {
		context = c;
		relockTimers = new Hashtable<String, Runnable>();
		// Holds the re_lock_policy, timeout and password settings read below.
		prefs = context.getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);
		// With a null scheduler, onReceive runs on the main thread, which is also the looper the
		// Handler created inside it attaches to.
		context.registerReceiver(
				passedReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						synchronized (AppLockMonitor.this) {
							// The passed package becomes current, so further reports of that same
							// package are ignored instead of locking it again.
							currentPackage = intent.getStringExtra("packageName");
							ActivityAppsLock.isLockShowing = false;
	
							if (prefs.getBoolean("re_lock_policy", false)) {
								RelockTask task = new RelockTask(currentPackage);

								relockTimers.put(currentPackage, task);
								
								// drop the entry again once the timeout (in minutes) has passed
								new Handler().postDelayed(task, 60000L * prefs.getInt("timeout", 1));
							}
						}
					}
				}, new IntentFilter("action_application_passed"), PASSED_PERMISSION, null);
	}

	/**
	 * Unregisters the receiver, so a replaced or stopped monitor no longer resets the lock screen
	 * flag when an app is passed.
	 */
	public void stop() {
		// Call this once per monitor; unregistering a receiver that is no longer registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(passedReceiver);
	}

	private void launchLockScreen(String packageName) {
		//start lock screen
	
		Intent lockWindow = new Intent(context, 
				ActivityAppsLock.class);
		lockWindow.putExtra("packageName", packageName);
		lockWindow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// showing from the launch on, so the next 50 ms poll does not stack another lock screen
		ActivityAppsLock.isLockShowing = true;
		context.startActivity(lockWindow);
	}

	/**
	 * {@inheritDoc}
	 * This implementation of <code>onForegroundApp(String)</code> shows the 
	 * lock screen if a password is set and the new foreground application is 
	 * locked or is the package installer, unless the re-lock policy is enabled 
	 * and the application is still within its re-lock timeout.
	 */
	@Override
	public void onForegroundApp(String packageName) {
		synchronized (this) {
			// Repeated reports of the same package, such as from polling, stop here.
			if (!packageName.equals(currentPackage)) {
				if (packageName.equals(context.getPackageName())) {
					// The app's own package becomes current without any lock check, so its own
					// screens, including the lock screen, are never locked.
					currentPackage = packageName;
				} else if (prefs.getBoolean("re_lock_policy", false) == false
						|| relockTimers.containsKey(packageName) == false) {
					// A fresh store is built on every switch, re-reading apps_locked.json, so
					// locks changed elsewhere take effect on the next switch.
					LockedAppStore store = new LockedAppStore(context);

					// With no password saved, nothing is locked and the package simply becomes
					// current.
					if (prefs.getString("password", null) != null) {
						// Starting app info or uninstalling - need to lock
						if (packageName.equals("com.android.packageinstaller")
								&& !ActivityAppsLock.isLockShowing) {
							launchLockScreen(packageName);
							// Returning before currentPackage is updated keeps the package
							// pending, so only the pass broadcast moves it on.
							return;
						}
						// if the app is locked, show the lock activity
						if (store.isLocked(packageName)
								&& !ActivityAppsLock.isLockShowing) {
							launchLockScreen(packageName);
							return;
						}
					}

					currentPackage = packageName;
				}
			}
		}
	}

	private class RelockTask implements Runnable {
		private String packageName;
		
		public RelockTask(String pkgName) {
			packageName = pkgName;
		}
		
		@Override
		public void run() {
			// Once removed, the package is checked against the store again the next time it
			// becomes the foreground app.
			relockTimers.remove(packageName);
		}
	}	
}
