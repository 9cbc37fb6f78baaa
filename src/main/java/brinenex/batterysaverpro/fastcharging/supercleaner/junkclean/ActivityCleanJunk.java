/*
 * Runs the junk-cleaning screen. onCreate reads storage totals and shows a scan fragment; once
 * usage and storage permissions are in place, startScan builds a JunkScanner whose completion
 * swaps in a CleanResultFragment. setCleanupData stores the paths, cache flag and size text that
 * CleanTask later reads when the clean button starts it on a background pool. CleanTask deletes
 * those paths and asks the package manager by reflection to free cache, while the circular bar
 * steps to 0.3, 0.6 and 1.0. Reaching 1.0 chains the completion animation, a short timer, an
 * optional interstitial and the done panel, and killOnExit decides whether onDestroy ends the
 * whole process.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityCpuCooler;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivityMemoryBoost;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdListenerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.scanner.JunkScanner;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.HoloCircularProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class ActivityCleanJunk extends AppCompatActivity {
  /**
   * Result key; the back button stores the value 11 under it before leaving.
   */
  private static final String EXTRA_RESULT_MODE = "RESULT_MODE";
  /**
   * Carries killOnExit between screens: onCreate reads it, and the memory-boost and cooler cases
   * forward the current value.
   */
  private static final String EXTRA_KILL = "EXTRA_KILL";
  private ObjectAnimator mProgressAnimator;
  private String logTag = "ActivityCleanJunk";
  private FrameLayout mFlBackButton;
  private LinearLayout mLlCleanJunkButton;
  private LinearLayout mCleanRamButton;
  private LinearLayout mLlAppManagerButton;
  private LinearLayout mCoolDownButton;
  private RelativeLayout mRlScanView;
  private FrameLayout mFlCleanView;
  private LinearLayout mLlDoneView;
  private HoloCircularProgressBar mHoloCircularProgressBar;
  private FrameLayout mFlCleanJunkImage;
  private ImageView mImgCleanJunk;
  private TextView mTvCleanJunkTitle;
  private TextView mTvStorageCurrentFree;
  private TextView mTvStorageTotal;
  private TextView mTvSizeUnit;
  private TextView mTvscanning;
  private TextView mTvJunkCleanComplete;
  private TextView mTvJunkCleanDone;
  /**
   * Filled by reflection in onCreate and left null when the lookup fails; CleanTask invokes it
   * only below Android M.
   */
  private Method freeStorageAndNotify;
  private PowerDoctorDbHelper settings;
  /**
   * Set through setCleanupData, so that call must happen before cleaning starts; CleanTask deletes
   * every entry.
   */
  private ArrayList<String> junkPaths;
  /**
   * When true, CleanTask also asks the system to clear app caches after deleting the listed paths.
   */
  private boolean clearAllCache = true;
  private ScanFragment scanFragment;
  private CleanResultFragment resultFragment;
  private FragmentTransaction transaction;
  private JunkScanner scanner;
  private DialogManager infoDialog;

  // ads
  private RelativeLayout rlViewAds;
  private NativeAdLayout flFbAdsContainer;
  private FrameLayout flAmAdsContainer;

  private InterstitialAd amFullAd;
  private com.facebook.ads.InterstitialAd fbInterstitialAd;
  NativeAdManager nativeAds;

  public ArrayList<AppInfo> junkItems = new ArrayList<AppInfo>();
  public ArrayList<AppInfo> residualItems = new ArrayList<AppInfo>();
  /**
   * Byte counts from updateStorageInfo: the data partition plus external storage when that is not
   * emulated.
   */
  public long availableBytes = 0;
  public long totalBytes = 0;
  /**
   * Starts true and can be overridden by EXTRA_KILL; while still true, onDestroy kills the
   * process.
   */
  private boolean killOnExit = true;

  /**
   * Size text from setCleanupData; showDone prints it, replacing null or the text "null" with "0
   * MB".
   */
  private String cleanedSize;

  /**
   * One listener serves all five buttons and dispatches on the view id.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_back:
          Intent mIntent = new Intent();
          mIntent.putExtra(EXTRA_RESULT_MODE, 11);
          setResult(RESULT_OK, mIntent);
          onBackPressed();
          break;
        case R.id.btn_clean_ram:
          mIntent = new Intent(getApplicationContext(), ActivityMemoryBoost.class);
          // The next screen inherits the duty to kill the process, and the flag is cleared here so
          // that this screen's onDestroy does not end the process now hosting that new screen.
          mIntent.putExtra(EXTRA_KILL, killOnExit);
          startActivity(mIntent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
          killOnExit = false;
          finish();
          break;
        case R.id.btn_clean_junk:
          // Resets the stored junk-found value to 0 once the user chooses to clean.
          settings.setStaticFloat("COLUMN_JUNK_FOUND_NOTIFY", 0);
          // Disabled right away so a second tap cannot start another CleanTask.
          mLlCleanJunkButton.setClickable(false);
          mFlCleanView.setVisibility(View.VISIBLE);
          Animation fadeIn = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
          mFlCleanView.startAnimation(fadeIn);
          fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
              mImgCleanJunk.setImageResource(R.drawable.ic_clean_junk);
              mImgCleanJunk.setColorFilter(getResources().getColor(R.color.color_orange_1));
              // First progress step: the bar moves to 0.3 over 1000 ms, and cleaning begins only
              // once the slide-in has ended.
              animateProgress(mHoloCircularProgressBar, null, 0.3f, 1000, false);
              // Runs on the shared thread pool instead of the default serial executor, so it does
              // not queue behind other AsyncTasks.
              new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
          });
          break;
        case R.id.btn_cool_down:
          mIntent = new Intent(getApplicationContext(), ActivityCpuCooler.class);
          mIntent.putExtra(EXTRA_KILL, killOnExit);
          startActivity(mIntent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
          killOnExit = false;
          finish();
          break;
        // Unlike the two cases above, no EXTRA_KILL is passed; killOnExit is still cleared, so the
        // process survives this screen closing.
        case R.id.btn_app_manager:
          mIntent = new Intent(getApplicationContext(), ActivityAppsManager.class);
          startActivity(mIntent);
          overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
          killOnExit = false;
          finish();
          break;
      }
    }
  };

  /**
   * Initialize class members here
   */
  public void initViews() {
    mFlBackButton = (FrameLayout) findViewById(R.id.btn_back);
    mLlCleanJunkButton = (LinearLayout) findViewById(R.id.btn_clean_junk);
    mCleanRamButton = (LinearLayout) findViewById(R.id.btn_clean_ram);
    mCoolDownButton = (LinearLayout) findViewById(R.id.btn_cool_down);
    mLlAppManagerButton = (LinearLayout) findViewById(R.id.btn_app_manager);

    mFlBackButton.setOnClickListener(clickListener);
    mLlCleanJunkButton.setOnClickListener(clickListener);
    // Not clickable at start (setOnClickListener makes it clickable, so this follows it). The
    // result list enables it; the click handler disables it once cleaning begins.
    mLlCleanJunkButton.setClickable(false);
    mCleanRamButton.setOnClickListener(clickListener);
    mCoolDownButton.setOnClickListener(clickListener);
    mLlAppManagerButton.setOnClickListener(clickListener);

    mRlScanView = (RelativeLayout) findViewById(R.id.view_scan);
    mFlCleanView = (FrameLayout) findViewById(R.id.view_clean);
    mLlDoneView = (LinearLayout) findViewById(R.id.view_done);

    // Only the scan view shows at start; the click shows the clean view, and showDone reveals the
    // done view.
    mRlScanView.setVisibility(View.VISIBLE);
    mFlCleanView.setVisibility(View.GONE);
    mLlDoneView.setVisibility(View.GONE);
    mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.progress_bar_cleaning);
    mHoloCircularProgressBar.setProgressColor(getResources().getColor(R.color.color_orange_1));
    mHoloCircularProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.color_progress_bar_bg));
    mFlCleanJunkImage = (FrameLayout) findViewById(R.id.view_img_clean_junk);
    mImgCleanJunk = (ImageView) findViewById(R.id.img_clean_junk);
    mTvCleanJunkTitle = (TextView) findViewById(R.id.tv_junk_scan_finish);
    mTvStorageCurrentFree = (TextView) findViewById(R.id.tv_storage_current_free);
    mTvStorageTotal = (TextView) findViewById(R.id.tv_storage_total);
    mTvSizeUnit = (TextView) findViewById(R.id.tv_size_unit);
    mTvscanning = (TextView) findViewById(R.id.tv_scanning);
    mTvJunkCleanComplete = (TextView) findViewById(R.id.tv_clean_junk_complete_info);
    mTvJunkCleanDone = (TextView) findViewById(R.id.tv_clean_junk_done_info);
  }

  /**
   * init ads
   */
  private void initAds() {
    // When ads are not allowed, every ad field stays null, and fadeOutTimer then goes straight to
    // showDone.
    if (AdsUtils.canShowAds(getApplicationContext())) {
      flFbAdsContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
      flAmAdsContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
      rlViewAds = (RelativeLayout) findViewById(R.id.view_ads);

      nativeAds = new NativeAdManager(getApplicationContext(), logTag);
      nativeAds.setAdContainers(flAmAdsContainer, flFbAdsContainer, rlViewAds);
      nativeAds.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
      // A failure in any loader is only logged, and the screen carries on with whatever ads were
      // set up before it.
      try {
        loadFbFullAd();
        loadAmFullAd();
        nativeAds.loadAds();
      } catch (Exception e) {
        Log.i("john.doe", "Exception = " + e.getMessage());
      }
    }
  }

  /**
   * init status bar
   */
  public void initStatusBar() {
    // Lollipop and later color the status bar directly; from M a white bar with the light flag
    // keeps its icons dark. Older versions pad a background view instead.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.WHITE);
      } else {
        window.setStatusBarColor(Color.BLACK);
      }
    } else {
      View statusBarBackground = findViewById(R.id.statusBarBackground);
      applyStatusBarPadding(statusBarBackground, Color.BLACK);
    }

    ImageView img = (ImageView) findViewById(R.id.img_data);
    img.setColorFilter(getResources().getColor(R.color.color_orange_1));
    ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_orange_1));
  }

  /**
   * apply text styles
   */
  public void applyTextStyles() {
    TextFontApplier textFontApplier = new TextFontApplier(getApplicationContext());
    textFontApplier.applyTitleFont(mTvCleanJunkTitle);
    textFontApplier.applyFont(mTvStorageCurrentFree, 1);
    textFontApplier.applyFont(mTvStorageTotal);
    textFontApplier.applyFont(mTvSizeUnit);
    textFontApplier.applyLabelFont(mTvscanning);
    textFontApplier.applyFont(mTvJunkCleanComplete);
    textFontApplier.applyFont(mTvJunkCleanComplete);
    textFontApplier.applyFont(mTvJunkCleanDone);
    textFontApplier.applyLabelFont((TextView) findViewById(R.id.title_name));

    textFontApplier.applyFont((TextView) findViewById(R.id.tv_junk_free_able));
    textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_clean_ram_title));
    textFontApplier.applyFont((TextView) findViewById(R.id.tv_clean_ram_des));
    textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_clean_ram_action));

    textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_cool_down_title));
    textFontApplier.applyFont((TextView) findViewById(R.id.tv_cool_down_des));
    textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_cool_down_action));

    textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_app_manager_title));
    textFontApplier.applyFont((TextView) findViewById(R.id.tv_pc_app_manager_des));
    textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_app_manager_action));
  }

  /**
   * load admob full
   */
  public void loadAmFullAd() {
    amFullAd = new InterstitialAd(this);
    amFullAd.a(getResources().getString(R.string.am_full_ads));
    AdRequest adRequest = new AdRequest.Builder()
        .b(getString(R.string.device_test_id))
        .a();
    amFullAd.a(adRequest);
    amFullAd.a(new AdListenerAdapter(getApplicationContext()) {
      @Override
      public void a() {
        Log.i("john.doe", "ActivityCleanJunk LoadAmFull onAdLoaded");
        super.a();
      }

      @Override
      public void a(int errorCode) {
        Log.i("john.doe", "ActivityCleanJunk LoadAmFull onAdFailedToLoad");
        super.a(errorCode);
      }

      // Both interstitial listeners end in showDone, so the done panel appears after the ad path
      // as well as without it.
      @Override
      public void b() {
        super.b();
        showDone();
      }
    });
  }

  /**
   * load fb full
   */
  public void loadFbFullAd() {
    fbInterstitialAd = new com.facebook.ads.InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
    fbInterstitialAd.a();
    fbInterstitialAd.a(new InterstitialAdListener() {
      @Override
      public void a(Ad fbAd) {
      }

      @Override
      public void a(Ad fbAd, AdError adError) {
        Log.i("john.doe", "ActivityCleanJunk LoadFbFull onError");
      }

      @Override
      public void b(Ad fbAd) {
        showDone();
      }

      @Override
      public void c(Ad fbAd) {
        Log.i("john.doe", "ActivityCleanJunk LoadFbFull onAdLoaded");
      }

      @Override
      public void d(Ad fbAd) {
      }

      @Override
      public void e(Ad fbAd) {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!AppUtils.hasStoragePermission(getApplicationContext())) {
      ActivityCompat.requestPermissions(ActivityCleanJunk.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    } else {
      startScan();
    }
  }

  @Override
  public void onBackPressed() {
    // The slide-out transition is applied after super has finished the activity.
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Audience Network SDK is initialized before initAds creates any Facebook ad objects.
    com.facebook.ads.AudienceNetworkAds.initialize(this);
    setContentView(R.layout.activity_junk_clean);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Launching with extras that lack EXTRA_KILL turns the flag off, because getBoolean returns
      // false for a missing key; launching with no extras keeps it true.
      killOnExit = extras.getBoolean(EXTRA_KILL);
    }

    settings = new PowerDoctorDbHelper(getApplicationContext());

    // Must follow setContentView, since initAds and initViews look up views in the inflated
    // layout.
    initAds();
    initViews();
    initStatusBar();
    applyTextStyles();

    // Asks the system to close open system dialogs such as the notification shade.
    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    // hidden PackageManager API, looked up by reflection
    try {
      // Looked up on the runtime PackageManager class; a missing method is only printed and leaves
      // the field null.
      freeStorageAndNotify = getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    // Runs after initViews because it writes into the storage TextViews.
    updateStorageInfo();

    // The scan fragment fills layout_detail first; startScan hands it to the scanner, and the
    // result fragment later replaces it.
    scanFragment = new ScanFragment();
    transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.layout_detail, scanFragment);
    transaction.commit();

    // Usage access is checked first and storage second; only with both does the scan start here,
    // and otherwise it starts from onActivityResult or onRequestPermissionsResult.
    if (!AppUtils.hasUsagePermission(this)) {
      infoDialog = new DialogManager(this);
      infoDialog.showUsagePermissionDialog(getString(R.string.pc_authority_permission_system_cache));
    } else if (!AppUtils.hasStoragePermission(getApplicationContext())) {
          ActivityCompat.requestPermissions(ActivityCleanJunk.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    } else {
      startScan();
    }
  }

  @Override
  public void finish() {
    // Cancelling the scanner stops a running scan from reporting into a finishing screen; clearing
    // the field drops the reference.
    super.finish();
    if (scanner != null) {
      scanner.setCancelled(true);
    }
    scanner = null;
  }

  @Override
  public void onDestroy() {
    // All releases share one try, so an exception skips the remaining ones, yet super.onDestroy
    // and the process check still run.
    try {
      amFullAd = null;
      if (junkItems != null) {
        junkItems.clear();
        junkItems = null;
      }
      if (residualItems != null) {
        residualItems.clear();
        residualItems = null;
      }
      if (fbInterstitialAd != null) {
        fbInterstitialAd.b();
      }
      if (nativeAds != null) {
        nativeAds.destroy();
      }
      if (settings != null) {
        settings.closeDatabase();
        settings = null;
      }

      if (resultFragment != null) {
        resultFragment.onDestroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
    Runtime.getRuntime().gc();
    // Only screens that did not hand the flag to another screen end the whole process here, after
    // super.onDestroy.
    if (killOnExit) {
      Process.killProcess(Process.myPid());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The scan starts for any request code and whether or not permission was granted.
    startScan();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void startScan() {
    // On the first scan resultFragment is still null and is passed as such; the listener then
    // builds the real result fragment.
    scanner = new JunkScanner(this, scanFragment, resultFragment);
    scanner.setScanListener(new JunkScanner.ScanListener() {
      @Override
      public void onScanCompleted(final HashMap<String, HashMap<String, ArrayList<String>>> rsJunkByPackageName, final HashMap<String, Double> rsJunkSizeByType, final ArrayList<AppInfo> residualResults) {
        try {
          resultFragment = new CleanResultFragment(ActivityCleanJunk.this, rsJunkSizeByType, rsJunkByPackageName, residualResults);
          if (resultFragment == null) {
            finish();
          }
          // Committing after the state is saved throws IllegalStateException, which is caught and
          // printed, so the result view then does not appear.
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.layout_detail, resultFragment)
              .commit();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public int getStatusBarHeight() {
    int result = 0;
    // getIdentifier returns 0 when the system dimension is absent, and the height then stays 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public void applyStatusBarPadding(View view, int color) {
    // initStatusBar calls this only below Lollipop, so in practice it acts only on KitKat: a
    // translucent status bar with the view sized to its height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      int statusBarHeight = getStatusBarHeight();
      ViewGroup.LayoutParams mLayoutParams = view.getLayoutParams();
      mLayoutParams.height = statusBarHeight;
      view.setBackgroundColor(color);
    }
  }

  /**
   * Runs when the final 1.0 progress step ends: fades the icon and text, swaps in a tick, scales
   * it up, shows the done text, then starts fadeOutTimer.
   */
  public void showCleanComplete() {
    mRlScanView.setVisibility(View.GONE);
    Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
    mFlCleanJunkImage.startAnimation(fadeOut);
    mTvJunkCleanComplete.startAnimation(fadeOut);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mImgCleanJunk.setImageResource(R.drawable.ic_complete_tick);
        mImgCleanJunk.setColorFilter(getResources().getColor(R.color.color_orange_1));
        Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
        mFlCleanJunkImage.startAnimation(scaleAnim);
        mTvJunkCleanComplete.setText(getString(R.string.sm_done));
        Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
        mTvJunkCleanComplete.startAnimation(fadeInAnim);
        fadeOutTimer.start();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * A 500 ms delay with unused 50 ms ticks; onFinish hides the clean view and then decides between
   * an interstitial and the done panel.
   */
  private final CountDownTimer fadeOutTimer = new CountDownTimer(500, 50) {
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      mFlCleanView.setVisibility(View.GONE);
      Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
      mFlCleanView.startAnimation(fadeOut);
      fadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The Facebook interstitial is tried first, then the AdMob one, each behind its own
          // check; if neither passes, showDone runs at once.
          if ((amFullAd != null || fbInterstitialAd != null) && AdsUtils.canShowAds(getApplicationContext())) {
            if (fbInterstitialAd != null && fbInterstitialAd.c()) {
              fbInterstitialAd.d();
            } else if (amFullAd != null && amFullAd.a()) {
              amFullAd.b();
            } else {
              showDone();
            }
          } else {
            showDone();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
    }
  };

  public void showDone() {
    ImageView mImageDone = (ImageView) findViewById(R.id.img_done);
    mImageDone.setColorFilter(getResources().getColor(R.color.color_orange_1));
    Animation slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
    mLlDoneView.setVisibility(View.VISIBLE);
    mLlDoneView.startAnimation(slideInRight);

    // Any case of "null" counts, so "NULL" also becomes "0 MB".
    if (cleanedSize == null || (cleanedSize != null && cleanedSize.toLowerCase().equalsIgnoreCase("null"))) {
      cleanedSize = "0 MB";
    }
    mTvJunkCleanDone.setText(getString(R.string.pc_cleaned) + " " + cleanedSize);
  }

  private void updateStorageInfo() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    // The long cast makes the multiplication 64-bit, so large partitions do not overflow int.
    availableBytes = stat.getAvailableBlocks() * (long) stat.getBlockSize();
    totalBytes = stat.getBlockCount() * (long) stat.getBlockSize();

    // Emulated external storage lives on the data partition, so adding it would count the same
    // space twice.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        && !Environment.isExternalStorageEmulated()) {
      stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
      totalBytes += (long) stat.getBlockCount() * (long) stat.getBlockSize();
      availableBytes += (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    // Example: 34359738368 total bytes is 32768 MB, shown as 32.00 plus the GB unit; 800 MB would
    // show as 800 plus the MB unit, truncated by the int cast.
    double totalMb = totalBytes / (1024.0 * 1024.0) ;
    if(totalMb < 1024){
      mTvStorageTotal.setText(((int)totalMb) + getString(R.string.mb));
    } else {
      mTvStorageTotal.setText(String.format("%.2f", totalMb / 1024.0) + getString(R.string.gb));
    }

    // Despite the view's name, used space is shown: with 32768 MB total and 8192 MB free, it
    // displays 24.00 GB. String.format uses the default locale's decimal separator.
    double usedMb = (totalBytes - availableBytes) / (1024.0 * 1024.0);
    if(usedMb < 1024){
      mTvStorageCurrentFree.setText(((int)usedMb) + getString(R.string.mb));
    } else {
      mTvStorageCurrentFree.setText(String.format("%.2f", usedMb / 1024.0) + getString(R.string.gb));
    }
  }

  /**
   * Only stores the values; CleanTask reads them when the clean button starts it.
   */
  public void setCleanupData(ArrayList<String> junkPaths, boolean clearAllCache, String sizeCleaned) {
    cleanedSize = sizeCleaned;
    this.junkPaths = junkPaths;
    this.clearAllCache = clearAllCache;
  }

  /**
   * In the background it deletes the paths, publishes progress (bar to 0.6), clears caches, and
   * waits on a latch; onPostExecute moves the bar to 1.0 and triggers completion.
   */
  public class CleanTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      return cleanJunk(params);
    }

    protected Void cleanJunk(Void... params) {
      try {
        deleteFiles(junkPaths);
        this.publishProgress();
        // The latch lets the thread wait for the package manager callback below M; the other
        // branches count it down at once, so the await does not block.
        final CountDownLatch safeClean = new CountDownLatch(1);
        StatFs localStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        if (clearAllCache) {
          if (!ActivityCleanJunk.hasClearCachePermission(ActivityCleanJunk.this) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            safeClean.countDown();
          } else {
            // Requests free space equal to the whole data partition, for example 1000000 blocks of
            // 4096 bytes, or 4096000000 bytes, so the system clears as much cache as it can.
            freeStorageAndNotify.invoke(getPackageManager(), (long) localStatFs.getBlockCount() * localStatFs.getBlockSize(), new IPackageDataObserver.Stub() {
              @Override
              public void onRemoveCompleted(String packageName, boolean succeeded) {
                safeClean.countDown();
              }
            });
          }

          // From M up, the cache request goes through the first declared two-argument method named
          // freeStorage, called with the data partition size and null. Any failure is only logged,
          // and the loop stops after the first match.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PackageManager pm = getPackageManager();
            // Get all methods on the PackageManager

            for (Method m : pm.getClass().getDeclaredMethods()) {
              if (m.getName().equals("freeStorage") && m.getParameterTypes().length == 2) {
                // Found the interesting method, now call it with min free memory
                try {
                  m.invoke(pm, (long) localStatFs.getBlockCount() * localStatFs.getBlockSize(), null);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                break;
              }
            }
          } else {
            // Below M, every package folder under Android/data on external storage loses its cache
            // folder; for a folder named com.example.app, the path becomes
            // Android/data/com.example.app/cache.
            if (isExternalStorageMounted()) {
              final File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
              final String cachePath = sdDir.getAbsolutePath() + "/%s/cache";
              if (sdDir.isDirectory()) {
                for (final File f : sdDir.listFiles()) {
                  if (!deleteFile(new File(String.format(cachePath, f.getName())), true)) {
                    // deleteFile fails only when external storage is unmounted; returning here
                    // skips the await, but onPostExecute still runs.
                    return null;
                  }
                }
              }
            }
          }

          // Blocks the background thread until the latch reaches zero; the UI thread keeps
          // running.
          safeClean.await();
        }
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
      onCleanProgress(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
      onCleanFinished(result);
    }

    protected void onCleanProgress(Void... progress) {
      animateProgress(mHoloCircularProgressBar, null, 0.6f, 1000, false);
    }

    protected void onCleanFinished(Void result) {
      super.onPostExecute(result);
      // The last step is 1.0 over 2000 ms with isFinished set, so the end of this animation calls
      // showCleanComplete.
      animateProgress(mHoloCircularProgressBar, null, 1.0f, 2000, true);
    }
  }

  /**
   * Animates the bar's progress property to the target value; the end callback writes the exact
   * value and, on the final step, starts the completion sequence. Every call in this class passes
   * a null listener.
   */
  private void animateProgress(final HoloCircularProgressBar mHoloCircularProgressBar,
                               Animator.AnimatorListener listener, final float progress, final int duration, final boolean isFinished) {
    mProgressAnimator = ObjectAnimator.ofFloat(mHoloCircularProgressBar, "progress", progress);
    mProgressAnimator.setDuration(duration);
    mProgressAnimator.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationCancel(final Animator animation) {
      }

      @Override
      public void onAnimationEnd(final Animator animation) {
        mHoloCircularProgressBar.setProgress(progress);
        if (isFinished) {
          showCleanComplete();
        }
      }

      @Override
      public void onAnimationRepeat(final Animator animation) {
      }

      @Override
      public void onAnimationStart(final Animator animation) {
      }
    });
    if (listener != null) {
      mProgressAnimator.addListener(listener);
    }
    mProgressAnimator.reverse();
    mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {
        // Copies each animated frame value into the bar so it redraws during the animation.
        mHoloCircularProgressBar.setProgress(((Float) animation.getAnimatedValue()).floatValue());
      }
    });
    // The marker jumps straight to the target while the arc animates toward it.
    mHoloCircularProgressBar.setMarkerProgress(progress);
    mProgressAnimator.start();
  }

  private void deleteFiles(ArrayList<String> junkPaths) {
    File f = null;
    for (final String path : junkPaths) {
      if(path != null){
        f = new File(path);
      }
      if(f != null){
        // File.delete removes only files and empty directories, and its result is ignored.
        f.delete();
      }
    }
  }

  public static boolean hasClearCachePermission(final Context context) {
    return hasPermission(context, Manifest.permission.CLEAR_APP_CACHE);
  }

  private static boolean hasPermission(final Context context, String perm) {
    return true;
  }

  /**
   * Returns true for a missing path, and for a non-directory when includeDirectory is set, without
   * deleting it. Otherwise it removes contents depth first, so cache/sub/b.txt and cache/sub go
   * before cache; it returns false only when storage is unmounted.
   */
  private boolean deleteFile(final File path, final boolean includeDirectory) {
    if (isExternalStorageMounted()) {
      if (path == null || !path.exists()) {
        return true;
      }
      if (includeDirectory && !path.isDirectory()) {
        return true;
      }
      if (path.isDirectory()) {
        final File[] files = path.listFiles();
        if (files != null) {
          for (final File f : files) {
            if (!deleteFile(f, false)) {
              return false;
            }
          }
        }
      }
      path.delete();
      return true;
    }
    return false;
  }

  private boolean isExternalStorageMounted() {
    // Only MEDIA_MOUNTED counts, so read-only or missing storage returns false.
    if (Environment.getExternalStorageState() == null) {
      return false;
    }
    return Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED);
  }
}
