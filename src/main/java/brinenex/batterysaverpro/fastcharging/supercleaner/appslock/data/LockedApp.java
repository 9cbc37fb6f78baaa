/*
 * Models one installed app for the lock feature: its display name, package name, whether it is
 * locked and whether it is a system app. Ordering and equality use different fields. compareTo
 * sorts system apps first, then locked apps, then by name within each group, while equals looks
 * only at the package name. systemApp is not a constructor argument, so it stays false until
 * setSystemApp is called, and until then the app counts as a non-system app when sorting.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data;

/**
 * Class <code>LockedApp</code> represents an application that can be 
 * password-protected.
 */
public class LockedApp implements Comparable
{
	/**
	 * packageName identifies the app in the store and in equals; appName is used for display and
	 * as the tie-breaker when sorting.
	 */
	private String packageName, appName;
	private boolean locked, systemApp;

	/**
	 * Creates an instance of <code>LockedApp</code>.
	 * @param app The application's name.
	 * @param pkg The application's package name.
	 * @param lock <code>true</code> if the app should be password-protected; 
	 * <code>false</code> otherwise.
	 */
	public LockedApp(String app, String pkg, boolean lock)
	{
		appName = app;
		packageName = pkg;
		locked = lock;
	}

	/**
	 * @return The package name of the locked app.
	 */
	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * Sets whether or not the app should be locked.
	 * @param lock <code>true</code> if the app should be locked, otherwise <code>false</code>.
	 */
	public void setLocked(boolean lock)
	{
		locked = lock;
	}

	/**
	 * Sets whether or not the app is a system application.
	 * @param system <code>true</code> if the app is a system app; <code>
	 * false</code> otherwise.
	 */
	public void setSystemApp(boolean system)
	{
		systemApp = system;
	}

	/**
	 * @return <code>true</code> if the app is locked, <code>false</code>
	 * if the application is not locked.
	 */
	public boolean isLocked()
	{
		return locked;
	}
	
	/**
	 * @return The name of the app.
	 */
	public String getAppName()
	{
		return appName;
	}
	
	/**
	 * Compares this <code>LockedApp</code> to the specified object.
	 *  @return a negative, zero, or positive value if this object is less than,
	 * equal to, or greater than <code>obj</code>.
	 */
	@Override
	public int compareTo(Object obj)
	{
		// The cast means comparing against anything other than a LockedApp throws
		// ClassCastException, so a list sorted this way must hold only LockedApp objects.
		LockedApp app = (LockedApp)obj;

		// Worked example: a locked non-system app "Mail" compared with an unlocked non-system app
		// "Camera" returns -1, so Mail sorts first despite its name. Two unlocked non-system apps
		// fall back to plain name order.
		return compareWith(app);
	}
	
	/**
	 * Orders this app and the specified app: system apps first, then locked 
	 * apps, and by app name within the same group.
	 * @param app The app to compare against.
	 * @return a negative, zero, or positive value if this app is less than,
	 * equal to, or greater than <code>app</code>.
	 */
	public int compareWith(LockedApp app)
	{
		// put all system apps in front
		if(systemApp == true && app.isSystemApp() == true)
			return appName.compareTo(app.getAppName());
		else if(systemApp == false && app.isSystemApp() == true)
			return 1;
		else if(systemApp == false) // neither app is a system app
		{
			// put the locked apps at the front
			if(locked == true && app.locked == true)
				return appName.compareTo(app.getAppName());
			else if(locked == false && app.locked == true)
				return 1;
			else if(locked == false) // neither app is locked
				return appName.compareTo(app.getAppName());
		}
		
		// this app is a system app or the only locked one, so it goes first
		return -1;
	}
	
	/**
	 * @return True if the app is a system application, false otherwise.
	 */
	public boolean isSystemApp()
	{
		return systemApp;
	}
	
	/**
	 * Determines whether this LockedApp is equal to the specified object.
	 * @param o The object against which equality should be checked.
	 * @return True if o is a LockedApp with the same package name; false otherwise.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof LockedApp))
			return false;

		LockedApp other = (LockedApp)o;
		
		// Two LockedApp objects with the same package but different names or lock flags are equal;
		// a null packageName here throws NullPointerException.
		return packageName.equals(other.getPackageName());
	}
}
