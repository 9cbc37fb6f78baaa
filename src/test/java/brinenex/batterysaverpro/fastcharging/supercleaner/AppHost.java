/*
 * Stands in for the launcher, the system's service handling and the package manager under
 * Robolectric. start clears the service cache and registers the bind for MonitorAppsLockService.
 * It then builds the launcher activity through its full setup and runs any services that activity
 * asked to start; launch adds a wait for the splash view. The services map keeps one instance per
 * service class, so a started service and a bound service are the same object. All waiting goes
 * through idle, which advances the main looper's clock.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import brinenex.batterysaverpro.fastcharging.supercleaner.service.MonitorAppsLockService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part around the app under Robolectric: starts the services the app asks for,
 * serves its binds, launches the manifest's launcher and the activities the app starts.
 */
public final class AppHost {
    /**
     * Holds one instance per service class, reused by serveBind, runStartedServices and service
     * until start clears it.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the MAIN/LAUNCHER activity as the launcher would and runs it until the dashboard shows. */
    public static ActivityGreenBattery launch() throws Exception {
        Activity activity = start().get();
        // Waits up to ten simulated seconds, one second at a time, for the splash view to go; a
        // missing view counts as gone.
        for (int i = 0; i < 10 && isShown(activity.findViewById(R.id.view_splash)); i++) idle(1000);
        // The cast fails with a ClassCastException if the launcher activity is another class.
        return (ActivityGreenBattery) activity;
    }

    /** Starts the MAIN/LAUNCHER activity as the launcher would; its controller can end it again. */
    public static ActivityController<? extends Activity> start() throws Exception {
        services.clear();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Registered before the activity is built, so a bind made during its setup finds the
        // binder.
        serveBind(MonitorAppsLockService.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Services started during setup run only now, after the activity is resumed.
        runStartedServices();
        return controller;
    }

    /** Creates a service and registers its binder, so a bindService call gets it. */
    public static <T extends Service> T serveBind(Class<T> type) {
        T service = service(type, new Intent(app(), type));
        IBinder binder = service.onBind(new Intent(app(), type));
        if (binder != null) {
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type), binder);
        }
        return service;
    }

    /** Runs onStartCommand for every service the app has asked to start since the last call. */
    public static void runStartedServices() throws Exception {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        // Start IDs count from 1 again on every call.
        int startId = 1;
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // A service asked to start twice is created once and gets onStartCommand twice.
            service(type, intent).onStartCommand(intent, 0, startId++);
        }
        // Then runs the main-looper tasks that the start commands posted.
        idle(0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type, Intent intent) {
        Service service = services.get(type);
        if (service == null) {
            // create runs onCreate; nothing here ever destroys the service.
            service = Robolectric.buildService(type, intent).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** Opens the activity the given one started last, as the system would. */
    public static <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Screens of other apps (system settings, the store) are not run here.
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Installs a package with the given label and flags, as the package manager would list it. */
    public static PackageInfo installApp(String packageName, CharSequence label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns, so the app sees label as the app's name.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs the tasks due by then; 0 runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static boolean isShown(View view) {
        // Null-safe, so a view missing from the layout reads as not shown.
        return view != null && view.isShown();
    }

    /**
     * Run the platform's own TabHost and TabSpec (robolectric.properties names them): Robolectric's
     * older shadows add the tab views beside the TabWidget, where they get no width and take no taps.
     */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }
}
