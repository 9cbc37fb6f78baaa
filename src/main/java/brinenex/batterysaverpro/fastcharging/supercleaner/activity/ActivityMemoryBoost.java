/*
 * Runs a memory-boost screen that either shows a finished state, when the last clean stored in the
 * database is under a minute old, or lists running apps and kills the background processes of the
 * checked ones behind a progress animation. On older systems ScanTask fills allProcessItems off
 * the main thread, its sorted result becomes displayItems for the list, and toggleItemSelection
 * keeps selectedMemorySize and the database ignore list in step with each checkbox. On newer
 * systems the boost starts at once without a list. A boost runs boostMemory, then animateProgress,
 * whose end leads through showBoostComplete, doneTimer and an optional interstitial to
 * showBoostDone, which stores the clean time. scanComplete gates the back button through this
 * flow, and killProcessOnExit decides whether onDestroy ends the app's own process.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.adapter.MemoryListAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdListenerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ActivityAppsManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.ActivityCleanJunk;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.ProcessComparator;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.CircularProgressView;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.HoloCircularProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class ActivityMemoryBoost extends AppCompatActivity {
    /**
     * Passed to NativeAdManager as its tag; not used for logging in this class.
     */
    private String tag = "ActivityMemoryBoost";
    public MemoryListAdapter memoryListAdapter;
    NativeAdManager nativeAdManager;
    private FrameLayout backButton;
    private LinearLayout boostButton;
    private LinearLayout cleanJunkButton;
    private LinearLayout coolDownButton;
    private LinearLayout appManagerButton;
    private RelativeLayout scanView;
    private FrameLayout boostView;
    private LinearLayout doneView;
    private ImageView boostIcon;
    private FrameLayout boostIconContainer;
    private LinearLayout scanFinishView;
    private TextView scanningInfoText;
    private TextView scanFinishText;
    private TextView ramCurrentText;
    private TextView ramTotalText;
    private TextView ramUnitText;
    private TextView scanningText;
    private TextView boostCompleteInfoText;
    private TextView boostDoneInfoText;
    /**
     * Filled by ScanTask.scanInBackground and set to null in onDestroy; the scan's null checks on
     * it let the background loop stop early once the activity is gone.
     */
    public ArrayList<AppInfo> allProcessItems = new ArrayList();
    /**
     * After ScanTask.showResult this is the same list object as allProcessItems, sorted in place,
     * so checkbox changes made through the adapter and boostMemory's kill loop work on the scanned
     * items themselves.
     */
    public ArrayList<AppInfo> displayItems = new ArrayList();
    /**
     * Loaded from the database ignore list in onCreate before any scan starts; packages found here
     * start unchecked in the scan results.
     */
    public ArrayList<String> excludedPackages = new ArrayList();
    private HoloCircularProgressBar boostProgressBar;
    private ObjectAnimator progressAnimator;
    private CircularProgressView loadingProgressView;
    /**
     * Set only in the scan branch for systems up to Lollipop MR1; the newer branch never reads it.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    /**
     * Both ActivityManager fields come from the same ACTIVITY_SERVICE; memoryManager is used for
     * per-process memory queries, processManager for listing running processes.
     */
    private ActivityManager memoryManager;
    private ActivityManager processManager;
    /**
     * Free memory in MB, derived in updateMemoryInfo from MemoryInfo.availMem in bytes.
     */
    private long availableMemory = 0;
    /**
     * Total memory treated as MB; updateMemoryInfo subtracts availableMemory from it to get used
     * memory.
     */
    private long totalMemory = 0;
    // Size of the checked processes, in KB
    private long selectedMemorySize = 0;
    /**
     * Opened in onCreate and closed and set to null in onDestroy; the clean timestamp and the
     * ignore list both live here.
     */
    private PowerDoctorDbHelper database;
    private ListView listView;
    private PackageManager packageManager;
    /**
     * Stays null when AdsUtils.canShowAds is false, which is the case doneTimer tests before
     * showing any interstitial.
     */
    private com.google.android.gms.ads.InterstitialAd amInterstitialAd;
    private InterstitialAd fbInterstitialAd;
    private RelativeLayout adsView;
    private NativeAdLayout fbNativeAdContainer;
    private FrameLayout amNativeAdContainer;
    /**
     * Length of the boost progress animation in milliseconds; onCreate raises it to 4000 on
     * systems above N_MR1, where the boost starts without a scan.
     */
    private int animDuration = 2000;
    /**
     * When true, onDestroy kills the app's own process; the navigation buttons clear it before
     * finishing so the next screen is not torn down.
     */
    private boolean killProcessOnExit = true;
    /**
     * Gates onBackPressed: false during a scan and while the boost progress runs, true once
     * results or the done state are on screen.
     */
    private boolean scanComplete = false;

    /**
     * Builds the screen, then chooses between the finished state and a new scan or boost, based on
     * how long ago the last clean was stored by showBoostDone.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Audience Network is initialized before initAds can create the Facebook interstitial and
        // native ads.
        com.facebook.ads.AudienceNetworkAds.initialize(this);
        setContentView(R.layout.activity_memory_boost);
        Bundle extras = getIntent().getExtras();
        // Bundle.getBoolean returns false for a missing key, so extras without EXTRA_KILL turn
        // process killing off, while a null extras Bundle keeps the default true.
        if (extras != null) {
            this.killProcessOnExit = extras.getBoolean("EXTRA_KILL");
        }
        this.database = new PowerDoctorDbHelper(getApplicationContext());
        // initAds looks up its own containers and does not depend on the fields that bindViews
        // sets.
        initAds();
        // bindViews must run before applyTextStyles and styleViews, which style the TextViews and
        // progress view it stores in fields.
        bindViews();
        applyTextStyles();
        styleViews();
        // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs such as the
        // notification shade before this screen shows.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Scan again only if the last clean was more than a minute ago
        if (System.currentTimeMillis() - this.database.getStaticLong("COLUMN_TIME_DELAY_CLEAN_RAM") > 60000) {
            // A clean older than 60000 ms, or none recorded, starts from the scan view with the
            // boost and done views hidden.
            this.scanView.setVisibility(View.VISIBLE);
            this.boostView.setVisibility(View.GONE);
            this.doneView.setVisibility(View.GONE);
            // Fills the used and total RAM labels before the scan or boost begins.
            updateMemoryInfo();
            // The ignore list must be in place before ScanTask runs, because the scan reads
            // excludedPackages to uncheck items.
            this.excludedPackages = this.database.getIgnoreApps();
            // Above N_MR1 the running-process scan is skipped and the boost starts immediately;
            // displayItems is still the empty list at this point, so the kill loop in boostMemory
            // has no items and only the animation plays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                this.animDuration = 4000;
                boostMemory();
            } else {
                // Runs on the thread pool executor with an empty String array; the task casts this
                // array back to String[] in doInBackground.
                new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            ((TextView) findViewById(R.id.app_count)).setText(String.format("%d", new Object[]{Integer.valueOf(0)}));
            // Returning here leaves scanComplete false, so back presses are ignored until the scan
            // or boost reaches its end.
            return;
        }
        // A clean within the last minute skips scanning: back works at once and only the done view
        // is visible.
        this.scanComplete = true;
        this.scanView.setVisibility(View.GONE);
        this.boostView.setVisibility(View.GONE);
        this.doneView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the native ad manager and both interstitials only when AdsUtils.canShowAds allows
     * it; otherwise every ad field stays null, which onDestroy and doneTimer check before use. Any
     * exception while loading is logged and the screen continues without ads.
     */
    private void initAds() {
        if (AdsUtils.canShowAds(getApplicationContext())) {
            this.fbNativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            this.amNativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            this.adsView = (RelativeLayout) findViewById(R.id.view_ads);
            this.nativeAdManager = new NativeAdManager(getApplicationContext(), this.tag);
            this.nativeAdManager.setAdContainers(this.amNativeAdContainer, this.fbNativeAdContainer, this.adsView);
            this.nativeAdManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
            try {
                loadFbInterstitial();
                loadAmInterstitial();
                this.nativeAdManager.loadAds();
            } catch (Exception e) {
                Log.i("dev.tag", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Animates the bar's progress property to the given value over duration ms and, when the
     * animation ends, pins the final value and starts the completion sequence in
     * showBoostComplete. The optional extra listener is added after the internal one, so both
     * receive callbacks.
     */
    private void animateProgress(final HoloCircularProgressBar progressBar, Animator.AnimatorListener listener, final float progress, int duration) {
        // With a single target value ObjectAnimator animates from the property's current value,
        // found through the bar's getter and setter, to progress.
        this.progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", new float[]{progress});
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // Clearing scanComplete at animation start keeps the back button inactive while
                // the boost is running.
                ActivityMemoryBoost.this.scanComplete = false;
            }

            public void onAnimationEnd(Animator animation) {
                // Setting the exact target on end guarantees the bar shows the full value even if
                // the last animated frame fell short.
                progressBar.setProgress(progress);
                ActivityMemoryBoost.this.showBoostComplete();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Every caller in this class passes null, so only the internal listener is normally
        // attached.
        if (listener != null) {
            this.progressAnimator.addListener(listener);
        }
        this.progressAnimator.reverse();
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        // The marker is placed at the target value before the animation runs, so it shows where
        // the progress will end.
        progressBar.setMarkerProgress(progress);
        this.progressAnimator.start();
    }

    /**
     * Kills the background processes of every checked item, then shows the boost view and runs the
     * progress animation, whose end drives the rest of the completion flow. The boost button is
     * disabled first so a second tap cannot start another kill pass and animation.
     */
    private void boostMemory() {
        this.boostButton.setClickable(false);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // displayItems is null only after onDestroy; in that case nothing is killed and no
        // animation starts.
        if (this.displayItems != null) {
            int i = 0;
            try {
                for (; i < this.displayItems.size(); i++) {
                    // Only non-null items with their checkbox set are killed; unchecked items are
                    // the ones the user chose to keep, also stored in the database ignore list.
                    if (this.displayItems.get(i) != null && this.displayItems.get(i).isChecked()) {
                        if (am != null) {
                            // killBackgroundProcesses takes a package name, so every process of
                            // that package is targeted, not just the listed pid.
                            am.killBackgroundProcesses(this.displayItems.get(i).getPackageName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On newer systems the scan view is hidden and the progress starts at once, matching
            // the scan-less path chosen in onCreate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                this.boostView.setVisibility(View.VISIBLE);
                this.scanView.setVisibility(View.GONE);
                animateProgress(this.boostProgressBar, null, 1.0f, this.animDuration);
                this.boostIcon.setImageResource(R.drawable.ic_boosting);
                this.boostIcon.setColorFilter(getResources().getColor(R.color.icon_increase_color));
                return;
            }
            this.boostView.setVisibility(View.VISIBLE);
            // On older systems the boost view slides in from the bottom first; the progress
            // animation and boosting icon only start once that slide ends.
            Animation slideIn = AnimationUtils.makeInChildBottomAnimation(getApplicationContext());
            this.boostView.startAnimation(slideIn);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    ActivityMemoryBoost.this.animateProgress(ActivityMemoryBoost.this.boostProgressBar, null, 1.0f, ActivityMemoryBoost.this.animDuration);
                    ActivityMemoryBoost.this.boostIcon.setImageResource(R.drawable.ic_boosting);
                    ActivityMemoryBoost.this.boostIcon.setColorFilter(ActivityMemoryBoost.this.getResources().getColor(R.color.icon_increase_color));
                }
            });
        }
    }

    /**
     * Reads current free memory from ActivityManager and formats used and total RAM, switching
     * from whole MB to GB with two decimals at 1024 MB. Example: total 3072 and free 1024 give
     * used 2048, shown as 2.00 plus the GB string, and total shown as 3.00 plus the GB string.
     */
    private void updateMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is in bytes; dividing by 1048576 gives whole MB, so 1610612736 bytes becomes
        // 1536.
        this.availableMemory = memoryInfo.availMem / 1048576;
        this.totalMemory = AppUtils.getTotalMemoryMb();
        double totalMemory = (double) this.totalMemory;
        // Below 1024 MB the value is cast to int and shown in MB, so 900.0 becomes 900 plus the MB
        // string.
        if (totalMemory < 1024.0d) {
            this.ramTotalText.setText(((int) totalMemory) + getString(R.string.mb));
        } else {
            this.ramTotalText.setText(String.format("%.2f" + getString(R.string.gb), new Object[]{Double.valueOf(totalMemory / 1024.0d)}));
        }
        // Used memory is total minus free, both in MB, so it follows the same MB or GB display
        // rule as the total.
        double usedMemory = (double) (this.totalMemory - this.availableMemory);
        if (usedMemory < 1024.0d) {
            this.ramCurrentText.setText(((int) usedMemory) + getString(R.string.mb));
        } else {
            this.ramCurrentText.setText(String.format("%.2f" + getString(R.string.gb), new Object[]{Double.valueOf(usedMemory / 1024.0d)}));
        }
    }

    /**
     * Below Lollipop this makes the status bar translucent and sizes the given placeholder view to
     * the status bar height, so the colored view sits behind the bar instead of content being
     * drawn under it. Before KitKat it does nothing.
     */
    public void setStatusBarTint(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            view.getLayoutParams().height = getStatusBarHeight();
            view.setBackgroundColor(color);
        }
    }

    /**
     * Flips one list item's checkbox and keeps three things in step: selectedMemorySize, the
     * database ignore list and the on-screen size. Example: with 204800 KB selected, unchecking an
     * item of 51200 KB leaves 153600 KB, shown as 150 MB, and stores its package as ignored so the
     * next scan starts it unchecked.
     */
    public void toggleItemSelection(int position) {
        if (this.displayItems.get(position).isChecked()) {
            this.displayItems.get(position).setChecked(false);
            // Memory sizes are in KB, the units ScanTask stored from the process PSS totals, so
            // the running sum stays in KB.
            this.selectedMemorySize -= this.displayItems.get(position).getMemorySize();
            this.database.insertIgnoreApp(this.displayItems.get(position).getPackageName());
        } else {
            this.displayItems.get(position).setChecked(true);
            this.selectedMemorySize += this.displayItems.get(position).getMemorySize();
            // Rechecking removes the package from the ignore list, so a later scan will check it
            // again by default.
            this.database.deleteIgnoreApp(this.displayItems.get(position).getPackageName());
        }
        updateSelectedSizeText();
        // The adapter holds the same displayItems list, so notifying it is enough to redraw the
        // changed checkbox.
        this.memoryListAdapter.notifyDataSetChanged();
    }

    public void finish() {
        super.finish();
    }

    /**
     * Looks up every view this activity keeps in a field and attaches the shared clickListener to
     * the five buttons; later setup steps and the scan callbacks rely on these fields being set.
     */
    public void bindViews() {
        this.scanView = (RelativeLayout) findViewById(R.id.view_scan);
        this.boostView = (FrameLayout) findViewById(R.id.view_boost);
        this.doneView = (LinearLayout) findViewById(R.id.view_done);
        this.backButton = (FrameLayout) findViewById(R.id.btn_back);
        this.boostButton = (LinearLayout) findViewById(R.id.btn_boost);
        // The boost button stays unclickable until ScanTask.showResult enables it, so a boost
        // cannot start before a list exists.
        this.boostButton.setClickable(false);
        this.cleanJunkButton = (LinearLayout) findViewById(R.id.btn_clean_junk);
        this.coolDownButton = (LinearLayout) findViewById(R.id.btn_cool_down);
        this.appManagerButton = (LinearLayout) findViewById(R.id.btn_app_manager);
        this.backButton.setOnClickListener(this.clickListener);
        this.boostButton.setOnClickListener(this.clickListener);
        this.cleanJunkButton.setOnClickListener(this.clickListener);
        this.coolDownButton.setOnClickListener(this.clickListener);
        this.appManagerButton.setOnClickListener(this.clickListener);
        this.boostProgressBar = (HoloCircularProgressBar) findViewById(R.id.progress_bar_boosting);
        this.boostProgressBar.setProgressColor(getResources().getColor(R.color.icon_increase_color));
        this.boostProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.color_progress_bar_bg));
        this.boostIcon = (ImageView) findViewById(R.id.img_pc_ram_boost);
        this.boostIconContainer = (FrameLayout) findViewById(R.id.view_img_pc_ram_boost);
        this.loadingProgressView = (CircularProgressView) findViewById(R.id.progress_bar);
        this.scanFinishView = (LinearLayout) findViewById(R.id.ll_view_ram_scan_finish);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.scanningInfoText = (TextView) findViewById(R.id.tv_ram_scanning_info);
        this.scanFinishText = (TextView) findViewById(R.id.tv_ram_scan_finish);
        this.ramCurrentText = (TextView) findViewById(R.id.tv_ram_current);
        this.ramTotalText = (TextView) findViewById(R.id.tv_ram_total);
        this.ramUnitText = (TextView) findViewById(R.id.tv_ram_unit);
        this.scanningText = (TextView) findViewById(R.id.tv_scanning);
        this.boostCompleteInfoText = (TextView) findViewById(R.id.tv_boost_complete_info);
        this.boostDoneInfoText = (TextView) findViewById(R.id.tv_boost_done_info);
    }

    /**
     * Colors the status bar per platform level and tints the loading spinner and several icons.
     * From Marshmallow the bar is white with dark icons, because the light status bar flag exists
     * only from that level; on Lollipop it is black; below Lollipop a placeholder view is tinted
     * black through setStatusBarTint.
     */
    public void styleViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            setStatusBarTint(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        // loadingProgressView must already be bound by bindViews, or this call would fail with a
        // null field.
        this.loadingProgressView.setColor(getResources().getColor(R.color.color_progress_loading));
        ((ImageView) findViewById(R.id.img_performance)).setColorFilter(getResources().getColor(R.color.icon_increase_color));
        ((ImageView) findViewById(R.id.img_icon_increase)).setColorFilter(getResources().getColor(R.color.icon_increase_color));
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.icon_increase_color));
    }

    /**
     * Shows selectedMemorySize, held in KB, in the finish and scanning labels, as whole MB below
     * 1024 MB and as GB with two decimals above. Example: 1536000 KB becomes 1500 MB, which is at
     * least 1024, so the labels read 1.46 with the GB unit.
     */
    public void updateSelectedSizeText() {
        // The division is done on longs before the cast to double, so the fraction of a MB is
        // dropped: 1535 KB becomes 1 MB.
        double selectedSizeInMb = (double) (this.selectedMemorySize / 1024);
        if (selectedSizeInMb < 1024.0d) {
            // %4d pads to four characters, so 150 is shown as a leading space followed by 150.
            this.scanFinishText.setText(String.format("%4d", new Object[]{Integer.valueOf((int) selectedSizeInMb)}));
            this.scanningText.setText(getString(R.string.pc_boost) + " " + String.format("%4d", new Object[]{Integer.valueOf((int) selectedSizeInMb)}) + getString(R.string.mb));
            this.ramUnitText.setText(getString(R.string.mb));
            return;
        }
        this.scanFinishText.setText(String.format("%.2f", new Object[]{Double.valueOf(selectedSizeInMb / 1024.0d)}));
        this.ramUnitText.setText(getString(R.string.gb));
        this.scanningText.setText(getString(R.string.pc_boost) + " " + String.format("%.2f", new Object[]{Double.valueOf(selectedSizeInMb / 1024.0d)}) + getString(R.string.gb));
    }

    /**
     * Applies the app's label, title or plain font, some in bold, to the scan, boost and done
     * texts and to the three navigation cards; all these views come from the current layout.
     */
    public void applyTextStyles() {
        TextFontApplier applier = new TextFontApplier(getApplicationContext());
        applier.applyLabelFont(this.scanningInfoText);
        applier.applyLabelFont(this.scanFinishText);
        applier.applyFont(this.ramCurrentText, Typeface.BOLD);
        applier.applyFont(this.ramTotalText);
        applier.applyFont(this.ramUnitText);
        applier.applyLabelFont(this.scanningText);
        applier.applyTitleFont(this.boostCompleteInfoText);
        applier.applyFont(this.boostDoneInfoText);
        applier.applyLabelFont((TextView) findViewById(R.id.title_name));
        applier.applyFont((TextView) findViewById(R.id.tv_ram_free_able));
        applier.applyFont((TextView) findViewById(R.id.app_count), Typeface.BOLD);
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
     * Starts the completion sequence after the boost progress ends: icon and text fade out, then
     * the icon becomes a tick and scales up, the text changes to the done string and fades in, and
     * doneTimer starts the switch to the done view.
     */
    public void showBoostComplete() {
        this.scanView.setVisibility(View.GONE);
        // One Animation instance is started on both views, so a single listener on it drives the
        // next step for both.
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        this.boostIconContainer.startAnimation(fadeOut);
        this.boostCompleteInfoText.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ActivityMemoryBoost.this.boostIcon.setImageResource(R.drawable.ic_complete_tick);
                ActivityMemoryBoost.this.boostIcon.setColorFilter(ActivityMemoryBoost.this.getResources().getColor(R.color.icon_increase_color));
                Animation scaleUp = AnimationUtils.loadAnimation(ActivityMemoryBoost.this.getApplicationContext(), R.anim.scale_up);
                ActivityMemoryBoost.this.boostIconContainer.startAnimation(scaleUp);
                ActivityMemoryBoost.this.boostCompleteInfoText.setText(ActivityMemoryBoost.this.getString(R.string.sm_done));
                Animation fadeInAnim = AnimationUtils.loadAnimation(ActivityMemoryBoost.this.getApplicationContext(), R.anim.anim_fade_in);
                ActivityMemoryBoost.this.boostCompleteInfoText.startAnimation(fadeInAnim);
                // doneTimer starts only after the fade-out ends, so the tick is visible for at
                // least its 500 ms before the boost view leaves.
                ActivityMemoryBoost.this.doneTimer.start();
            }
        });
        // scanComplete is set right away, not after the animations, so back is allowed as soon as
        // the sequence begins.
        this.scanComplete = true;
    }

    /**
     * Waits 500 ms with 50 ms ticks that are ignored, then hides the boost view and, when its
     * fade-out ends, shows an interstitial or the done view directly.
     */
    private final CountDownTimer doneTimer = new CountDownTimer(500, 50) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // The view is set to GONE before the fade-out starts; the animation still runs and its
            // end listener carries the flow on.
            ActivityMemoryBoost.this.boostView.setVisibility(View.GONE);
            final Animation fadeOut = AnimationUtils.loadAnimation(ActivityMemoryBoost.this.getApplicationContext(), R.anim.anim_fade_out);
            ActivityMemoryBoost.this.boostView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // The done view is shown directly when no interstitial object exists or ads are
                // not allowed; otherwise the Facebook object's c() check is tried first, then the
                // AdMob object's a() check, and showBoostDone runs when neither passes. When an ad
                // path is taken, showBoostDone is reached through that interstitial listener's own
                // override instead.
                public void onAnimationEnd(Animation animation) {
                    // Show a loaded interstitial first; otherwise go straight to the result screen
                    if ((ActivityMemoryBoost.this.amInterstitialAd == null && ActivityMemoryBoost.this.fbInterstitialAd == null) || !AdsUtils.canShowAds(ActivityMemoryBoost.this.getApplicationContext())) {
                        ActivityMemoryBoost.this.showBoostDone();
                    } else if (ActivityMemoryBoost.this.fbInterstitialAd == null || !ActivityMemoryBoost.this.fbInterstitialAd.c()) {
                        if (ActivityMemoryBoost.this.amInterstitialAd != null && ActivityMemoryBoost.this.amInterstitialAd.a()) {
                            ActivityMemoryBoost.this.amInterstitialAd.b();
                        } else {
                            ActivityMemoryBoost.this.showBoostDone();
                        }
                    } else {
                        ActivityMemoryBoost.this.fbInterstitialAd.d();
                    }
                }
            });
        }
    };

    /**
     * Stores the current time as the last clean, then slides in the done view with a message
     * chosen by platform level. Any exception closes the screen instead of leaving it half drawn.
     */
    public void showBoostDone() {
        try {
            // This timestamp is what onCreate compares against 60000 ms, so reopening within a
            // minute goes straight to the done view.
            this.database.setStaticLong("COLUMN_TIME_DELAY_CLEAN_RAM", System.currentTimeMillis());
            ((ImageView) findViewById(R.id.img_done)).setColorFilter(getResources().getColor(R.color.icon_increase_color));
            Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            this.doneView.setVisibility(View.VISIBLE);
            this.doneView.startAnimation(slideIn);
            // The same truncating KB-to-MB division as updateSelectedSizeText: 153600 KB becomes
            // 150.
            double selectedSizeInMb = (double) (this.selectedMemorySize / 1024);
            // Above N_MR1 no list was scanned and selectedMemorySize stays 0, so a generic message
            // is shown instead of a boosted amount.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                this.boostDoneInfoText.setText(getString(R.string.pc_has_booted));
            } else {
                this.boostDoneInfoText.setText(String.format(getString(R.string.bd_boosted), new Object[]{"" + ((int) selectedSizeInMb)}));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the activity finishes; onDestroy still runs its cleanup and may kill the
            // process if killProcessOnExit is set.
            finish();
        }
    }

    /**
     * Back presses are ignored until scanComplete is true, so the user cannot leave during the
     * scan or while the boost progress is animating.
     */
    public void onBackPressed() {
        if (this.scanComplete) {
            super.onBackPressed();
            // Replaces the default exit animation with a slide out to the left and a fade.
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    /**
     * Creates the AdMob interstitial with the am_full_ads unit string and an AdRequest built with
     * the device_test_id string, then attaches a listener whose b() override leads to the done
     * view.
     */
    public void loadAmInterstitial() {
        this.amInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        this.amInterstitialAd.a(getResources().getString(R.string.am_full_ads));
        this.amInterstitialAd.a(new AdRequest.Builder().b(getString(R.string.device_test_id)).a());
        // The a() and a(int) overrides only log and delegate to the parent adapter.
        this.amInterstitialAd.a(new AdListenerAdapter(getApplicationContext()) {
            public void a() {
                Log.i("dev.tag", "ActivityMemoryBoost LoadAmFull onAdLoaded");
                super.a();
            }

            public void a(int errorCode) {
                Log.i("dev.tag", "ActivityMemoryBoost LoadAmFull onAdFailedToLoad");
                super.a(errorCode);
            }

            // After delegating to the parent, this override moves on to the done view, which is
            // how the flow continues after doneTimer takes the AdMob path.
            public void b() {
                super.b();
                ActivityMemoryBoost.this.showBoostDone();
            }
        });
    }

    /**
     * Creates the Facebook interstitial with the fb_full_ads placement string and attaches a
     * listener; only its b(Ad) override changes screen state.
     */
    public void loadFbInterstitial() {
        this.fbInterstitialAd = new InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
        this.fbInterstitialAd.a();
        this.fbInterstitialAd.a(new InterstitialAdListener() {
            public void a(Ad arg0) {
            }

            public void a(Ad arg0, AdError arg1) {
                Log.i("dev.tag", "ActivityMemoryBoost LoadFbFull onError");
            }

            // This override shows the done view, continuing the flow after doneTimer takes the
            // Facebook path.
            public void b(Ad arg0) {
                ActivityMemoryBoost.this.showBoostDone();
            }

            public void c(Ad arg0) {
                Log.i("dev.tag", "ActivityMemoryBoost LoadFbFull onAdLoaded");
            }

            public void d(Ad arg0) {
            }

            public void e(Ad arg0) {
            }
        });
    }

    /**
     * Releases everything the screen holds, then optionally kills the app's own process. Clearing
     * and nulling the lists makes a still-running ScanTask hit its null checks and return early
     * instead of adding to them.
     */
    public void onDestroy() {
        // Nulling the AdMob interstitial makes doneTimer's null test treat it as absent if it
        // fires after destruction.
        this.amInterstitialAd = null;
        if (this.allProcessItems != null) {
            this.allProcessItems.clear();
            this.allProcessItems = null;
        }
        if (this.displayItems != null) {
            this.displayItems.clear();
            this.displayItems = null;
        }
        if (this.fbInterstitialAd != null) {
            this.fbInterstitialAd.b();
        }
        // The database is closed and nulled once; later calls such as toggleItemSelection would
        // fail on the null field.
        if (this.database != null) {
            this.database.closeDatabase();
            this.database = null;
        }
        if (this.nativeAdManager != null) {
            this.nativeAdManager.destroy();
        }
        super.onDestroy();
        // The GC request runs after super.onDestroy so the released lists and ads are already
        // unreferenced.
        Runtime.getRuntime().gc();
        // Killing its own pid ends every activity and service in this process, so the navigation
        // buttons set killProcessOnExit to false before starting another screen and finishing.
        if (this.killProcessOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the system status_bar_height dimension by name and returns it in pixels, or 0 when
     * the system defines no such resource.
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
     * Handles the five buttons bound in bindViews; ids that match none of them are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // The result carries RESULT_MODE 11 and is set before onBackPressed, which
                    // only closes the screen when scanComplete is true.
                    Intent result = new Intent();
                    result.putExtra("RESULT_MODE", 11);
                    ActivityMemoryBoost.this.setResult(RESULT_OK, result);
                    ActivityMemoryBoost.this.onBackPressed();
                    return;
                // The button is clickable only after ScanTask.showResult, and boostMemory disables
                // it again at once.
                case R.id.btn_boost:
                    ActivityMemoryBoost.this.boostMemory();
                    return;
                case R.id.btn_clean_junk:
                    // The clean-junk and cool-down screens receive the current killProcessOnExit
                    // so process killing carries over to them; the flag is then cleared here so
                    // onDestroy does not kill the process they now run in.
                    Intent intent = new Intent(ActivityMemoryBoost.this.getApplicationContext(), ActivityCleanJunk.class);
                    intent.putExtra("EXTRA_KILL", ActivityMemoryBoost.this.killProcessOnExit);
                    ActivityMemoryBoost.this.startActivity(intent);
                    ActivityMemoryBoost.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    ActivityMemoryBoost.this.killProcessOnExit = false;
                    ActivityMemoryBoost.this.finish();
                    return;
                case R.id.btn_cool_down:
                    Intent cooldown = new Intent(ActivityMemoryBoost.this.getApplicationContext(), ActivityCpuCooler.class);
                    cooldown.putExtra("EXTRA_KILL", ActivityMemoryBoost.this.killProcessOnExit);
                    ActivityMemoryBoost.this.startActivity(cooldown);
                    ActivityMemoryBoost.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    ActivityMemoryBoost.this.killProcessOnExit = false;
                    ActivityMemoryBoost.this.finish();
                    return;
                case R.id.btn_app_manager:
                    // Unlike the other two screens, the app manager is started without EXTRA_KILL,
                    // and the flag is still cleared before finishing.
                    Intent appManager = new Intent(ActivityMemoryBoost.this.getApplicationContext(), ActivityAppsManager.class);
                    ActivityMemoryBoost.this.startActivity(appManager);
                    ActivityMemoryBoost.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    ActivityMemoryBoost.this.killProcessOnExit = false;
                    ActivityMemoryBoost.this.finish();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Background scan used on systems up to N_MR1: scanInBackground builds allProcessItems with
     * names, types, checked states and memory sizes while publishing a percent, and showResult
     * turns that list into the on-screen list and enables boosting. Raw AsyncTask types mean the
     * parameter, progress and result arrays are cast by hand.
     */
    class ScanTask extends AsyncTask {
        /**
         * Written on the background thread and read on the main thread in showProgress; it holds a
         * whole-number percent as text.
         */
        String progressText;

        public void setProgressText(String txt) {
            this.progressText = txt;
        }

        /**
         * The executor passes the String array given in onCreate, so the cast to String[] holds.
         */
        protected Object doInBackground(Object[] p) {
            return scanInBackground((String[]) p);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * scanInBackground returns null on every path, so showResult always receives null.
         */
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        protected void onProgressUpdate(Object[] p) {
            showProgress((Void[]) p);
        }

        /**
         * Shows progressText as a three-wide percent, so 7 becomes two spaces, 7 and a percent
         * sign. Any parse or view error is swallowed so a bad value only skips one update.
         */
        protected void showProgress(Void... values) {
            try {
                if (ActivityMemoryBoost.this.scanningInfoText != null && this.progressText != null) {
                    ActivityMemoryBoost.this.scanningInfoText.setText(String.format("%3d", new Object[]{Integer.valueOf(Integer.parseInt(this.progressText))}) + "%");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Marks the scan finished, sorts the scanned items, binds them to the list through
         * MemoryListAdapter, shows the selected size, swaps the percent text for the finish view
         * and enables the boost button.
         */
        protected void showResult(String result) {
            ActivityMemoryBoost.this.scanComplete = true;
            ActivityMemoryBoost.this.loadingProgressView.setVisibility(View.GONE);
            // displayItems becomes the sorted allProcessItems object itself, not a copy.
            ActivityMemoryBoost.this.displayItems = sortByMemory(ActivityMemoryBoost.this.allProcessItems);
            // When the sorted list is null, which happens after onDestroy nulled allProcessItems,
            // nothing is bound and the boost button stays disabled.
            if (ActivityMemoryBoost.this.displayItems != null && ActivityMemoryBoost.this.getApplicationContext() != null) {
                ((TextView) ActivityMemoryBoost.this.findViewById(R.id.app_count)).setText(String.format("%d", new Object[]{Integer.valueOf(ActivityMemoryBoost.this.displayItems.size())}));
                ActivityMemoryBoost.this.memoryListAdapter = new MemoryListAdapter(ActivityMemoryBoost.this, R.layout.item_memory_boost, ActivityMemoryBoost.this.displayItems);
                ActivityMemoryBoost.this.listView.setAdapter(ActivityMemoryBoost.this.memoryListAdapter);
                ActivityMemoryBoost.this.updateSelectedSizeText();
                ActivityMemoryBoost.this.scanningInfoText.setVisibility(View.INVISIBLE);
                Animation slideOut = AnimationUtils.loadAnimation(ActivityMemoryBoost.this.getApplicationContext(), R.anim.slide_out);
                ActivityMemoryBoost.this.scanningInfoText.startAnimation(slideOut);
                slideOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        ActivityMemoryBoost.this.scanFinishView.setVisibility(View.VISIBLE);
                        Animation slideIn = AnimationUtils.loadAnimation(ActivityMemoryBoost.this.getApplicationContext(), R.anim.slide_in);
                        ActivityMemoryBoost.this.scanFinishView.startAnimation(slideIn);
                    }
                });
                // The boost button is enabled only here, after the list and its selected size are
                // on screen.
                ActivityMemoryBoost.this.boostButton.setClickable(true);
                super.onPostExecute(result);
            }
        }

        /**
         * Sorts the given list in place with ProcessComparator and returns the same object, or
         * null when given null.
         */
        public ArrayList<AppInfo> sortByMemory(ArrayList<AppInfo> array) {
            if (array == null) {
                array = null;
            } else {
                Collections.sort(array, new ProcessComparator());
            }
            return array;
        }

        /**
         * Rebuilds allProcessItems in three paced phases: collect running apps, gather their pids,
         * then read each pid's PSS total and add the checked ones to selectedMemorySize. Any
         * exception or Throwable in the phases ends the scan with whatever was collected so far,
         * and every path returns null.
         */
        protected String scanInBackground(String... params) {
            try {
                int i;
                // Both lists are cleared first so a repeated scan does not keep entries from an
                // earlier one.
                if (ActivityMemoryBoost.this.allProcessItems != null) {
                    ActivityMemoryBoost.this.allProcessItems.clear();
                }
                if (ActivityMemoryBoost.this.displayItems != null) {
                    ActivityMemoryBoost.this.displayItems.clear();
                }
                // packageManager is set here because both branches use it for labels and the
                // system-app flag.
                ActivityMemoryBoost.this.packageManager = ActivityMemoryBoost.this.getPackageManager();
                // Above Lollipop the scan groups running services by package; at Lollipop and
                // below it lists running app processes directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Running app processes are not listed on newer systems, so services are grouped by package
                    ActivityManager activityManager = (ActivityManager) ActivityMemoryBoost.this.getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every running service without a cap.
                    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable();
                    for (ActivityManager.RunningServiceInfo s : services) {
                        String serviceName = s.service.getPackageName();
                        // A package seen for the first time gets a new list; later services of the
                        // same package are appended, so each key holds at least one service.
                        if (servicesByPackage.get(serviceName) == null) {
                            List<ActivityManager.RunningServiceInfo> list = new ArrayList();
                            list.add(s);
                            servicesByPackage.put(serviceName, list);
                        } else {
                            servicesByPackage.get(serviceName).add(s);
                        }
                    }
                    // loopCount counts every package visited, including skipped ones, so the
                    // first-phase percent follows the map's size.
                    int loopCount = 0;
                    for (String key : servicesByPackage.keySet()) {
                        publishProgress(new Void[0]);
                        if (servicesByPackage == null) {
                            return null;
                        }
                        // First phase runs from 0 toward one third: with 10 packages, loopCount 3
                        // gives 3 / 30, shown as 10.
                        setProgressText("" + Math.round(((((float) loopCount) / ((float) (servicesByPackage.size() * 3))) * 100.0f)));
                        List<ActivityManager.RunningServiceInfo> servicesList = servicesByPackage.get(key);
                        AppInfo item = new AppInfo();
                        item.setPid(servicesList.get(0).pid);
                        // The process name up to its first colon is used as the package name, so a
                        // process named com.example.app:remote becomes com.example.app.
                        item.setPackageName(servicesList.get(0).process.split(":")[0]);
                        item.setRunning(true);
                        item.setChecked(true);
                        CharSequence appName = null;
                        try {
                            // A name with no installed application throws NameNotFoundException,
                            // which leaves appName null and excludes the item below.
                            appName = ActivityMemoryBoost.this.packageManager.getApplicationLabel(ActivityMemoryBoost.this.packageManager.getApplicationInfo(servicesList.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            item.setAppName(appName);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // The app's own package and any entry without a label are skipped.
                        if (!item.getPackageName().equalsIgnoreCase(ActivityMemoryBoost.this.getString(R.string.app_package)) && appName != null) {
                            boolean added = true;
                            // Different service packages can share a process prefix, so an item
                            // whose package is already listed is not added twice.
                            for (i = 0; i < ActivityMemoryBoost.this.allProcessItems.size(); i++) {
                                if (item.getPackageName().equalsIgnoreCase(ActivityMemoryBoost.this.allProcessItems.get(i).getPackageName().toString())) {
                                    added = false;
                                    break;
                                }
                            }
                            if (added) {
                                // A package on the database ignore list is listed unchecked, so it
                                // is neither killed nor counted in selectedMemorySize.
                                for (i = 0; i < ActivityMemoryBoost.this.excludedPackages.size(); i++) {
                                    if (item.getPackageName().equals(ActivityMemoryBoost.this.excludedPackages.get(i))) {
                                        item.setChecked(false);
                                        break;
                                    }
                                }
                                try {
                                    // FLAG_SYSTEM set means a system app; if the lookup fails the
                                    // type stays unset and the item is still added.
                                    if ((ActivityMemoryBoost.this.packageManager.getApplicationInfo(servicesList.get(0).process.split(":")[0], PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        item.setAppType(ActivityMemoryBoost.this.getString(R.string.pc_user_app));
                                    } else {
                                        item.setAppType(ActivityMemoryBoost.this.getString(R.string.pc_system_app));
                                    }
                                } catch (Exception e) {
                                }
                                if (ActivityMemoryBoost.this.allProcessItems == null) {
                                    return null;
                                }
                                ActivityMemoryBoost.this.allProcessItems.add(item);
                            }
                        }
                        try {
                            // The short sleep per step paces the percent so it is visible while
                            // the scan runs.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loopCount++;
                    }
                    servicesByPackage.clear();
                    try {
                        ActivityMemoryBoost.this.memoryManager = (ActivityManager) ActivityMemoryBoost.this.getSystemService(Context.ACTIVITY_SERVICE);
                        // One pid per collected item, in list order, so later index i in the
                        // memory results matches allProcessItems index i.
                        int[] pids = new int[ActivityMemoryBoost.this.allProcessItems.size()];
                        // This is the second phase, with progress (n + i) / 3n, so with n = 10 it
                        // starts at 33%. Here n is allProcessItems.size(), which can be smaller
                        // than the package map's size in the first phase because unlabeled or repeated
                        // packages are skipped. The percent can therefore jump between phases.
                        for (i = 0; i < ActivityMemoryBoost.this.allProcessItems.size(); i++) {
                            publishProgress(new Void[0]);
                            if (ActivityMemoryBoost.this.allProcessItems == null) {
                                return null;
                            }
                            setProgressText("" + Math.round(((((float) (ActivityMemoryBoost.this.allProcessItems.size() + i)) / (float) (ActivityMemoryBoost.this.allProcessItems.size() * 3)) * 100.0f)));
                            pids[i] = ActivityMemoryBoost.this.allProcessItems.get(i).getPid();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // getProcessMemoryInfo returns one Debug.MemoryInfo per pid in the same
                        // order as the given array.
                        Debug.MemoryInfo[] memoryInfoArray = ActivityMemoryBoost.this.memoryManager.getProcessMemoryInfo(pids);
                        for (i = 0; i < memoryInfoArray.length; i++) {
                            publishProgress(new Void[0]);
                            if (ActivityMemoryBoost.this.allProcessItems == null) {
                                return null;
                            }
                            // Third phase percent: with 10 items, i 0 gives 20 / 30, shown as 67,
                            // and the last step i 9 gives 29 / 30, shown as 97, so the text never
                            // reaches 100.
                            setProgressText("" + Math.round(((((float) ((ActivityMemoryBoost.this.allProcessItems.size() * 2) + i)) / (float) (ActivityMemoryBoost.this.allProcessItems.size() * 3)) * 100.0f)));
                            // getTotalPss is in KB, which is why selectedMemorySize and every item
                            // size are kept in KB.
                            ActivityMemoryBoost.this.allProcessItems.get(i).setMemorySize(memoryInfoArray[i].getTotalPss());
                            if (ActivityMemoryBoost.this.allProcessItems.get(i).isChecked()) {
                                // Only checked items add to the total, so packages from the ignore
                                // list are excluded from the shown size.
                                ActivityMemoryBoost.this.selectedMemorySize += (long) memoryInfoArray[i].getTotalPss();
                            }
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    } catch (Throwable e) {
                    }
                } else {
                    // At Lollipop and below each running app process becomes one item named by its
                    // full process name, without the colon split used in the newer branch.
                    ActivityMemoryBoost.this.processManager = (ActivityManager) ActivityMemoryBoost.this.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityMemoryBoost.this.runningProcesses = ActivityMemoryBoost.this.processManager.getRunningAppProcesses();
                    if (ActivityMemoryBoost.this.runningProcesses != null) {
                        // Processes are checked one by one against the own package, a missing
                        // label and the ignore list, as in the newer branch, but without the
                        // duplicate-package test.
                        for (i = 0; i < ActivityMemoryBoost.this.runningProcesses.size(); i++) {
                            publishProgress(new Void[0]);
                            if (ActivityMemoryBoost.this.runningProcesses == null) {
                                return null;
                            }
                            // The percent here divides by three times the process count m, and
                            // phases two and three keep m even though they loop over the kept
                            // items only; with m 30 and 10 kept items the last step is (60 + 9) /
                            // 90, shown as 77.
                            setProgressText("" + Math.round(((((float) i) / (float) (ActivityMemoryBoost.this.runningProcesses.size() * 3)) * 100.0f)));
                            ActivityManager.RunningAppProcessInfo procInfo = ActivityMemoryBoost.this.runningProcesses.get(i);
                            AppInfo item = new AppInfo();
                            // Process name and pid are stored before the label lookup; an item
                            // that fails the lookup is never added.
                            item.setPackageName(procInfo.processName);
                            item.setPid(procInfo.pid);
                            item.setAppProcess(true);
                            item.setRunning(true);
                            item.setChecked(true);
                            CharSequence appName = null;
                            try {
                                appName = ActivityMemoryBoost.this.packageManager.getApplicationLabel(ActivityMemoryBoost.this.packageManager.getApplicationInfo(ActivityMemoryBoost.this.runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
                                item.setAppName(appName);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            // The own package and unlabeled processes are dropped; the rest may be
                            // unchecked by the ignore list.
                            if (!procInfo.processName.equalsIgnoreCase(ActivityMemoryBoost.this.getString(R.string.app_package)) && appName != null) {
                                int excludedIndex = 0;
                                while (excludedIndex < ActivityMemoryBoost.this.excludedPackages.size()) {
                                    if (item.getPackageName().equals(ActivityMemoryBoost.this.excludedPackages.get(excludedIndex))) {
                                        item.setChecked(false);
                                        break;
                                    }
                                    excludedIndex++;
                                }
                                ApplicationInfo systemAppInfo = null;
                                try {
                                    // The system flag decides between the user-app and system-app
                                    // type strings; a failed lookup leaves the type unset.
                                    systemAppInfo = ActivityMemoryBoost.this.packageManager.getApplicationInfo(item.getPackageName(), PackageManager.GET_META_DATA);
                                    if ((systemAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                        item.setAppType(ActivityMemoryBoost.this.getString(R.string.pc_user_app));
                                    } else {
                                        item.setAppType(ActivityMemoryBoost.this.getString(R.string.pc_system_app));
                                    }
                                } catch (Exception e) {
                                }
                                if (ActivityMemoryBoost.this.allProcessItems == null) {
                                    return null;
                                }
                                ActivityMemoryBoost.this.allProcessItems.add(item);
                            }
                            try {
                                // The sleep here is 3 ms per step instead of 10, so this branch's
                                // percent advances faster.
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            ActivityMemoryBoost.this.memoryManager = (ActivityManager) ActivityMemoryBoost.this.getSystemService(Context.ACTIVITY_SERVICE);
                            // The pid array is sized to the kept items, not to every running
                            // process, so it lines up index by index with allProcessItems.
                            int[] pids = new int[ActivityMemoryBoost.this.allProcessItems.size()];
                            for (i = 0; i < ActivityMemoryBoost.this.allProcessItems.size(); i++) {
                                publishProgress(new Void[0]);
                                if (ActivityMemoryBoost.this.runningProcesses == null) {
                                    return null;
                                }
                                setProgressText("" + Math.round(((((float) (ActivityMemoryBoost.this.runningProcesses.size() + i)) / (float) (ActivityMemoryBoost.this.runningProcesses.size() * 3)) * 100.0f)));
                                pids[i] = ActivityMemoryBoost.this.allProcessItems.get(i).getPid();
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The PSS totals arrive in pid order and are written back by index,
                            // adding checked sizes to selectedMemorySize in KB.
                            Debug.MemoryInfo[] memoryInfoArray = ActivityMemoryBoost.this.memoryManager.getProcessMemoryInfo(pids);
                            for (i = 0; i < memoryInfoArray.length; i++) {
                                publishProgress(new Void[0]);
                                if (ActivityMemoryBoost.this.runningProcesses == null) {
                                    return null;
                                }
                                setProgressText("" + Math.round(((((float) ((ActivityMemoryBoost.this.runningProcesses.size() * 2) + i)) / (float) (ActivityMemoryBoost.this.runningProcesses.size() * 3)) * 100.0f)));
                                ActivityMemoryBoost.this.allProcessItems.get(i).setMemorySize(memoryInfoArray[i].getTotalPss());
                                if (ActivityMemoryBoost.this.allProcessItems.get(i).isChecked()) {
                                    ActivityMemoryBoost.this.selectedMemorySize = ActivityMemoryBoost.this.selectedMemorySize + ((long) memoryInfoArray[i].getTotalPss());
                                }
                                try {
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Every path ends with null; the results reach the screen only through allProcessItems
            // and selectedMemorySize, which showResult reads.
            return null;
        }
    }
}
