/*
 * Shows the app's main screen as a navigation drawer: a dashboard fragment, entries that open
 * other screens, and a bottom entry that opens a web page. init runs once at creation. It starts
 * MyAppService if needed and creates the ad helper and the preference store. It records and
 * applies the language, flags whether the last optimization was under five minutes ago, then
 * builds the drawer and asks for the overlay permission. onResume reapplies the language and binds
 * MonitorAppsLockService, whose binder fills mService, and onStop unbinds it. onDestroy closes the
 * store, deletes cache folders and kills the process.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityDeviceInformation;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityPolicyView;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySetting;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.ActivityBatteryUsage;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MonitorAppsLockService;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MyAppService;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ActivityGreenBattery extends MaterialNavigationDrawer<Object> {
	/**
	 * Time of the last back press handled while the drawer was closed; a second press within 1000
	 * ms of it exits.
	 */
	private long lastBackPressTime = 0;
    /**
     * Static so other classes can reach the ad helper; each init call replaces it, and
     * onActivityResult forwards results to it only when it is non-null.
     */
    public static AdsUtils featureManager;
    /**
     * Opened in init and closed and nulled in onDestroy; saveLanguageDefault and applyLanguage
     * read it without a null check, so init must run first.
     */
    private PowerDoctorDbHelper mPref;
    /**
     * True from onServiceConnected until disconnect or unbind; onStop unbinds only while this is
     * true and mService is set.
     */
    public boolean mBound = false;
    /**
     * Header container taken from the inflated custom drawer layout; setupDrawerHeader paints it
     * white.
     */
    private RelativeLayout mCustomDrawer;
    @Override
    public void setTitle(CharSequence title) { getSupportActionBar().setTitle(title); }
    /**
     * Receives the binding that onResume starts on every resume.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBound = true;
            // The cast assumes the bound service hands back its own LocalBinder, which exposes the
            // service object directly.
            MonitorAppsLockService.LocalBinder binder = (MonitorAppsLockService.LocalBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing both fields lets onStop skip unbinding once the connection is gone.
            mService = null;
            mBound = false;
        }
    };
    public MonitorAppsLockService mService;

    /**
     * Empty callbacks handed to AdsUtils, so nothing here reacts when an ad opens or closes.
     */
    AdsUtils.FeatureCallback mFeatureListener = new AdsUtils.FeatureCallback() {
        @Override
        public void onOpened() {

        }

        @Override
        public void onClosed() {

        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // Any exception during setup prints its stack trace and closes the activity rather than
        // leaving a half-built drawer on screen.
        try{
            // From Android 8.0 a service started from here must go through startForegroundService;
            // earlier versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if (!AppUtils.isServiceRunning(this.getApplicationContext(), MyAppService.class)) {
                    startForegroundService(new Intent(this, MyAppService.class));
                }
            } else {
                if (!AppUtils.isServiceRunning(this.getApplicationContext(), MyAppService.class)) {
                    startService(new Intent(this, MyAppService.class));
                }
            }

            featureManager = new AdsUtils(this, mFeatureListener);

            // Must be created before saveLanguageDefault, which writes through it.
            mPref = new PowerDoctorDbHelper(this.getApplicationContext());

            saveLanguageDefault();

            // Epoch milliseconds of the last optimization; 300000 ms is five minutes, so a value
            // stored 200000 ms ago sets the flag true and one stored 400000 ms ago sets it false.
            long timeAutoBoost = mPref.getStaticLong("COLUMN_TIME_OPTIMIZE");
            if ((System.currentTimeMillis() - timeAutoBoost > 300000)) {
                BatteryConstants.isOptimizedRecently = false;
            } else {
                BatteryConstants.isOptimizedRecently = true;
            }

            // Cached in static fields for other screens to read.
            BatteryConstants.deviceStatus = AppUtils.getDeviceStatus(getApplicationContext());
            BatteryConstants.batteryCapacity = AppUtils.getBatteryCapacity(getApplicationContext());
            setupDrawerHeader();

            // Only this first section hosts a fragment inside this activity; the later sections
            // launch separate activities through intents.
            addSection(newSection(R.string.app_name, GreenBatteryFragment.newInstance(this)).setSectionColor(getResources().getColor(R.color.color_cyan_1)), false, getResources().getColor(R.color.color_cyan_1));

            Intent cpuIntent = new Intent(this, ActivityCpuCooler.class);
            // Passes false under EXTRA_KILL for the cooler screen to read.
            cpuIntent.putExtra("EXTRA_KILL", false);
            addSection(newSection(R.string.pc_device_cooler, R.drawable.icon_notify_cpu_high, cpuIntent), true, getResources().getColor(R.color.color_orange_1));

            addSection(newSection(R.string.bd_charge_history, R.drawable.ic_flash, new Intent(this, ActivityBatteryUsage.class)), true, getResources().getColor(R.color.color_progress_ram_info));

            addSection(newSection(R.string.pc_device_info, R.drawable.ic_info, new Intent(this, ActivityDeviceInformation.class)), true, getResources().getColor(R.color.color_blue_1));

            addDivisor();

            addSection(newSection(R.string.pc_menu_setting, R.drawable.ic_settings, new Intent(this, ActivitySetting.class)), true, getResources().getColor(R.color.color_cyan_1));
            addSection(newSection(R.string.pc_about_privacy, R.drawable.ic_policy, new Intent(this, ActivityPolicyView.class)), true, getResources().getColor(R.color.color_cyan_1));

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps+Studio"));
            // The bottom entry opens the page with whatever app handles ACTION_VIEW for that
            // address.
            addBottomSection(newSection(R.string.green_power_studio, intent));
            /*Check SYSTEM_ALERT_WINDOW permission*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission, opens the system settings page for this package;
                // the outcome is not checked, so the check repeats on the next init.
                if (!Settings.canDrawOverlays(this)) {
                    Intent canDrawIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(canDrawIntent);
                }
            }
        } catch (RuntimeException rx) {
            rx.printStackTrace();
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void setupDrawerHeader () {
        setBarColors(Color.WHITE, Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light status bar flag makes status bar icons dark so they stay visible on
                // white; below Android 6.0 that flag does not exist, so the bar is made black
                // instead.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
        // Inflated with no parent and then handed to the drawer as its header view.
        View customLayout = LayoutInflater.from(this).inflate(R.layout.view_custom_drawer, null);
        mCustomDrawer = (RelativeLayout) customLayout.findViewById(R.id.view_drawer);
        setDrawerHeaderCustom(customLayout);
        getSupportActionBar().hide();
        mCustomDrawer.setBackgroundColor(Color.WHITE);
    }

    public void saveLanguageDefault() {
        // Runs on every init, so the stored default always tracks the current system language,
        // such as "en".
        Locale locale = getResources().getConfiguration().locale;
        String languageCode = locale.getLanguage().toLowerCase();
        //default language
        mPref.setStaticString("COLUMN_SETTING_LANGUAGE_DEFAULT", languageCode);
        applyLanguage();
    }

    public void applyLanguage(){
        // "N/A" in COLUMN_SETTING_LANGUAGE means the user made no choice, so the recorded system
        // default is used.
        String language = mPref.getStaticString("COLUMN_SETTING_LANGUAGE");
        String languageDefault = mPref.getStaticString("COLUMN_SETTING_LANGUAGE_DEFAULT");
        //change language
        if (!language.equalsIgnoreCase("N/A")) {
            languageDefault = language;
        }
        Locale locale;
        // A value with a space is read as language then country, so "pt BR" gives Locale("pt",
        // "BR"); any third part is ignored, and a value without a space is used whole as the
        // language.
        String[] lang = languageDefault.split(" ");
        if(lang.length > 1)
            locale = new Locale(lang[0], lang[1]);
        else
            locale = new Locale(lang[0]);
        //update language
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the base context's resources so strings load in the new locale;
        // reloadSectionTitles then refreshes the drawer labels to match.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        reloadSectionTitles();
    }

    public void clearCache() {
        // The cache directory's parent is the app's data folder; of its children, only the one
        // named "cache" is deleted.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (s.equals("cache")) AppUtils.deleteDir(new File(appDir, s));
            }
        }
        // getExternalCacheDir returns null when external storage is unavailable; otherwise each
        // entry is deleted, then the folder itself.
        File file= getExternalCacheDir();
        if (file != null) {
            File[] subFiles = file.listFiles();
            for (File subFile : subFiles) {
                if (subFile != null) AppUtils.deleteDir(subFile);
            }
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (featureManager != null) featureManager.onActivityResult(requestCode, resultCode, data);
        // Codes 0 (the dashboard's optimize screen) and 11 are passed to every fragment of the manager even
        // when data is null. Codes 10 and 12 are passed only when data is present.
        if (requestCode == 0 || requestCode == 11) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) fragment.onActivityResult(requestCode, resultCode, data);
        }

        if ((requestCode == 10 || requestCode == 12) && data != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When drawerClosed is false, the back press is ignored entirely.
        if(drawerClosed) {
            // While shouldPromptRating holds and COLUMN_IS_RATED is false, the exit dialog
            // replaces the double-press exit.
            if (AppUtils.shouldPromptRating(getApplicationContext())){
                boolean isRate = mPref.getStaticBoolean("COLUMN_IS_RATED");
                if (!isRate) {
                    DialogManager dialogManager = new DialogManager(this);
                    dialogManager.showExitAppDialog(this);
                } else if (System.currentTimeMillis() < lastBackPressTime + 1000) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pc_press_once_again_to_exit, Toast.LENGTH_LONG).show();
                }
            } else if (System.currentTimeMillis() < lastBackPressTime + 1000) {
                super.onBackPressed();
            } else {
                Toast.makeText(getApplicationContext(), R.string.pc_press_once_again_to_exit, Toast.LENGTH_LONG).show();
            }
            // Updated on every handled press, including ones that only showed the dialog or the
            // toast, so each press restarts the 1000 ms window.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors while closing the store or clearing the cache are only logged, so the process is
        // still killed below.
        try {
            if (mPref != null) {
                mPref.closeDatabase();
                mPref = null;
            }
            clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
        // Ends the whole process, so anything else running in it stops with this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Reapplied on every resume, so a language picked on another screen takes effect on
            // return.
            applyLanguage();
            Intent intent = new Intent(this, MonitorAppsLockService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if (!AppUtils.isServiceRunning(this, MonitorAppsLockService.class)) {
                    startForegroundService(intent);
                }
            } else {
                if (!AppUtils.isServiceRunning(this, MonitorAppsLockService.class)) {
                    startService(intent);
                }
            }
            // Binds on every resume; BIND_AUTO_CREATE creates the service if it is not running.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException rx) {
            // Failures here close the activity without logging anything.
            finish();
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the bindService call in onResume; resetting mBound keeps a later onStop from
        // unbinding twice.
        if (mBound && mService != null){
            unbindService(mConnection);
            mBound = false;
        }
    }
}
