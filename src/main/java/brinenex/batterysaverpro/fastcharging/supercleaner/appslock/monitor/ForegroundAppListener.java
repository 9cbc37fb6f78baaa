package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor;

/**
 * Interface <code>ForegroundAppListener</code> defines an object which accepts 
 * notification about changes in the device's foreground application. An object
 * which wishes to be informed of these events should monitor the device's 
 * foreground application and then call the {@link #onForegroundApp(String)} 
 * callback when the device's foreground application changes.
 */
public interface ForegroundAppListener {
	/**
	 * Informs the listener that the device's foreground application has 
	 * changed.
	 * @param packageName The package name of the new foreground application.
	 */
	public void onForegroundApp(String packageName);
}
