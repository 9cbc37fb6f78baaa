/*
 * Runs a "fast charging" screen that stops background processes of other apps, shows their icons
 * flying into four containers while it works, then applies the stored radio, sync and brightness
 * choices and plays a done sequence. onCreate builds the settings objects, starts ad loading,
 * wires the views and launches CleanTask on a thread pool. The task reports icons and status text
 * to the UI thread through progress updates and, when it ends, triggers showDoneAnimation. That
 * chain runs fadeOutTimer, then an interstitial if one is ready, and finally showDoneView.
 * killOnExit decides whether onDestroy ends the whole app process.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdListenerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatterySaverController;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.WaveDrawable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class ActivityFastCharging extends AppCompatActivity {

    /**
     * Used as the placement tag handed to NativeAdManager.
     */
    private static final String tag = "ActivityFastCharging";

    //native ads
    private NativeAdLayout fbNativeContainer;
    /**
     * Ad views are looked up only when AdsUtils.canShowAds allows ads; otherwise these stay null.
     */
    private FrameLayout amNativeContainer;
    private RelativeLayout adsView;
    /**
     * Null unless initAds ran its ad branch; onDestroy checks for that before destroying it.
     */
    NativeAdManager nativeAdManager;

    //full screen ads
    private com.google.android.gms.ads.InterstitialAd amFullAd;
    /**
     * Created in loadFbFullAd; onDestroy and the fade-out handler both check it for null first.
     */
    private InterstitialAd fbFullAd;

    /**
     * Panel of follow-up actions, kept GONE until showDoneView slides it in.
     */
    private LinearLayout doneView;

    private View waveView;
    private ImageView fanImage;
    /**
     * Expanding wave behind the fan, built in initViews with a radius of half the
     * wave_cool_down_width dimension.
     */
    private WaveDrawable waveDrawable;
    private ImageView doneTick;
    /**
     * statusText holds the headline and contentInfo the "scanning ..." line updated by CleanTask.
     */
    private TextView statusText, contentInfo;
    private FrameLayout btnBack;
    /**
     * Holds the whole charging animation; fadeOutTimer hides it before the done panel appears.
     */
    private FrameLayout fastChargingView;
    private LinearLayout btnCleanRam, btnCleanJunk, btnCoolDown, btnAppManager;

    /**
     * Each value becomes FrameLayout.LayoutParams.gravity for a boost icon inside one container.
     */
    private int[] positionsA = new int[]{Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT};
    /**
     * Each row has three entries, the same length as positionsA, which addBoostIcon uses as its
     * random range.
     */
    private int[] positionsB = new int[]{Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] positionsC = new int[]{Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] positionsD = new int[]{Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT};
    /**
     * Row i gives the gravities for boostContainers[i], so the two arrays must keep the same order
     * and length of four.
     */
    private int[][] gravities = new int[][]{positionsA, positionsB, positionsC, positionsD};
    /**
     * Filled in initViews from four layout containers before CleanTask starts.
     */
    private FrameLayout[] boostContainers = new FrameLayout[4];
    /**
     * Round-robin cursor into boostContainers and gravities; it stays within 0..3.
     */
    private int boostIndex = 0;
    /**
     * Opened in onCreate and closed and nulled in onDestroy.
     */
    private PowerDoctorDbHelper settingsStore;
    private BatterySaverController fastChargeSettings;
    /**
     * Defaults to true; onCreate replaces it with the EXTRA_KILL extra, and the navigation buttons
     * clear it before finishing.
     */
    private boolean killOnExit = true;
    /**
     * True while CleanTask's background work runs; onBackPressed is ignored while it is set.
     */
    private boolean scanning = false;

    /**
     * Places one icon in the next container in turn, at a random one of that container's three
     * gravities, and animates it out of view. A null drawable is ignored, so a failed icon lookup
     * adds nothing.
     */
    public void addBoostIcon(Drawable drawable) {
        if (drawable != null) {
            int min = 0;
            // With three positions, max is 2, so nextInt(3) gives 0, 1 or 2.
            int max = positionsA.length - 1;
            Random r = new Random();
            int rand = r.nextInt(max - min + 1) + min;
            int height = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.height = height;
            params.width = height;

            // Example: on the second icon boostIndex is 1, and rand 2 picks CENTER_VERTICAL |
            // RIGHT from positionsB.
            params.gravity = gravities[boostIndex][rand];
            Animation animation;
            // Each container has its own animation resource, chosen by the same index as the
            // container.
            if (boostIndex == 0) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);
            } else if (boostIndex == 1) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_2);
            } else if (boostIndex == 2) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_3);
            } else if (boostIndex == 3) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_4);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_0);
            }
            final ImageView icon = new ImageView(this);
            // The icon is added before boostIndex advances, so the container and the animation
            // share one index.
            boostContainers[boostIndex].addView(icon, params);
            boostIndex++;
            // After the fourth icon the cursor wraps, so the fifth icon goes back into container
            // 0.
            if (boostIndex >= boostContainers.length) {
                boostIndex = 0;
            }
            icon.setImageDrawable(drawable);
            icon.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The view is hidden once its animation ends but stays attached to its
                    // container.
                    icon.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * Back returns a result; the other buttons open a tool screen and then finish this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    Intent data = new Intent();
                    // Callers receive RESULT_MODE 11 with RESULT_OK; onBackPressed still does
                    // nothing while scanning is true.
                    data.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, data);
                    onBackPressed();
                    break;
                case R.id.btn_clean_ram:
                    Intent intent = new Intent(getApplicationContext(), ActivityMemoryBoost.class);
                    // Passes this screen's kill flag on, so the next screen can end the process on
                    // exit instead.
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    // Cleared before finish so onDestroy does not kill the process that now hosts
                    // the activity just started.
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_clean_junk:
                    intent = new Intent(getApplicationContext(), ActivityCleanJunk.class);
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_cool_down:
                    intent = new Intent(getApplicationContext(), ActivityCpuCooler.class);
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                // Unlike the other three targets, no EXTRA_KILL extra is sent to the apps manager.
                case R.id.btn_app_manager:
                    intent = new Intent(getApplicationContext(), ActivityAppsManager.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
            }
        }
    };

    /**
     * Only when ads are allowed, this binds the native ad views and loads both interstitials plus
     * native ads.
     */
    private void initAds() {
        if (AdsUtils.canShowAds(getApplicationContext())) {
            fbNativeContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amNativeContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            adsView = (RelativeLayout) findViewById(R.id.view_ads);
            nativeAdManager = new NativeAdManager(getApplicationContext(), tag);
            nativeAdManager.setAdContainers(amNativeContainer, fbNativeContainer, adsView);
            nativeAdManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
            // Any exception during ad loading is logged and swallowed, so the screen still builds.
            try {
                loadFbFullAd();
                loadAmFullAd();
                nativeAdManager.loadAds();
            } catch (Exception e) {
                Log.i("dev.log", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Fallback for pre-Lollipop devices; it has effect only from KitKat on.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets content draw under it, so a placeholder view sized to
            // the bar's height supplies the color.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Every finish, including the ones from the buttons, gets the slide-out transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Raw AsyncTask: the overrides at its end cast Object arrays and forward to killRunningApps,
     * updateProgress and onCleanFinished.
     */
    public class CleanTask extends AsyncTask {

        /**
         * Inside CleanTask this String shadows the activity's statusText TextView, so statusText
         * here means this field.
         */
        String statusText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It picks a process source by API level, stops background
         * processes for each entry and publishes its icon and logo, pausing 100 ms per entry. It
         * then applies the stored fast-charge settings and holds a 1.5 s optimize message.
         */
        protected Void killRunningApps(Void... params) {
            // Set here on the worker thread; onCleanFinished clears it on the UI thread.
            scanning = true;
            try {
                ActivityManager am = ((ActivityManager) ActivityFastCharging.this.getSystemService(Context.ACTIVITY_SERVICE));
                // API 26 and above: the loop walks installed packages instead of running
                // processes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    List<PackageInfo> packageList =
                            getPackageManager().getInstalledPackages(0);
                    // Run time grows with package count: for example, 30 non-system packages add
                    // about 3 s of sleeps before the final 1.5 s.
                    for (int x = 0; x < packageList.size(); x++) {
                        PackageInfo p = packageList.get(x);
                        // Only packages without FLAG_SYSTEM are targeted, and this branch does not
                        // skip the app's own package.
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            am.killBackgroundProcesses(p.packageName);
                            // Icon and logo are sent separately, so one entry can add up to two
                            // icons; nulls are dropped by addBoostIcon.
                            publishIcon(AppUtils.getAppIcon(p.packageName, getApplicationContext()));
                            publishIcon(AppUtils.getAppLogo(p.packageName, getApplicationContext()));
                            // An empty array refreshes the status line without adding an icon.
                            publishProgress(new Drawable[0]);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // API 22 to 25: running services are grouped by the package of their service
                    // component.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Maps package name to that package's running services; only the first
                        // service of each group is used below.
                        Hashtable<String, List<ActivityManager.RunningServiceInfo>> services = new Hashtable();
                        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) ActivityFastCharging.this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                            String processName = service.service.getPackageName();
                            // The first service seen for a package starts a new list, and later
                            // ones are appended.
                            if (services.get(processName) == null) {
                                List<ActivityManager.RunningServiceInfo> infos = new ArrayList();
                                infos.add(service);
                                services.put(processName, infos);
                            } else {
                                services.get(processName).add(service);
                            }
                        }
                        for (String processName : services.keySet()) {
                            List<ActivityManager.RunningServiceInfo> infos = services.get(processName);
                            // The text before any ":" is the process's base name, for example
                            // "pkg.name:remote" becomes "pkg.name". Names containing this app's
                            // package name are skipped.
                            if (!infos.get(0).process.split(":")[0].contains(ActivityFastCharging.this.getPackageName())) {
                                am.killBackgroundProcesses(infos.get(0).process.split(":")[0]);
                                publishIcon(AppUtils.getAppIcon(infos.get(0).process.split(":")[0], getApplicationContext()));
                                publishIcon(AppUtils.getAppLogo(infos.get(0).process.split(":")[0], getApplicationContext()));
                                publishProgress(new Drawable[0]);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Emptied once the loop has used it; the table is local to this call.
                        services.clear();
                    } else {
                        // API 21 and below: running app processes are read directly, and the same
                        // contains-based self check is applied.
                        List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) ActivityFastCharging.this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                        for (int i = 0; i < procInfos.size(); i++) {
                            String processName = procInfos.get(i).processName;
                            if (!processName.contains(ActivityFastCharging.this.getPackageName())) {
                                am.killBackgroundProcesses(processName);
                                publishIcon(AppUtils.getAppIcon(processName, getApplicationContext()));
                                publishIcon(AppUtils.getAppLogo(processName, getApplicationContext()));
                                publishProgress(new Drawable[0]);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Wi-Fi, sync and Bluetooth are turned off only when their stored flag is false.
                // Automatic brightness is set only when its flag is true, so the two senses differ.
                if (!settingsStore.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI")) {
                    // The brightness mode is set only in the opposite sense, when its flag is
                    // true.
                    fastChargeSettings.setWifiEnabled(false);
                }
                if (!settingsStore.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC")) {
                    fastChargeSettings.setSyncEnabled(false);
                }
                if (!settingsStore.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH")) {
                    fastChargeSettings.setBluetoothEnabled(false);
                }
                if (settingsStore.getStaticBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS")) {
                    fastChargeSettings.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
                // The stored text is shown only by the next progress update, which the following
                // line triggers.
                setStatusText(getText(R.string.sm_btn_optimize) + " CPU, GPU, RAM");
                publishProgress(new Drawable[0]);
                try {
                    // Keeps the optimize message on screen for 1.5 s before the task reports
                    // completion.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any exception ends the work early but still returns null, so onPostExecute and
                // the done animation still run.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * publishProgress accepts one icon per call, so updateProgress reads only element 0.
         */
        public void publishIcon(Drawable icon) {
            publishProgress(new Drawable[]{icon});
        }

        public void setStatusText(String text) {
            statusText = text;
        }

        /**
         * Runs on the UI thread after the background work, re-enabling Back and starting the done
         * sequence.
         */
        protected void onCleanFinished(Void result) {
            super.onPostExecute(result);
            scanning = false;
            showDoneAnimation();
        }

        /**
         * Runs on the UI thread. It adds an icon when one was sent and rewrites contentInfo once a
         * status string exists; until setStatusText runs, only icons appear.
         */
        protected void updateProgress(Drawable... icons) {
            if (icons != null && icons.length > 0) {
                addBoostIcon(icons[0]);
            }
            if (contentInfo != null && statusText != null) {
                contentInfo.setText(getText(R.string.du_scanning) + " " + statusText);
            }
        }

        /**
         * Forwards to killRunningApps; the cast works because execute is given an empty Void
         * array.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return killRunningApps((Void[]) params);
        }

        /**
         * Result is always null from killRunningApps.
         */
        @Override
        protected void onPostExecute(Object result) {
            onCleanFinished((Void) result);
        }

        /**
         * Values arrive as the Drawable arrays built by publishIcon or as empty ones.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Drawable[]) values);
        }
    }

    /**
     * Wires the buttons, starts the wave and fan, gathers the containers and text views, then
     * launches CleanTask. The task starts last so every view it updates is already bound.
     */
    public void initViews() {
        btnBack = (FrameLayout) findViewById(R.id.btn_back);
        btnCleanRam = (LinearLayout) findViewById(R.id.btn_clean_ram);
        btnCleanJunk = (LinearLayout) findViewById(R.id.btn_clean_junk);
        btnCoolDown = (LinearLayout) findViewById(R.id.btn_cool_down);
        btnAppManager = (LinearLayout) findViewById(R.id.btn_app_manager);

        btnBack.setOnClickListener(clickListener);
        btnCleanRam.setOnClickListener(clickListener);
        btnCleanJunk.setOnClickListener(clickListener);
        btnCoolDown.setOnClickListener(clickListener);
        btnAppManager.setOnClickListener(clickListener);

        waveView = findViewById(R.id.wave_fast_charging);
        fanImage = (ImageView) findViewById(R.id.img_fast_charging_fan);
        fanImage.setColorFilter(getResources().getColor(R.color.color_cyan_fan));
        // Uses half of the wave dimension as the radius and 0.4 as the third WaveDrawable
        // argument.
        waveDrawable = new WaveDrawable(getResources().getColor(R.color.color_cyan_wave), getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2, 0.4f);
        waveView.setBackgroundDrawable(waveDrawable);
        waveDrawable.setAnimationTime(1500L);
        waveDrawable.setSingleWave(false);
        Interpolator interpolator = new LinearInterpolator();
        waveDrawable.setWaveInterpolator(interpolator);
        waveDrawable.startAnimation();

        // The fan rotates until showDoneAnimation fades it out and sets it GONE.
        Animation animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        fanImage.startAnimation(animRotate);

        doneTick = ((ImageView) findViewById(R.id.img_done_tick));

        // The index order here must match the rows of gravities and the branches in addBoostIcon.
        boostContainers[0] = ((FrameLayout) findViewById(R.id.boost_container_1));
        boostContainers[1] = ((FrameLayout) findViewById(R.id.boost_container_2));
        boostContainers[2] = ((FrameLayout) findViewById(R.id.boost_container_3));
        boostContainers[3] = ((FrameLayout) findViewById(R.id.boost_container_4));

        contentInfo = ((TextView) findViewById(R.id.tv_fast_charging_content_info));
        statusText = ((TextView) findViewById(R.id.tv_fast_charging));
        fastChargingView = (FrameLayout) findViewById(R.id.view_fast_charging);
        doneView = (LinearLayout) findViewById(R.id.view_done);
        // Starts in the charging state: charging view shown, done panel hidden.
        fastChargingView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the serial executor.
        new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Colors the status bar for the API level, then tints the back arrow.
     */
    public void setupStatusBar() {
        // From Lollipop on, the window draws its own status bar background, so no placeholder is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Dark status bar icons can be requested only from API 23, which allows a white bar
            // there; on 21 and 22 the bar is black instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            // Before Lollipop the status bar is emulated with a placeholder view.
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * Needs statusText and contentInfo already set, so onCreate calls it after initViews.
     */
    public void applyFonts() {
        TextFontApplier fontApplier = new TextFontApplier(getApplicationContext());
        fontApplier.applyTitleFont(statusText);
        fontApplier.applyTitleFont(contentInfo);

        fontApplier.applyLabelFont((TextView) findViewById(R.id.title_name));

        fontApplier.applyFont((TextView) findViewById(R.id.tv_fast_charging_done_info));

        fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_clean_ram_title));
        fontApplier.applyFont((TextView) findViewById(R.id.tv_clean_ram_des));
        fontApplier.applyLabelFont((TextView) findViewById(R.id.tv_clean_ram_action));

        fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_clean_junk_title));
        fontApplier.applyFont((TextView) findViewById(R.id.tv_clean_junk_des));
        fontApplier.applyLabelFont((TextView) findViewById(R.id.tv_clean_junk_action));

        fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_cool_down_title));
        fontApplier.applyFont((TextView) findViewById(R.id.tv_cool_down_des));
        fontApplier.applyLabelFont((TextView) findViewById(R.id.tv_cool_down_action));

        fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_app_manager_title));
        fontApplier.applyFont((TextView) findViewById(R.id.tv_pc_app_manager_des));
        fontApplier.applyLabelFont((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels and returns 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when there is no match, which leaves result at 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the second interstitial with its unit id and a request that carries the test device
     * id, then sets a listener.
     */
    public void loadAmFullAd() {
        amFullAd = new com.google.android.gms.ads.InterstitialAd(this);
        amFullAd.a(getResources().getString(R.string.am_full_ads));
        amFullAd.a(new AdRequest.Builder().b(getString(R.string.device_test_id)).a());
        // The listener logs load results; the overridden b() calls super and then opens the done
        // view.
        amFullAd.a(new AdListenerAdapter(getApplicationContext()) {
            @Override
            public void a() {
                Log.i("dev.log", "ActivityCpuCooler LoadAmFull onAdLoaded");
                super.a();
            }

            @Override
            public void a(int errorCode) {
                Log.i("dev.log", "ActivityCpuCooler LoadAmFull onAdFailedToLoad");
                super.a(errorCode);
            }

            @Override
            public void b() {
                super.b();
                showDoneView();
            }
        });
    }

    /**
     * Back is ignored while CleanTask is working, so it cannot leave mid-run.
     */
    public void onBackPressed() {
        if (!scanning) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    /**
     * Order matters: the settings store and controller must exist before initViews starts
     * CleanTask, which reads them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.ads.AudienceNetworkAds.initialize(this);
        setContentView(R.layout.activity_fast_charging);

        // With no extras killOnExit keeps its default of true; with extras but no EXTRA_KILL key,
        // getBoolean yields false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            killOnExit = bundle.getBoolean("EXTRA_KILL");
        }

        // Asks the system to close open system dialogs such as the notification shade.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        settingsStore = new PowerDoctorDbHelper(getApplicationContext());
        fastChargeSettings = new BatterySaverController(getApplicationContext());
        initAds();

        // initViews must run before applyFonts, which reads the text views it binds.
        initViews();
        setupStatusBar();
        applyFonts();
    }

    /**
     * Releases the ad objects and the settings store, then optionally ends the whole app process.
     */
    @Override
    public void onDestroy() {
        amFullAd = null;
        // Only the object created by loadFbFullAd is released here; it is null when ads were off.
        if (fbFullAd != null) {
            fbFullAd.b();
        }
        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }
        if (nativeAdManager != null) {
            nativeAdManager.destroy();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
        // Kills every component in this process, which is why the navigation buttons clear the
        // flag before finish.
        if (killOnExit)
            Process.killProcess(Process.myPid());
    }

    /**
     * Builds the first interstitial from its unit id and sets a listener whose b(Ad) callback
     * opens the done view.
     */
    public void loadFbFullAd() {
        fbFullAd = new InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
        fbFullAd.a();
        fbFullAd.a(new InterstitialAdListener() {
            public void a(Ad ad, AdError adError) {
                Log.i("dev.log", "ActivityCpuCooler LoadFbFull onError");
            }

            public void b(Ad ad) {
                showDoneView();
            }

            public void d(Ad ad) {
            }

            public void c(Ad ad) {
                Log.i("dev.log", "ActivityCpuCooler LoadFbFull onAdLoaded");
            }

            public void a(Ad ad) {
            }

            public void e(Ad ad) {
            }
        });
    }

    /**
     * Fades out the fan, headline and info line, then on the animation's end swaps in the tick and
     * "done" text and starts fadeOutTimer.
     */
    public void showDoneAnimation() {
        // One Animation instance drives three views, and its single listener handles the end.
        Animation fadeoutAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_out);
        fanImage.startAnimation(fadeoutAnim);
        statusText.startAnimation(fadeoutAnim);
        // Made invisible up front so the info line does not come back when its fade ends.
        contentInfo.setVisibility(View.INVISIBLE);
        contentInfo.startAnimation(fadeoutAnim);

        fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fanImage.setVisibility(View.GONE);

                doneTick.setVisibility(View.VISIBLE);
                doneTick.setColorFilter(getResources().getColor(R.color.color_cyan_1));
                Animation scaleup_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                doneTick.startAnimation(scaleup_anim);

                statusText.setText(getString(R.string.sm_done));

                Animation fadeinAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                statusText.startAnimation(fadeinAnim);

                // Waits 0.5 s before the charging view is removed, so the tick can be seen.
                fadeOutTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Counts 500 ms in 50 ms ticks; the ticks do nothing, and only onFinish acts.
     */
    private final CountDownTimer fadeOutTimer = new CountDownTimer(500, 50) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The charging view is hidden, then its fade-out is started; the end of that fade
            // decides what follows.
            fastChargingView.setVisibility(View.GONE);
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            fastChargingView.startAnimation(fadeOutAnim);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An interstitial is tried only if one was created and ads are still allowed;
                    // otherwise the done view shows at once.
                    if ((amFullAd != null || fbFullAd != null) && AdsUtils.canShowAds(getApplicationContext())) {
                        // The first ad object takes priority over the second, and each is checked
                        // by its own member before being shown.
                        if (fbFullAd != null && fbFullAd.c()) {
                            fbFullAd.d();
                        } else if (amFullAd != null && amFullAd.a()) {
                            amFullAd.b();
                        } else {
                            // Neither ad is ready, so the done panel appears now instead of from
                            // an ad listener.
                            showDoneView();
                        }
                    } else {
                        showDoneView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    /**
     * Reached from the fade-out handler or from either ad listener.
     */
    public void showDoneView() {
        ((ImageView) findViewById(R.id.img_done)).setColorFilter(getResources().getColor(R.color.color_yellow));
        Animation rightLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        // Made visible before the slide-in starts so the animation has a visible view to move.
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(rightLeftAnim);
    }
}
