/*
 * Shows a full-screen lock for another app as a separate overlay window added through
 * WindowManager, and unlocks it with a drawn pattern or a fingerprint. onCreate checks the overlay
 * permission, inflates and adds the overlay, wires its views, chooses between fingerprint and
 * pattern, and starts a one-second timer that then loads native ads into the overlay. A completed
 * pattern goes to checkPassword, which sets the shared unlocked flag; a fingerprint match posts
 * finishAfterUnlock. onDestroy removes the overlay and releases helpers, then broadcasts
 * "action_application_passed" with the locked package only when unlocked is true. Home, recents,
 * back, close and forgot-password all send the user to the home screen and finish without
 * unlocking.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor.AppLockMonitor;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.monitor.SystemDialogWatcher;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.FingerprintHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.PatternsLockView;

import com.facebook.ads.NativeAdLayout;

public class ActivityAppsLock extends AppCompatActivity implements View.OnKeyListener {
    private TextView appNameView;
    private ImageView appIconView;
    private TextView forgotPasswordView;
    /**
     * Set by checkPassword or finishAfterUnlock and read by onPatternCleared and onDestroy; only a
     * true value makes onDestroy broadcast the pass for lockedPackage.
     */
    private boolean unlocked = false;
    /**
     * Filled from the "packageName" intent extra in initViews; used for the icon, the label and
     * the pass broadcast.
     */
    private String lockedPackage;
    private SharedPreferences prefs;
    /**
     * Registered in onCreate before the permission branch, so onDestroy can always unregister it
     * even when no overlay was added.
     */
    private SystemDialogWatcher homeKeyWatcher;

    private WindowManager.LayoutParams overlayParams;
    /**
     * Owned by the WindowManager once added; both finish and onDestroy remove it, and the second
     * removal's failure is swallowed by the surrounding try.
     */
    private View lockOverlayView;
    private WindowManager windowManager;
    private FingerprintHelper fingerprintHelper;
    /**
     * fingerprintAvailable ends up true only when the keyguard is secure, fingerprints are
     * enrolled and the helper was built; fingerprintLockedOut becomes true on a lockout error and
     * is never cleared for this activity.
     */
    private boolean fingerprintAvailable = false,
            fingerprintLockedOut = false;
    private Animation shakeAnimation;
    /**
     * Static so the home-key listener and other code can tell a lock is up; set true in onStart
     * and set false in onDestroy only when the lock was not passed.
     */
    public static boolean isLockShowing = false;
    private NativeAdManager lockScreenAds;
    /**
     * Two pattern views share one role: the "vibrate" preference makes exactly one of them
     * visible, so both are always reset together and whichever is shown gives the feedback.
     */
    private PatternsLockView vibrateLockView, patternLockView;
    private com.rey.material.widget.FrameLayout patternButton,
            closeButton,
            fingerprintButton;
    private RelativeLayout fingerprintLayout;
    private FrameLayout patternLockLayout;
    private ImageView fingerprintImage;
    private NativeAdLayout fbAdContainer;
    private FrameLayout amAdContainer;
    /**
     * Tag handed to NativeAdManager for its own identification of this screen's ads.
     */
    private String adTag = "ActivityAppsLock";

    /**
     * Compares the string form of the drawn pattern with the stored "password"; if none is stored,
     * getString returns null, equals returns false, and every pattern is treated as wrong. On
     * success the views reset after 100 ms and the finish itself happens in onPatternCleared,
     * which checks unlocked.
     */
    private void checkPassword(String enteredPassword) {
        if (enteredPassword.equals(prefs.getString("password", null))) {
            unlocked = true;
            vibrateLockView.resetPattern(true, false, true, 100);
            patternLockView.resetPattern(true, false, true, 100);
        } else {
            // Wrong pattern: shake the app name and icon, reveal the forgot-password link and
            // reset after a longer 300 ms so the user sees the failed pattern.
            unlocked = false;
            appNameView.startAnimation(shakeAnimation);
            appIconView.startAnimation(shakeAnimation);
            forgotPasswordView.setVisibility(View.VISIBLE);
            vibrateLockView.resetPattern(true, true, true, 300);
            patternLockView.resetPattern(true, true, true, 300);
        }
    }

    /**
     * On Lollipop and later the status and navigation bars get fixed colors directly; below that,
     * tintStatusBar instead sizes the layout's status bar placeholder and paints it black. These
     * colors apply to the activity window, not to the overlay.
     */
    private void applySystemBarColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#07111D"));
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#223860"));
        }
    }

    /**
     * Feeds FingerprintHelper results into the overlay's fingerprint icon and switches to the
     * pattern view on lockout.
     */
    FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
        @Override
        public void onAuthenticated() {
            Log.i("applock.dbg", "Fingerprint onAuthenticated");
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            // Cancel a pending icon reset so it cannot overwrite the success icon during the 500
            // ms before finishing.
            fingerprintImage.removeCallbacks(resetFingerprintIcon);
            fingerprintImage.postDelayed(finishAfterUnlock, 500);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.i("applock.dbg", "Fingerprint onAuthenticationFailed");
            // Ignored unless fingerprint unlock was found usable.
            if (fingerprintAvailable) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                // Removing the earlier reset first means repeated failures restart the 1000 ms
                // error display instead of stacking resets.
                fingerprintImage.removeCallbacks(resetFingerprintIcon);
                fingerprintImage.postDelayed(resetFingerprintIcon, 1000);
            }
        }

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            Log.i("applock.dbg", "Fingerprint onError = " + errMsgId + " / " + errString);
            // Only the lockout error changes state: the flag hides the fingerprint button, turns
            // showFingerprintLock into a no-op and stops onResume from listening again; other
            // errors are just logged.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                fingerprintLockedOut = true;
                showPatternLock();
            }
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString) {
            Log.i("applock.dbg", "Fingerprint onAuthenticationHelp = " + helpString);
        }
    };

    /**
     * Marks the lock passed before finish so onDestroy sends the pass broadcast.
     */
    private Runnable finishAfterUnlock = new Runnable() {
        @Override
        public void run() {
            unlocked = true;
            finish();
        }
    };

    private Runnable resetFingerprintIcon = new Runnable() {
        @Override
        public void run() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_app_lock);
        }
    };

    /**
     * Runs 1000 ms with 100 ms ticks that are ignored; only onFinish matters, so ads load one
     * second after the overlay appears. onDestroy cancels it so ads are not loaded after teardown.
     */
    private final CountDownTimer delayTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            //do nothing
        }

        @Override
        public void onFinish() {
            loadNativeAds();
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Goes home first, then opens the set-password screen with "reset_password" true,
                // and finishes without setting unlocked, so no pass is broadcast.
                case R.id.tv_forgot_password: {
                    startActivity(AppUtils.getHomeIntent());
                    Intent resetPasswordIntent = new Intent(ActivityAppsLock.this, ActivityAppsLockSetPassword.class);
                    resetPasswordIntent.putExtra("reset_password", true);
                    resetPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resetPasswordIntent);

                    ActivityAppsLock.this.finish();
                    break;
                }

                case R.id.btn_pattern_view: {
                    showPatternLock();
                    break;
                }

                // Goes home and finishes after 500 ms; unlocked stays false.
                case R.id.btn_close: {
                    startActivity(AppUtils.getHomeIntent());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityAppsLock.this.finish();
                        }
                    }, 500);
                    break;
                }

                case R.id.btn_fingerprint: {
                    showFingerprintLock();
                    break;
                }
            }
        }
    };

    /**
     * Stops fingerprint listening so the sensor is not active while the pattern is shown, then
     * swaps the fingerprint layout for the pattern layout with a fade-out and a grow-from-bottom
     * animation.
     */
    private void showPatternLock() {
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }

        //show the fingerprint button on the pattern view only while fingerprint unlock can be used
        if (fingerprintAvailable && !fingerprintLockedOut) {
            // For example, after a lockout error the button is made invisible even though
            // fingerprintAvailable is still true.
            fingerprintButton.setVisibility(View.VISIBLE);
        } else {
            fingerprintButton.setVisibility(View.INVISIBLE);
        }

        //FADE OUT FINGERPRINT
        fingerprintLayout.setVisibility(View.GONE);
        // Each listener clears its animation when done so the finished animation is not left
        // attached to the layout.
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fingerprintLayout.setAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
            }
        });

        //SHOW PATTERN LOCK
        Animation growFromBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        patternLockLayout.setVisibility(View.VISIBLE);
        patternLockLayout.setAnimation(growFromBottom);
        growFromBottom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                patternLockLayout.clearAnimation();
            }
        });
    }

    /**
     * Reverse of showPatternLock; does nothing at all once fingerprint is locked out, which keeps
     * the pattern view in place.
     */
    private void showFingerprintLock() {
        if (!fingerprintLockedOut) {
            if (fingerprintAvailable && fingerprintHelper != null) {
                // Listening starts only when the helper was built in initFingerprint.
                fingerprintHelper.startListening();
            }

            //hide the fingerprint button while the fingerprint view is shown
            fingerprintButton.setVisibility(View.INVISIBLE);

            //FADE OUT PATTERN
            patternLockLayout.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            patternLockLayout.setAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    patternLockLayout.clearAnimation();
                }
            });

            //SHOW FINGERPRINT
            Animation growFromBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setAnimation(growFromBottom);
            growFromBottom.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    fingerprintLayout.clearAnimation();
                }
            });
        }
    }

    /**
     * Looks up the ad containers inside the overlay, so it needs lockOverlayView to exist; it runs
     * from delayTimer only in the branch that inflated the overlay. Ads are set up only when
     * AdsUtils.canShowAds allows it.
     */
    private void loadNativeAds() {
        fbAdContainer = (NativeAdLayout) lockOverlayView.findViewById(R.id.native_ad_fb_container);
        amAdContainer = (FrameLayout) lockOverlayView.findViewById(R.id.native_ad_am_container);

        if (AdsUtils.canShowAds(getApplicationContext())) {
            lockScreenAds = new NativeAdManager(getApplicationContext(), adTag);
            lockScreenAds.setAdContainers(amAdContainer, fbAdContainer, null);
            lockScreenAds.setLayouts(R.layout.native_ads_fb_app_lock, R.layout.native_ads_am_unified_app_lock);
            lockScreenAds.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);

            try {
                // If loadAds throws, the click listener below is never registered and the
                // exception is only logged.
                lockScreenAds.loadAds();
                lockScreenAds.setOnAdClickListener(new NativeAdManager.NativeAdClickListener() {
                    @Override
                    public void onAdClicked() {
                        Log.i("applock.dbg", "onNativeAdsClick");
                        // An ad click closes the lock without setting unlocked, so no pass
                        // broadcast follows.
                        ActivityAppsLock.this.finish();
                    }
                });
            } catch (Exception e) {
                Log.i("applock.dbg", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * KitKat and later only: makes the status bar translucent and turns the given view into a
     * colored strip of the status bar's height, which is 0 if the system dimension is not found.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;

            statusBar.setBackgroundColor(color);
        }
    }

    @Override
    public void finish() {
        // Removes the overlay as soon as finish is called rather than waiting for onDestroy, since
        // it is a separate window that stays on screen until removed.
        super.finish();
        try {
            if (lockOverlayView != null) {
                windowManager.removeView(lockOverlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home and recent-apps presses close the lock without unlocking, but only while isLockShowing
     * is true.
     */
    public void initHomeKeyWatcher() {
        homeKeyWatcher = new SystemDialogWatcher(this);
        homeKeyWatcher.setListener(new SystemDialogWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                if (isLockShowing) {
                    Log.i("applock.dbg", "onHomePressed");
                    ActivityAppsLock.this.finish();
                }
            }

            @Override
            public void onRecentAppsKey() {
                if (isLockShowing) {
                    Log.i("applock.dbg", "onHomeLongPressed");
                    ActivityAppsLock.this.finish();
                }
            }
        });
        homeKeyWatcher.register();
    }

    /**
     * Needs lockOverlayView inflated and prefs loaded first, which onCreate does before calling
     * it; every view here comes from the overlay, not the activity layout.
     */
    public void initViews() {
        // find the views

        patternLockLayout = (FrameLayout) lockOverlayView.findViewById(R.id.view_pattern_lock);
        fingerprintLayout = (RelativeLayout) lockOverlayView.findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = (ImageView) lockOverlayView.findViewById(R.id.img_fingerprint);
        patternButton = (com.rey.material.widget.FrameLayout) lockOverlayView.findViewById(R.id.btn_pattern_view);
        forgotPasswordView = (TextView) lockOverlayView.findViewById(R.id.tv_forgot_password);
        closeButton = (com.rey.material.widget.FrameLayout) lockOverlayView.findViewById(R.id.btn_close);
        fingerprintButton = (com.rey.material.widget.FrameLayout) lockOverlayView.findViewById(R.id.btn_fingerprint);

        patternButton.setOnClickListener(buttonClickListener);
        forgotPasswordView.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
        fingerprintButton.setOnClickListener(buttonClickListener);

        // Get the pattern view and register the pattern callbacks
        vibrateLockView = (PatternsLockView) lockOverlayView.findViewById(R.id.lock_view_vibrate);
        patternLockView = (PatternsLockView) lockOverlayView.findViewById(R.id.lock_view);
        // The "vibrate" preference, default false, chooses which pattern view is visible.
        if (prefs.getBoolean("vibrate", false)) {
            vibrateLockView.setVisibility(View.VISIBLE);
            patternLockView.setVisibility(View.GONE);
        } else {
            vibrateLockView.setVisibility(View.GONE);
            patternLockView.setVisibility(View.VISIBLE);
        }

        // Anti-peeping is only switched on here, never off, so the views keep their default when
        // the preference is false.
        if (prefs.getBoolean("anti_peeping", false)) {
            vibrateLockView.setAntiPeeping(true);
            patternLockView.setAntiPeeping(true);
        }

        // Both pattern views get identical callbacks: completion checks the password, and clearing
        // after a correct pattern finishes the lock.
        vibrateLockView.setGestureCallback(new PatternsLockView.GestureCallback() {
            @Override
            public void onNodeAdded(int[] adjustedPattern) {
                // no-op
            }

            @Override
            public void onPatternComplete(int[] adjustedPattern) {
                checkPassword(AppUtils.patternToString(adjustedPattern));
            }

            @Override
            public void onPatternCleared()
            {
                if(unlocked)
                    finish();
            }
        });

        patternLockView.setGestureCallback(new PatternsLockView.GestureCallback() {
            @Override
            public void onNodeAdded(int[] adjustedPattern) {
                // no-op
            }

            @Override
            public void onPatternComplete(int[] adjustedPattern) {
                checkPassword(AppUtils.patternToString(adjustedPattern));
            }

            @Override
            public void onPatternCleared()
            {
                if(unlocked)
                    finish();
            }
        });

        appIconView = (ImageView) lockOverlayView.findViewById(R.id.img_app_icon);
        appNameView = (TextView) lockOverlayView.findViewById(R.id.tv_app_name);

        // The locked app's icon and name come from the package passed in the "packageName" extra.
        Intent intent = getIntent();
        lockedPackage = intent.getStringExtra("packageName");
        appIconView.setImageDrawable(AppUtils.getAppIcon(lockedPackage, this));
        appNameView.setText(AppUtils.getAppName(this, lockedPackage));
        new TextFontApplier(this).applyFont(appNameView);
        ImageView patternIcon = lockOverlayView.findViewById(R.id.img_pattern);
        patternIcon.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Reads the platform's "status_bar_height" dimension by name; getIdentifier returns 0 when it
     * is missing, leaving the result 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs only on API 23 and later; below that fingerprintAvailable stays false and the layouts
     * keep their visibility from initViews and the XML. The flag starts true and is cleared by any
     * failed check or exception, so a missing service or permission falls back to the pattern.
     */
    public void initFingerprint() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                fingerprintAvailable = true;
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

                if (!keyguardManager.isKeyguardSecure())
                    fingerprintAvailable = false;

                if (!fingerprintManager.hasEnrolledFingerprints())
                    fingerprintAvailable = false;

                if (fingerprintAvailable) {
                    // The helper is only built here; listening starts in onResume, which runs
                    // after onCreate.
                    fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
                }
            } catch (SecurityException se) {
                fingerprintAvailable = false;
                se.printStackTrace();
            } catch (Exception e) {
                fingerprintAvailable = false;
                e.printStackTrace();
            }

            // Fingerprint is shown first only if usable, not locked out and the
            // "use_fingerprint_unlock" preference is true, its default; otherwise the pattern is
            // shown.
            if (fingerprintAvailable && !fingerprintLockedOut && prefs.getBoolean("use_fingerprint_unlock", true)) {
                fingerprintLayout.setVisibility(View.VISIBLE);
                patternLockLayout.setVisibility(View.GONE);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
                patternLockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initializes the Audience Network SDK before any native ad load and registers the home-key
     * watcher before deciding whether the overlay can be shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        com.facebook.ads.AudienceNetworkAds.initialize(this);

        initHomeKeyWatcher();

        // Without overlay permission on API 23 and later, the user is sent home, this activity
        // finishes after 200 ms and the overlay-permission settings for this package open. In this
        // branch prefs, windowManager and lockOverlayView stay null; onResume is still safe
        // because fingerprintAvailable is false and short-circuits before prefs is read.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {
            //pop up permission

            startActivity(AppUtils.getHomeIntent());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityAppsLock.this.finish();
                }
            }, 200);

            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));

        } else {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

            // Get the app lock settings
            prefs = getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);

            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
            // use TYPE_PHONE with the same full-screen, non-touch-modal, translucent settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            } else {
                overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            }

            overlayParams.gravity = Gravity.TOP;
            overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            lockOverlayView = layoutInflater.inflate(R.layout.view_unlock_app_lock, null);
            // Making the overlay focusable lets it receive key events, so onKey can catch the back
            // key in the overlay window.
            lockOverlayView.setOnKeyListener(this);
            lockOverlayView.setFocusable(true);
            lockOverlayView.setFocusableInTouchMode(true);
            windowManager.addView(lockOverlayView, overlayParams);
            unlocked = false;

            applySystemBarColors();

            // initViews must run before initFingerprint, which toggles the layouts it finds; the
            // ad timer starts last.
            initViews();
            initFingerprint();
            delayTimer.start();
        }
    }

    /**
     * Stops the timer and fingerprint listening, removes the overlay if finish has not already
     * done so, releases ads and the home-key watcher, then reports the result.
     */
    @Override
    public void onDestroy() {
        delayTimer.cancel();
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
        try {
            if (lockOverlayView != null) {
                windowManager.removeView(lockOverlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lockScreenAds != null) {
            lockScreenAds.destroy();
        }
        homeKeyWatcher.unregister();
        if (unlocked) {
            // The pass broadcast is limited to receivers holding AppLockMonitor.PASSED_PERMISSION;
            // when unlocked, isLockShowing is left as it is.
            sendBroadcast(new Intent().setAction("action_application_passed").putExtra("packageName", lockedPackage), AppLockMonitor.PASSED_PERMISSION);
        } else {
            isLockShowing = false;
        }
        super.onDestroy();
    }

    /**
     * Consumes only a back key-down: go home, then finish after 200 ms without unlocking; all
     * other keys return false so they are handled normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                //block the back button
                case KeyEvent.KEYCODE_BACK:
                    startActivity(AppUtils.getHomeIntent());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityAppsLock.this.finish();
                        }
                    }, 200);
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Releases the sensor whenever the activity leaves the foreground; onResume restarts it under
     * the same conditions initFingerprint used to show the fingerprint view.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut
                && prefs.getBoolean("use_fingerprint_unlock", true)) {
            fingerprintHelper.startListening();
        }
    }

    /**
     * Marks the lock as on screen so the home and recent-apps listeners will close it.
     */
    @Override
    public void onStart() {
        super.onStart();

        isLockShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
