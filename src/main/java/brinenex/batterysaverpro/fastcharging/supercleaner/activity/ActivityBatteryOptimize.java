/*
 * Runs a one-shot battery optimize screen. On creation it starts BackgroundKillTask, which asks
 * ActivityManager on a worker thread to kill other apps' background processes and publishes each
 * app's icon and logo so the UI thread can fly them into four boost containers. While the task
 * runs, the optimizing flag blocks back presses. When it ends, showDoneState swaps the spinning
 * fan for a tick, doneTimer waits half a second and fades the progress view, and then either a
 * full-screen ad or the result view with shortcuts to other tools appears. Leaving through a
 * shortcut hands the EXTRA_KILL flag to the next screen and clears it here; otherwise onDestroy
 * may kill the app's own process.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.WaveDrawable;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ActivityBatteryOptimize extends AppCompatActivity {
    /**
     * Passed to NativeAdManager as its tag string; not used elsewhere in this class.
     */
    private String logTag = "ActivityBatteryOptimize";
    /**
     * Opened in onCreate and closed, then nulled, in onDestroy; onBackPressed writes the optimize
     * timestamp through it, so it must be set for as long as back presses are handled.
     */
    private PowerDoctorDbHelper prefs;
    private FrameLayout btnBack;
    private LinearLayout btnCleanRam, btnCleanJunk, btnCoolDown, btnAppManager;
    private ImageView imgDoneTick, imgOptimizingFan;
    private TextView tvOptimizedContentInfo, tvOptimize;
    /**
     * Created only when AdsUtils.canShowAds allows ads, so it stays null otherwise and onDestroy
     * checks for that before destroying it.
     */
    NativeAdManager adManager;
    /**
     * Both interstitials are created in setupAds only; when ads are off they stay null, and
     * doneTimer then goes straight to the result view.
     */
    private InterstitialAd fbFullAd;
    private com.google.android.gms.ads.InterstitialAd amFullAd;
    /**
     * The three ad views are looked up only when ads are allowed, so they stay null otherwise.
     */
    private FrameLayout nativeAdAmContainer;
    private NativeAdLayout nativeAdFbContainer;
    private RelativeLayout viewAds;
    private View waveOptimizing;
    private FrameLayout viewOptimizing;
    private LinearLayout viewDone;
    // Possible gravities for a flying icon, one row per boost container
    private int[] gravityOptionsA = {Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.LEFT,
            Gravity.LEFT | Gravity.BOTTOM};
    private int[] gravityOptionsB = {Gravity.LEFT | Gravity.TOP,
            Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] gravityOptionsC = {Gravity.RIGHT | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM};
    private int[] gravityOptionsD = {Gravity.RIGHT | Gravity.BOTTOM,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
            Gravity.CENTER_VERTICAL | Gravity.LEFT};
    /**
     * The row is chosen by boostIndex (which container gets the icon) and the column by a random
     * index from 0 to 2, so each container places its icon at one of three edge positions. Every
     * row must keep three entries because the random bound comes from gravityOptionsA.length.
     */
    private int[][] gravityTable = {gravityOptionsA, gravityOptionsB, gravityOptionsC, gravityOptionsD};
    /**
     * Filled in initViews before BackgroundKillTask starts; addBoostIcon adds views to them from
     * progress updates, so they must be set before the task runs.
     */
    private FrameLayout[] boostContainers = new FrameLayout[4];
    /**
     * Next container to receive an icon; addBoostIcon cycles it 0, 1, 2, 3, 0, so four icons in a
     * row land in four different containers.
     */
    private int boostIndex = 0;

    private WaveDrawable waveDrawable;
    /**
     * When true, onDestroy kills the app's own process. It starts true, may be overwritten from
     * EXTRA_KILL in onCreate, and is cleared whenever this screen hands off to another activity,
     * so the process survives for that activity.
     */
    private boolean killProcessOnExit = true;
    /**
     * Set in onPreExecute when the sweep starts and cleared in onPostExecute, both on the UI
     * thread. Until then onBackPressed ignores back presses.
     */
    private boolean optimizing = false;
    /**
     * Each tool shortcut passes the current killProcessOnExit to the next activity as EXTRA_KILL
     * and then clears it here, so the process kill moves on to the last screen in the chain. The
     * app manager shortcut sends no extra but still clears the flag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    Intent data = new Intent();
                    data.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, data);
                    // Goes through onBackPressed, so the optimize timestamp is recorded on exit
                    // and nothing happens while the sweep runs.
                    onBackPressed();
                    break;
                }

                case R.id.btn_clean_ram: {
                    Intent intent = new Intent(getApplicationContext(), ActivityMemoryBoost.class);
                    intent.putExtra("EXTRA_KILL", killProcessOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    // Cleared after startActivity so that this activity's onDestroy, triggered by
                    // finish, does not kill the process the new activity runs in.
                    killProcessOnExit = false;
                    finish();
                    break;
                }

                case R.id.btn_clean_junk: {
                    Intent intent = new Intent(getApplicationContext(), ActivityCleanJunk.class);
                    intent.putExtra("EXTRA_KILL", killProcessOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killProcessOnExit = false;
                    finish();
                    break;
                }

                case R.id.btn_cool_down: {
                    Intent intent = new Intent(getApplicationContext(), ActivityCpuCooler.class);
                    intent.putExtra("EXTRA_KILL", killProcessOnExit);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killProcessOnExit = false;
                    finish();
                    break;
                }

                case R.id.btn_app_manager: {
                    Intent intent = new Intent(getApplicationContext(), ActivityAppsManager.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killProcessOnExit = false;
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: killProcessOnExit is read first, ads are set up before initViews, and
        // initViews starts the sweep only after every view that the progress callbacks touch has
        // been looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_optimize);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is absent, so an intent with other extras but
            // no EXTRA_KILL turns the process kill off.
            killProcessOnExit = extras.getBoolean("EXTRA_KILL");
        }

        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs and the
        // notification shade.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        prefs = new PowerDoctorDbHelper(getApplicationContext());
        setupAds();
        initViews();
        setupStatusBar();
        setupTextFonts();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while optimizing is set. After the sweep, the exit stores
        // RESULT_MODE 0, sets BatteryConstants.isOptimizedRecently and saves the current time
        // under COLUMN_TIME_OPTIMIZE.
        if (!optimizing) {
            Intent data = new Intent();
            data.putExtra("RESULT_MODE", 0);
            setResult(RESULT_OK, data);
            BatteryConstants.isOptimizedRecently = true;
            prefs.setStaticLong("COLUMN_TIME_OPTIMIZE", System.currentTimeMillis());
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    public void loadFbFullAd() {
        // The ad unit id comes from the fb_full_ads string resource. Only the listener's b
        // callback does real work: it calls showResultView, which is how the result view appears
        // after doneTimer starts this interstitial. The other callbacks only log or do nothing.
        fbFullAd = new InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
        fbFullAd.a();
        fbFullAd.a(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {
            }

            @Override
            public void b(Ad ad) {
                showResultView();
            }

            @Override
            public void c(Ad ad) {
                Log.i("app.debug", "ActivityCpuCooler LoadFbFull onAdLoaded");
            }

            @Override
            public void d(Ad ad) {
            }

            @Override
            public void e(Ad ad) {
            }

            @Override
            public void a(Ad ad, AdError adError) {
                Log.i("app.debug", "ActivityCpuCooler LoadFbFull onError");
            }
        });
    }

    public void loadAmFullAd() {
        // Built with the am_full_ads unit id and a request that carries device_test_id. The
        // listener's b callback defers to the adapter and then calls showResultView, mirroring the
        // Facebook path.
        amFullAd = new com.google.android.gms.ads.InterstitialAd(ActivityBatteryOptimize.this);
        amFullAd.a(getResources().getString(R.string.am_full_ads));
        AdRequest adRequest = new AdRequest.Builder()
                .b(getString(R.string.device_test_id))
                .a();
        amFullAd.a(adRequest);
        amFullAd.a(new AdListenerAdapter(getApplicationContext()) {
            @Override
            public void a() {
                Log.i("app.debug", "ActivityCpuCooler LoadAmFull onAdLoaded");
                super.a();
            }

            @Override
            public void a(int error) {
                Log.i("app.debug", "ActivityCpuCooler LoadAmFull onAdFailedToLoad");
                super.a(error);
            }

            @Override
            public void b() {
                super.b();
                showResultView();
            }
        });
    }

    private void setupAds() {
        // When ads are not allowed, everything here is skipped, including the container lookups,
        // and all ad fields stay null. An exception in any load is logged, skips the loads after
        // it and does not stop the activity.
        if (AdsUtils.canShowAds(getApplicationContext())) {
            nativeAdFbContainer = findViewById(R.id.native_ad_fb_container);
            nativeAdAmContainer = findViewById(R.id.native_ad_am_container);
            viewAds = findViewById(R.id.view_ads);

            adManager = new NativeAdManager(getApplicationContext(), logTag);
            adManager.setAdContainers(nativeAdAmContainer, nativeAdFbContainer, viewAds);
            adManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
            try {
                loadFbFullAd();
                loadAmFullAd();
                adManager.loadAds();
            } catch (Exception e) {
                Log.i("app.debug", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the UI thread from onProgressUpdate. A null drawable is ignored and does not advance
     * boostIndex. Example: with boostIndex 2 and a random index of 1, the icon goes into
     * boost_container_3 with CENTER_VERTICAL|RIGHT and plays anim_item_boost_3. boostIndex then
     * becomes 3, the next icon uses container 4, and the index wraps back to 0.
     */
    public void addBoostIcon(Drawable drawable) {
        if (drawable != null) {
            int gravityIndex = new Random().nextInt(gravityOptionsA.length);
            // Width and height are both set from icon_cool_down_width, so every flying icon is
            // square.
            int size = (int) getResources().getDimension(R.dimen.icon_cool_down_width);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = size;
            lp.width = size;
            lp.gravity = gravityTable[boostIndex][gravityIndex];

            Animation anim;
            if (boostIndex == 0) {
                anim = AnimationUtils.loadAnimation(ActivityBatteryOptimize.this, R.anim.anim_item_boost_1);
            } else if (boostIndex == 1) {
                anim = AnimationUtils.loadAnimation(ActivityBatteryOptimize.this, R.anim.anim_item_boost_2);
            } else if (boostIndex == 2) {
                anim = AnimationUtils.loadAnimation(ActivityBatteryOptimize.this, R.anim.anim_item_boost_3);
            } else if (boostIndex == 3) {
                anim = AnimationUtils.loadAnimation(ActivityBatteryOptimize.this, R.anim.anim_item_boost_4);
            } else {
                anim = AnimationUtils.loadAnimation(ActivityBatteryOptimize.this, R.anim.anim_item_boost_0);
            }

            final ImageView view = new ImageView(ActivityBatteryOptimize.this);
            boostContainers[boostIndex].addView(view, lp);
            boostIndex++;
            if (boostIndex >= boostContainers.length) {
                boostIndex = 0;
            }
            view.setImageDrawable(drawable);
            view.startAnimation(anim);
            // When the fly animation ends, the icon is hidden so it does not stay visible at its
            // end position.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Called from setupStatusBar only below Lollipop. On KitKat it makes the status bar
     * translucent and sizes the placeholder view to the bar height so the colour shows behind it;
     * below KitKat nothing changes.
     */
    public void paintStatusBar(View statusBarBackgroundView, int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = getStatusBarHeight();
            statusBarBackgroundView.getLayoutParams().height = statusHeight;
            statusBarBackgroundView.setBackgroundColor(color);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Also starts the sweep as its last step, so it must run only once per activity instance and
     * only after setContentView.
     */
    public void initViews() {
        btnBack = findViewById(R.id.btn_back);
        btnCleanRam = findViewById(R.id.btn_clean_ram);
        btnCleanJunk = findViewById(R.id.btn_clean_junk);
        btnCoolDown = findViewById(R.id.btn_cool_down);
        btnAppManager = findViewById(R.id.btn_app_manager);

        btnBack.setOnClickListener(clickListener);
        btnCleanRam.setOnClickListener(clickListener);
        btnCleanJunk.setOnClickListener(clickListener);
        btnCoolDown.setOnClickListener(clickListener);
        btnAppManager.setOnClickListener(clickListener);

        waveOptimizing = findViewById(R.id.wave_optimizing);
        imgOptimizingFan = findViewById(R.id.img_optimizing_fan);
        imgOptimizingFan.setColorFilter(getResources().getColor(R.color.color_cyan_fan));
        waveDrawable = new WaveDrawable(getResources().getColor(R.color.color_cyan_wave),
                getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2, 0.4f);
        waveOptimizing.setBackgroundDrawable(waveDrawable);

        waveDrawable.setAnimationTime(1500);
        waveDrawable.setSingleWave(false);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());
        // The wave and the rotating fan run until showDoneState fades the fan out.
        waveDrawable.startAnimation();

        Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        imgOptimizingFan.startAnimation(rotateAnim);
        imgDoneTick = findViewById(R.id.img_done_tick);

        boostContainers[0] = findViewById(R.id.boost_container_1);
        boostContainers[1] = findViewById(R.id.boost_container_2);
        boostContainers[2] = findViewById(R.id.boost_container_3);
        boostContainers[3] = findViewById(R.id.boost_container_4);

        tvOptimizedContentInfo = findViewById(R.id.tv_optimized_content_info);
        tvOptimize = findViewById(R.id.tv_optimize);

        viewOptimizing = findViewById(R.id.view_optimizing);
        viewDone = findViewById(R.id.view_done);
        // The progress view is shown and the result view hidden until showResultView reveals it.
        viewOptimizing.setVisibility(View.VISIBLE);
        viewDone.setVisibility(View.GONE);

        // THREAD_POOL_EXECUTOR runs the sweep on the pool instead of the default serial executor,
        // so it does not queue behind other AsyncTasks.
        new BackgroundKillTask().executeOnExecutor(BackgroundKillTask.THREAD_POOL_EXECUTOR);
    }

    public void setupStatusBar() {
        // Android M and later get a white bar with dark icons through
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which M introduced. Lollipop and Lollipop MR1 get
        // black, and older versions fall back to paintStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            }else{
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            paintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        ImageView imgBtnBack = findViewById(R.id.img_btn_back);
        imgBtnBack.setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * initViews must run first, because tvOptimize and tvOptimizedContentInfo are fields set
     * there; the other text views are looked up directly.
     */
    public void setupTextFonts() {
        TextFontApplier applier = new TextFontApplier(getApplicationContext());
        applier.applyTitleFont(tvOptimize);
        applier.applyTitleFont(tvOptimizedContentInfo);

        applier.applyLabelFont((TextView) findViewById(R.id.title_name));
        applier.applyFont((TextView) findViewById(R.id.tv_optimized_info));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_clean_ram_title));
        applier.applyFont((TextView) findViewById(R.id.tv_clean_ram_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_clean_ram_action));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_clean_junk_title));
        applier.applyFont((TextView) findViewById(R.id.tv_clean_junk_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_clean_junk_action));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_cool_down_title));
        applier.applyFont((TextView) findViewById(R.id.tv_cool_down_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_cool_down_action));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_app_manager_title));
        applier.applyFont((TextView) findViewById(R.id.tv_pc_app_manager_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * An update that carries a drawable adds a flying icon. An update with none only refreshes the
     * status text, which stays unset until the sweep's final step. The class is inner, not static,
     * so it can reach the activity's fields and methods.
     */
    public class BackgroundKillTask extends AsyncTask<Void, Drawable, Void> {
        String statusText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground starts, so back is refused for the whole
            // sweep.
            optimizing = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ActivityManager activityManager;
                // Chooses one of three strategies by SDK level. Above N_MR1 (Android 8.0 and
                // later) it walks the installed packages; from Lollipop MR1 through N_MR1 it uses
                // running services; Lollipop and older use running app processes. Each kill is
                // followed by two icon updates, one text update and a 100 ms pause, so 20 matching
                // apps take at least 2 seconds before the final 1.5 second step.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

                    for (int i = 0; i < packs.size(); i++) {
                        PackageInfo p = packs.get(i);
                        // Only packages whose applicationInfo lacks FLAG_SYSTEM are swept in this
                        // branch.
                        if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            activityManager.killBackgroundProcesses(p.packageName);
                            publishIcon(AppUtils.getAppIcon(p.packageName, getApplicationContext()));
                            publishIcon(AppUtils.getAppLogo(p.packageName, getApplicationContext()));

                            publishProgress();
                            try {
                                // Spaces the icon updates 100 ms apart; an interruption is printed
                                // and the loop carries on.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Group running services by package so each package is handled once
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> services = new Hashtable<>();
                    activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every running service rather than a capped
                    // number.
                    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo service : serviceList) {
                        String packagename = service.service.getPackageName();

                        if (services.get(packagename) == null) {
                            List<ActivityManager.RunningServiceInfo> newapp = new ArrayList<>();
                            newapp.add(service);
                            services.put(packagename, newapp);
                        } else {
                            services.get(packagename).add(service);
                        }
                    }

                    Set<String> set = services.keySet();

                    Iterator<String> it = set.iterator();
                    List<ActivityManager.RunningServiceInfo> list;
                    while (it.hasNext()) {
                        list = services.get(it.next());
                        // Each package is handled through its first service's process name, cut at
                        // the first ':'. A process named com.example.app:remote therefore becomes
                        // com.example.app. Names that contain this app's own package are skipped.
                        if (!list.get(0).process.split(":")[0].contains(getPackageName())) {
                            activityManager.killBackgroundProcesses(list.get(0).process.split(":")[0]);
                            publishIcon(AppUtils.getAppIcon(list.get(0).process.split(":")[0], getApplicationContext()));
                            publishIcon(AppUtils.getAppLogo(list.get(0).process.split(":")[0], getApplicationContext()));

                            publishProgress();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    services.clear();
                } else {
                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // The process name goes straight to killBackgroundProcesses and to the icon
                    // lookups as if it were a package name. The contains check skips this app's
                    // own processes, including those with a ':' suffix.
                    List<ActivityManager.RunningAppProcessInfo> runningPackages = manager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo packageInfo : runningPackages) {
                        if (!packageInfo.processName.contains(getPackageName())) {
                            manager.killBackgroundProcesses(packageInfo.processName);
                            publishIcon(AppUtils.getAppIcon(packageInfo.processName, getApplicationContext()));
                            publishIcon(AppUtils.getAppLogo(packageInfo.processName, getApplicationContext()));

                            publishProgress();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The status text is set once after the sweep and pushed with an empty update. The
                // label then shows the du_scanning text followed by this message during the 1.5
                // second hold before onPostExecute.
                setStatusText(getText(R.string.sm_btn_optimize) + " CPU, GPU, RAM");
                publishProgress();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            // publishProgress() with no arguments delivers an empty array, which skips the icon
            // step. A null element still reaches addBoostIcon, which ignores it.
            if (values != null && values.length > 0) {
                addBoostIcon(values[0]);
            }
            if (tvOptimizedContentInfo != null) {
                if (statusText != null) {
                    tvOptimizedContentInfo.setText(getText(R.string.du_scanning) + " " + statusText);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing optimizing re-enables back before the finishing animations begin.
            optimizing = false;
            showDoneState();
        }

        /**
         * Each call becomes one onProgressUpdate on the UI thread, carrying this single drawable.
         */
        public void publishIcon(Drawable drawable) {
            publishProgress(drawable);
        }

        /**
         * Written on the worker thread and read in onProgressUpdate on the UI thread; the
         * publishProgress call that follows makes it visible.
         */
        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
    }

    /**
     * One fade animation object is started on the fan, the title and the status text. Its end
     * listener replaces the fan with a tinted tick that scales up, changes the title to sm_done
     * and fades it in, and then starts doneTimer.
     */
    public void showDoneState() {
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        imgOptimizingFan.startAnimation(animation);
        tvOptimize.startAnimation(animation);
        // The status text is hidden at once instead of waiting for the fade to finish.
        tvOptimizedContentInfo.setVisibility(View.INVISIBLE);
        tvOptimizedContentInfo.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgOptimizingFan.setVisibility(View.GONE);
                imgDoneTick.setVisibility(View.VISIBLE);
                imgDoneTick.setColorFilter(getResources().getColor(R.color.color_cyan_1));

                Animation scaleUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                imgDoneTick.startAnimation(scaleUpAnim);
                tvOptimize.setText(getString(R.string.sm_done));

                Animation textFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                tvOptimize.startAnimation(textFadeInAnimation);
                doneTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs for 500 ms with 50 ms ticks that do nothing, so it acts as a half-second pause after
     * the tick appears. It is built once with the activity and started from showDoneState.
     */
    private final CountDownTimer doneTimer = new CountDownTimer(500, 50) {
        public void onTick(long millisUntilFinished) { }
        public void onFinish() {
            viewOptimizing.setVisibility(View.GONE);
            final Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            viewOptimizing.startAnimation(outAnimation);

            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Show a loaded full-screen ad first; the result view follows when it closes
                    if (((fbFullAd != null) || (amFullAd != null)) && AdsUtils.canShowAds(getApplicationContext())) {
                        // The Facebook interstitial is tried first and the AdMob one second. If
                        // neither passes its check, the result view is shown directly, so the
                        // screen never ends without one of the two.
                        if (fbFullAd != null && fbFullAd.c()) {
                            fbFullAd.d();
                        } else {
                            if (amFullAd != null && amFullAd.a()) {
                                amFullAd.b();
                            }else{
                                showResultView();
                            }
                        }
                    } else {
                        showResultView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
    };

    /**
     * Reached from doneTimer or from either interstitial's listener; it makes viewDone visible and
     * slides it in from the right.
     */
    public void showResultView() {
        Animation resultViewAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        viewDone.setVisibility(View.VISIBLE);
        viewDone.startAnimation(resultViewAnimation);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. It returns 0 when the resource
     * id is not found, which leaves the placeholder view with zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Releases the ad objects and the database, then, after super.onDestroy, asks for garbage
     * collection. If killProcessOnExit is still set, it kills the app's own process, which also
     * ends any other component of the app running in it.
     */
    @Override
    public void onDestroy() {
        amFullAd = null;
        if (fbFullAd != null) {
            fbFullAd.b();
        }

        if (prefs != null) {
            prefs.closeDatabase();
            prefs = null;
        }

        if (adManager != null) {
            adManager.destroy();
        }

        super.onDestroy();
        Runtime.getRuntime().gc();

        if (killProcessOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
