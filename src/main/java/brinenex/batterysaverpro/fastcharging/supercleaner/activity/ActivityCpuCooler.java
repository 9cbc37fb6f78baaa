/*
 * Runs a cooling screen that, on a background task, asks the system to kill the background
 * processes of other apps, flying each app's icons into four containers while a fan spins and a
 * wave animates. When the task ends, the fan fades into a tick, a half-second timer runs, the
 * cool-down view fades, and then either one of the interstitial objects is acted on or the done
 * panel slides in. The interstitial listeners also bring in the done panel from their own
 * callbacks. The done panel's buttons open other cleaning screens, passing on and then clearing
 * killOnExit so that onDestroy does not end the process. The scanning flag blocks Back while the
 * task runs.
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
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdListenerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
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

public class ActivityCpuCooler extends AppCompatActivity {
    /**
     * Passed to NativeAdManager as this screen's name.
     */
    private String tag = "ActivityCpuCooler";
    NativeAdManager adManager;
    private NativeAdLayout fbAdContainer;
    private FrameLayout amAdContainer;
    private RelativeLayout adsLayout;
    private com.google.android.gms.ads.InterstitialAd gmsFullAd;
    private InterstitialAd fbFullAd;

    private ImageView fanImage;
    private View waveView;
    private WaveDrawable waveDrawable;

    private TextView coolDownText, contentInfoText;
    private ImageView doneTickImage;

    private FrameLayout backButton;
    private LinearLayout cleanRamButton, cleanJunkButton, appManagerButton;

    private FrameLayout coolDownView;
    private LinearLayout doneView;

    private PowerDoctorDbHelper settingsStore;

    /**
     * Each row holds three gravities for one boost container; addBoostIcon picks the row by
     * boostIndex and a column at random.
     */
    private int[] gravityRow0 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.LEFT};
    private int[] gravityRow1 = {Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] gravityRow2 = {Gravity.RIGHT | Gravity.TOP, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] gravityRow3 = {Gravity.RIGHT | Gravity.BOTTOM, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.CENTER_VERTICAL | Gravity.LEFT};
    /**
     * Row order matches boostContainers, so both arrays must stay at four entries.
     */
    private int[][] gravityTable = {gravityRow0, gravityRow1, gravityRow2, gravityRow3};
    private FrameLayout[] boostContainers = new FrameLayout[4];
    /**
     * Round-robin cursor over boostContainers, always kept in 0..3 by addBoostIcon.
     */
    private int boostIndex = 0;
    /**
     * Starts true and is replaced by EXTRA_KILL in onCreate; if it is still true in onDestroy the
     * whole process is killed, so every forward navigation clears it first.
     */
    private boolean killOnExit = true;
    /**
     * Set on the worker thread when the scan starts and cleared on the main thread in finishScan;
     * onBackPressed ignores Back while it is true.
     */
    private boolean scanning = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back: {
                    Intent returnIntent = new Intent();
                    // The result is set before onBackPressed so the caller receives it when this
                    // activity finishes; during a scan onBackPressed does nothing, so the result
                    // is set but the screen stays.
                    returnIntent.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, returnIntent);
                    onBackPressed();
                    break;
                }
                case R.id.btn_clean_ram: {
                    Intent intent = new Intent(getApplicationContext(), ActivityMemoryBoost.class);
                    // The current flag is handed on before it is cleared, so the next screen takes
                    // over the choice of killing the process and this screen's onDestroy does not
                    // end the process the new screen runs in.
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    ActivityCpuCooler.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                }
                case R.id.btn_clean_junk: {
                    Intent intent = new Intent(getApplicationContext(), ActivityCleanJunk.class);
                    intent.putExtra("EXTRA_KILL", killOnExit);
                    ActivityCpuCooler.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                }
                case R.id.btn_app_manager: {
                    // Unlike the other two targets, the app manager gets no EXTRA_KILL, yet the
                    // flag is still cleared here.
                    Intent intent = new Intent(getApplicationContext(), ActivityAppsManager.class);
                    ActivityCpuCooler.this.startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only runs when AdsUtils.canShowAds allows it; otherwise gmsFullAd and fbFullAd stay null and
     * the done sequence goes straight to showDoneLayout. The three loads share one try block, so
     * an exception in an earlier load skips the later ones.
     */
    private void loadNativeAds() {
        if (AdsUtils.canShowAds(getApplicationContext())) {
            fbAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amAdContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            adsLayout = (RelativeLayout) findViewById(R.id.view_ads);
            adManager = new NativeAdManager(getApplicationContext(), tag);
            adManager.setAdContainers(amAdContainer, fbAdContainer, adsLayout);
            adManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);

            try {
                loadFbFullAd();
                loadAmFullAd();
                adManager.loadAds();
            } catch (Exception ex){
                Log.i("dev.log", "Exception = " + ex.getMessage());
            }
        }
    }

    /**
     * Ticks are unused; the timer only gives a 500 ms pause after the tick appears before the
     * cool-down view is dismissed.
     */
    private final CountDownTimer doneTimer = new CountDownTimer(500, 50) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // The view is set to GONE before the fade starts, and the follow-up step waits for the
            // fade's end callback.
            coolDownView.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            coolDownView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // With no interstitial objects, or ads now disallowed, the done panel shows at
                    // once; otherwise the Facebook object is checked first, then the Google one,
                    // and if neither passes its check the done panel is shown so the screen never
                    // ends up empty.
                    if (((gmsFullAd == null) && (fbFullAd == null)) || !AdsUtils.canShowAds(getApplicationContext())){
                        showDoneLayout();
                    } else if (fbFullAd != null && fbFullAd.c()){
                        fbFullAd.d();
                    } else if (gmsFullAd != null && gmsFullAd.a()){
                        gmsFullAd.b();
                    } else {
                        showDoneLayout();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    /**
     * Null drawables are skipped without advancing boostIndex. Example: with boostIndex 2 and a
     * random column of 1, the icon goes into boostContainers[2] with gravity CENTER_VERTICAL |
     * RIGHT and anim_item_boost_3, and boostIndex becomes 3.
     */
    public void addBoostIcon(Drawable drawable) {
        if (drawable != null) {
            Random rand = new Random();
            // Written as nextInt(max - min + 1) + min with max 2 and min 0, so the column is 0, 1
            // or 2.
            int columnIndex = rand.nextInt((gravityRow0.length - 1) - 0 + 1) + 0;
            int size = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            lp.height = size;
            lp.width = size;
            lp.gravity = gravityTable[boostIndex][columnIndex];
            Animation animation;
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

            final ImageView imageView = new ImageView(this);
            // The view is added to the container before boostIndex advances; after index 3 the
            // cursor wraps back to 0.
            boostContainers[boostIndex].addView(imageView, lp);
            boostIndex += 1;
            if (boostIndex >= boostContainers.length) {
                boostIndex = 0;
            }

            imageView.setImageDrawable(drawable);
            imageView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each icon is hidden when its own animation ends.
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Only called before Lollipop, from setupStatusBar; on KitKat it makes the status bar
     * translucent and sizes and colors a placeholder view to sit under it.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            // The height is written into the existing params object in place.
            params.height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Every finish, including those from the click handlers, ends with the slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Besides wiring the buttons and starting the fan and wave, this starts the scan, so all boost
     * containers and text views must be found first: progress updates call addBoostIcon and
     * updateProgress, which use them.
     */
    public void initViews() {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        cleanRamButton = (LinearLayout) findViewById(R.id.btn_clean_ram);
        cleanJunkButton = (LinearLayout) findViewById(R.id.btn_clean_junk);
        appManagerButton = (LinearLayout) findViewById(R.id.btn_app_manager);
        backButton.setOnClickListener(clickListener);
        cleanRamButton.setOnClickListener(clickListener);
        cleanJunkButton.setOnClickListener(clickListener);
        appManagerButton.setOnClickListener(clickListener);

        waveView = findViewById(R.id.wave_cool_down);
        fanImage = (ImageView) findViewById(R.id.img_cool_down_fan);
        fanImage.setColorFilter(getResources().getColor(R.color.color_cyan_fan));
        // The wave radius is half of the wave_cool_down_width dimension.
        waveDrawable = new WaveDrawable(getResources().getColor(R.color.color_cyan_wave), getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2, 0.4f);

        waveView.setBackgroundDrawable(waveDrawable);
        waveDrawable.setAnimationTime(1500);
        waveDrawable.setSingleWave(false);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());

        waveDrawable.startAnimation();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        fanImage.startAnimation(animation);

        doneTickImage = (ImageView) findViewById(R.id.img_done_tick);
        boostContainers[0] = (FrameLayout) findViewById(R.id.boost_container_1);
        boostContainers[1] = (FrameLayout) findViewById(R.id.boost_container_2);
        boostContainers[2] = (FrameLayout) findViewById(R.id.boost_container_3);
        boostContainers[3] = (FrameLayout) findViewById(R.id.boost_container_4);
        contentInfoText = (TextView) findViewById(R.id.tv_cpu_cool_down_content_info);
        coolDownText = (TextView) findViewById(R.id.tv_cpu_cool_down);
        coolDownView = (FrameLayout) findViewById(R.id.view_cool_down);
        doneView = (LinearLayout) findViewById(R.id.view_done);

        // The cool-down view is shown and the done panel hidden until the done sequence reveals
        // it.
        coolDownView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);

        // Create task clean here
        ProcessKillTask processKillTask = new ProcessKillTask();
        // THREAD_POOL_EXECUTOR lets the task run without queuing behind other AsyncTasks on the
        // default serial executor.
        processKillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * From Lollipop on the window draws the status bar itself: white with dark icons from
     * Marshmallow, black before; older versions fall back to tintStatusBar's placeholder view.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * Relies on coolDownText and contentInfoText having been found in initViews, which is why
     * onCreate calls it afterwards.
     */
    public void applyFonts() {
        TextFontApplier applier = new TextFontApplier(getApplicationContext());
        applier.applyTitleFont(coolDownText);
        applier.applyTitleFont(contentInfoText);
        applier.applyLabelFont((TextView) findViewById(R.id.title_name));

        applier.applyFont((TextView) findViewById(R.id.tv_cool_down_done_info));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_clean_ram_title));
        applier.applyFont((TextView) findViewById(R.id.tv_clean_ram_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_clean_ram_action));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_clean_junk_title));
        applier.applyFont((TextView) findViewById(R.id.tv_clean_junk_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_clean_junk_action));

        applier.applyTitleFont((TextView) findViewById(R.id.tv_app_manager_title));
        applier.applyFont((TextView) findViewById(R.id.tv_pc_app_manager_des));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, so the result then stays 0.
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
     * Creates the Google interstitial with the am_full_ads string and a request built with the
     * device_test_id string; the listener's a overrides only log before calling super, and its b
     * override brings in the done panel.
     */
    public void loadAmFullAd() {
        gmsFullAd = new com.google.android.gms.ads.InterstitialAd(this);
        gmsFullAd.a(getResources().getString(R.string.am_full_ads));
        AdRequest adRequest = new AdRequest.Builder().b(getString(R.string.device_test_id)).a();
        gmsFullAd.a(adRequest);
        gmsFullAd.a(new AdListenerAdapter(getApplicationContext()) {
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
                showDoneLayout();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!scanning) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.ads.AudienceNetworkAds.initialize(this);
        setContentView(R.layout.activity_cpu_cooler);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnExit = extras.getBoolean("EXTRA_KILL");
        }
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        settingsStore = new PowerDoctorDbHelper(getApplicationContext());

        loadNativeAds();
        initViews();
        setupStatusBar();
        applyFonts();
    }

    @Override
    public void onDestroy() {
        if (gmsFullAd !=  null){
            gmsFullAd = null;
        }

        if (fbFullAd !=  null){
            fbFullAd.b();
        }

        if (settingsStore != null) {
            settingsStore.closeDatabase();
            settingsStore = null;
        }

        if (adManager != null){
            adManager.destroy();
        }

        super.onDestroy();

        Runtime.getRuntime().gc();
        if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The listener's b override brings in the done panel; c and the error override only log, and
     * the remaining overrides are empty.
     */
    public void loadFbFullAd(){
        fbFullAd = new InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
        fbFullAd.a();
        fbFullAd.a(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void b(Ad ad) {
                showDoneLayout();
            }

            @Override
            public void c(Ad ad) {
                Log.i("dev.log", "ActivityCpuCooler LoadFbFull onAdLoaded");
            }

            @Override
            public void d(Ad ad) {

            }

            @Override
            public void e(Ad ad) {

            }

            @Override
            public void a(Ad ad, AdError error) {
                Log.i("dev.log", "ActivityCpuCooler LoadFbFull onError");
            }
        });
    }

    /**
     * One Animation instance drives all three views and its end callback fires once, running the
     * next stage: fan hidden, tick scaled in, text changed to sm_done and faded in, then
     * doneTimer. The chain is task end, this method, doneTimer, cool-down fade, then an
     * interstitial object or showDoneLayout.
     */
    public void showDoneAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fanImage.startAnimation(animation);
        coolDownText.startAnimation(animation);
        contentInfoText.setVisibility(View.INVISIBLE);
        contentInfoText.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fanImage.setVisibility(View.GONE);
                doneTickImage.setVisibility(View.VISIBLE);
                doneTickImage.setColorFilter(getResources().getColor(R.color.color_cyan_1));
                Animation tickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                doneTickImage.startAnimation(tickAnimation);
                coolDownText.setText(getString(R.string.sm_done));
                Animation textAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                coolDownText.startAnimation(textAnimation);

                doneTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * May be reached from the doneTimer path or from either interstitial listener; each call makes
     * the panel visible and restarts its slide-in.
     */
    public void showDoneLayout() {
        ((ImageView) findViewById(R.id.img_done)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(animation);
    }

    /**
     * Progress values are Drawables: publishIcon sends one icon for addBoostIcon, and an empty
     * publishProgress only refreshes the status text.
     */
    public class ProcessKillTask extends AsyncTask<Void, Drawable, Void> {
        /**
         * Written on the worker thread and read on the main thread in updateProgress; it stays
         * null until the final step, so earlier empty updates leave the text unchanged.
         */
        String statusText;

        @Override
        protected Void doInBackground(Void... params) {
            // The flag is raised here, once the background work has begun, rather than in
            // onPreExecute.
            scanning = true;

            try {
                final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Three strategies by API level: above N_MR1 it walks all installed non-system
                // packages, above LOLLIPOP it walks packages with running services, and otherwise
                // it walks running app processes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        // Only packages whose application flags lack FLAG_SYSTEM are passed to
                        // killBackgroundProcesses.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            String packageNameStr = packageInfo.packageName;
                            am.killBackgroundProcesses(packageNameStr);

                            // Two icons are published per package, so addBoostIcon runs twice and
                            // boostIndex advances twice when both are non-null.
                            Drawable iconCustomized = AppUtils.getAppLogo(packageNameStr, getApplicationContext());
                            publishIcon(iconCustomized);

                            Drawable icon = AppUtils.getAppIcon(packageNameStr, getApplicationContext());
                            publishIcon(icon);

                            //UI
                            publishProgress();

                            try {
                                // The 100 ms pause per package paces the icon animation; for
                                // example, 40 user packages take about 4 s before the final 1.5 s
                                // status step.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Services are grouped by package so each package is handled once; only the
                    // first service's process name is used.
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    List<ActivityManager.RunningServiceInfo> listServiceInfo = mngr.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo item : listServiceInfo) {
                        String packageNameStr = item.service.getPackageName();
                        List<ActivityManager.RunningServiceInfo> itemList = servicesByPackage.get(packageNameStr);
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                            itemList.add(item);
                            servicesByPackage.put(packageNameStr, itemList);
                        } else {
                            itemList.add(item);
                        }
                    }

                    for (String key : servicesByPackage.keySet()) {
                        List<ActivityManager.RunningServiceInfo> listItems = servicesByPackage.get(key);
                        // The part before the first ':' is the base process name, e.g.
                        // "com.example:remote" gives "com.example"; names containing this app's
                        // package name are skipped.
                        if (!listItems.get(0).process.split ( ":" )[ 0 ].contains(getPackageName())) {
                            am.killBackgroundProcesses(listItems.get(0).process.split ( ":" )[ 0 ]);

                            //Set the progress of the display to the user interface.
                            Drawable iconCustomized = AppUtils.getAppLogo(listItems.get(0).process.split ( ":" )[ 0 ], getApplicationContext());
                            publishIcon(iconCustomized);

                            Drawable icon = AppUtils.getAppIcon(listItems.get(0).process.split ( ":" )[ 0 ], getApplicationContext());
                            publishIcon(icon);

                            publishProgress();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The map is only a local grouping aid and is emptied once the loop is done.
                    servicesByPackage.clear();
                } else {
                    // Here the full process name is used as the package name for
                    // killBackgroundProcesses, the icon lookups and the self-check.
                    for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                        if (!process.processName.contains(getPackageName())) {
                            String packageNameStr = process.processName;
                            am.killBackgroundProcesses(packageNameStr);

                            Drawable iconCustomized = AppUtils.getAppLogo(packageNameStr, getApplicationContext());
                            publishIcon(iconCustomized);

                            Drawable icon = AppUtils.getAppIcon(packageNameStr, getApplicationContext());
                            publishIcon(icon);

                            //UI
                            publishProgress();

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The final status is the sm_btn_optimize string plus " CPU, GPU, RAM"; an empty
                // progress update then shows it, and the 1.5 s sleep keeps it on screen before
                // onPostExecute.
                setStatusText(getText(R.string.sm_btn_optimize) + " CPU, GPU, RAM");
                //UI
                publishProgress();

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Any failure is caught here, so doInBackground still returns and onPostExecute
                // still clears scanning and starts the done sequence.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Wraps the protected publishProgress so each call carries exactly one icon.
         */
        public void publishIcon(Drawable drawable) {
            this.publishProgress(drawable);
        }

        public void setStatusText(String text) {
            statusText = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishScan(result);
        }

        /**
         * Runs on the main thread: it clears scanning so Back works again, then starts the done
         * animation.
         */
        protected void finishScan(Void v) {
            super.onPostExecute(v);
            scanning = false;
            showDoneAnimation();
        }

        /**
         * An empty publishProgress arrives as a zero-length array, so only the text is refreshed;
         * once statusText is set the text reads du_scanning, a space, then the status.
         */
        protected void updateProgress(Drawable... params) {
            if (params != null && params.length > 0) {
                addBoostIcon(params[0]);
            }
            if (contentInfoText != null && statusText != null) {
                contentInfoText.setText(getText(R.string.du_scanning) + " " + statusText);
            }
        }
    }
}
