/*
 * Runs the app-lock home screen: a list of launchable apps whose locked flag the user toggles,
 * placed behind an unlock panel that accepts either a drawn pattern or a fingerprint. onCreate
 * reads the "showLockScreen" extra to pick which panel shows first, builds the views, sets up
 * fingerprint sensing, then starts a background task that fills the shared appList before the list
 * adapter is attached. A drawn pattern is turned into a string and compared with the "password"
 * entry in the "App_Lock_Settings" preferences. A match or a fingerprint success swaps to the app
 * list and asks for usage permission if it is missing. Each later return to the screen, except one
 * from settings, shows the unlock panel again.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter.AppsLockAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedAppStore;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.FingerprintHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.PatternsLockView;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityAppsLockHome extends AppCompatActivity {
	/**
	 * Two pattern views feed the same check, and initViews makes only one visible, based on the
	 * "vibrate" preference. checkPassword resets both so they stay in step.
	 */
	PatternsLockView patternLock;
	PatternsLockView patternLockVibrate;
	TextView forgotPasswordText;
	/**
	 * Filled on the background thread by LoadAppsTask, then handed to the adapter. The action
	 * listener's position argument indexes this list directly.
	 */
	private ArrayList<LockedApp> appList;
	private ExpandableListView listView;
	private SharedPreferences prefs;
	private AppsLockAdapter appsAdapter;
	/**
	 * Stays null until LoadAppsTask's doInBackground runs; loadLaunchableApps and the toggle
	 * listener both depend on it.
	 */
	private LockedAppStore lockStore;
	public FrameLayout backButton;
	public FrameLayout settingButton;
	private FrameLayout patternButton;
	public RelativeLayout permissionNotice;
	public LinearLayout homeLayout;
	public LinearLayout passLayout;
	private android.widget.FrameLayout patternLayout;
	private RelativeLayout fingerprintLayout;
	private ImageView fingerprintIcon;
	private FingerprintHelper fingerprintHelper;
	private DialogManager permissionDialog;
	private boolean showLockScreen = false;
	/**
	 * Set just before settings opens so the onResume on return skips the lock form; onResume
	 * clears it again.
	 */
	public boolean fromSettings = false;
	/**
	 * Is false on the first onResume, so the lock form is not forced over what onCreate already
	 * chose.
	 */
	private boolean resumed = false;
	private Animation shakeAnimation;
	private boolean fingerprintAvailable = false;
	/**
	 * Once a lockout error arrives this stays true for the activity's lifetime, so showLockForm
	 * falls back to the pattern from then on.
	 */
	private boolean fingerprintLockedOut = false;

	/**
	 * Must run after prefs is assigned, because it reads the "anti_peeping" and "vibrate" flags.
	 */
	private void initViews() {
		appList = new ArrayList<LockedApp>();
		// Loaded once here and reused for every failed fingerprint attempt.
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		patternLayout = (android.widget.FrameLayout) findViewById(R.id.view_pattern_lock);
		fingerprintLayout = (RelativeLayout) findViewById(R.id.view_fingerprint_lock);
		fingerprintIcon = (ImageView) findViewById(R.id.img_fingerprint);
		patternButton = (FrameLayout) findViewById(R.id.btn_pattern_view);
		patternButton.setOnClickListener(clickListener);
		homeLayout = (LinearLayout) findViewById(R.id.view_app_lock_home);
		passLayout = (LinearLayout) findViewById(R.id.view_app_lock_pass);
		listView = (ExpandableListView)findViewById(R.id.expandableListView);
		patternLock = (PatternsLockView) findViewById(R.id.lock_view);
		patternLockVibrate = (PatternsLockView)findViewById(R.id.lock_view_vibrate);
		forgotPasswordText = (TextView) findViewById(R.id.tv_forgot_password);
		backButton = (FrameLayout) findViewById(R.id.icon_back);
		settingButton = (FrameLayout) findViewById(R.id.icon_setting);
		permissionNotice = (RelativeLayout) findViewById(R.id.view_permission_notice);

		backButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		permissionNotice.setOnClickListener(clickListener);
		forgotPasswordText.setOnClickListener(clickListener);
		ImageView settingImage = (ImageView) findViewById(R.id.img_setting);
		settingImage.setColorFilter(Color.parseColor("#FAFAFA"));
		ImageView infoImage = (ImageView) findViewById(R.id.ic_warning);
		infoImage.setColorFilter(Color.parseColor("#FAFAFA"));

		// check anti peeping
		if (prefs.getBoolean("anti_peeping", false)) {
			// Applied to both views, since either one may be the visible one.
			patternLock.setAntiPeeping(true);
			patternLockVibrate.setAntiPeeping(true);
		}

		patternLock.setGestureCallback(new PatternsLockView.GestureCallback() {
			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternComplete(int[] path) {
				// The completed node path becomes the string form that checkPassword compares with
				// the stored password.
				String password = AppUtils.patternToString(path);
				checkPassword(password);
			}

			@Override
			public void onNodeAdded(int[] path) {
				// Puts back the prompt text and colour after a failed attempt has switched them to
				// the invalid-pattern message.
				forgotPasswordText.setText(R.string.pc_lock_find_password);
				forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_forgot_pass));
			}
		});

		patternLockVibrate.setGestureCallback(new PatternsLockView.GestureCallback() {
			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onPatternComplete(int[] path) {
				String password = AppUtils.patternToString(path);
				checkPassword(password);
			}

			@Override
			public void onNodeAdded(int[] path) {
				forgotPasswordText.setText(R.string.pc_lock_find_password);
				forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_forgot_pass));
			}
		});

        // The "vibrate" preference defaults to false, which leaves the plain patternLock visible.
        if(prefs.getBoolean("vibrate", false)){
            patternLockVibrate.setVisibility(View.VISIBLE);
            patternLock.setVisibility(View.GONE);
        }else {
            patternLock.setVisibility(View.VISIBLE);
            patternLockVibrate.setVisibility(View.GONE);
        }
	}

	/**
	 * On API 23 and later this gives a white status bar with a light-status-bar flag. On API 21–22
	 * the bar is black. Older versions size the statusBarBackground view to the bar's height
	 * instead.
	 */
	private void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.setStatusBarColor(Color.WHITE);
			} else {
				window.setStatusBarColor(Color.BLACK);
			}
		} else {
			setStatusBarBackground(findViewById(R.id.statusBarBackground), Color.BLACK);
		}

		ImageView backImage = (ImageView)findViewById(R.id.img_back);
		// setupStatusBar runs after initViews in onCreate, so this cyan tint on img_setting
		// replaces the #FAFAFA tint set there.
		backImage.setColorFilter(getResources().getColor(R.color.color_orange_1));

		ImageView settingImage = (ImageView)findViewById(R.id.img_setting);
		settingImage.setColorFilter(getResources().getColor(R.color.color_cyan_1));

		ImageView patternImage = (ImageView)findViewById(R.id.img_pattern);
		patternImage.setColorFilter(getResources().getColor(R.color.color_black_6));
	}

	private void applyTextStyles() {
		new TextFontApplier(this).applyTitleFont((TextView) findViewById(R.id.title_name));
		new TextFontApplier(this).applyTitleFont((TextView) findViewById(R.id.tv_grant_title));
		new TextFontApplier(this).applyTitleFont((TextView) findViewById(R.id.tv_grant_now));
		new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_grant_content));
		new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_forgot_password));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any returning request. It re-checks usage permission so the notice reflects a
		// grant made while away.
		updatePermissionNotice();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_lock_home);
		Bundle extras = getIntent().getExtras();
		// With no extras, showLockScreen keeps its false default and the app list shows directly.
		if (extras != null) {
			showLockScreen = extras.getBoolean("showLockScreen", false);
		}
		// prefs has to be set before initViews and initFingerprint, because both read it.
		prefs = getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);
		initViews();
		// This runs after initViews because it changes the visibility of layouts found there. On
		// API 22 or lower, or with no stored password, it does nothing, and the layout's own
		// defaults decide which panel shows.
		initFingerprint();
		setupStatusBar();
		applyTextStyles();
		// The task runs alongside the remaining setup, so the list is empty until onPostExecute
		// attaches the adapter.
		new LoadAppsTask().execute();
		if (showLockScreen) {
			passLayout.setVisibility(View.VISIBLE);
			// The unlock panel shows first with settings hidden; the home list appears only after
			// a successful unlock.
			settingButton.setVisibility(View.GONE);
		} else {
			homeLayout.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.VISIBLE);
			showPermissionDialog();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	public void onResume() {
		super.onResume();
		// Example: the user taps settings, so fromSettings is true, and this onResume shows
		// nothing and clears the flag. If they later leave the app and come back, fromSettings is
		// false and resumed is true, so the lock form shows.
		if (resumed && !fromSettings) {
			showLockForm();
		}

		resumed = true;
		fromSettings = false;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onResume shows the lock form again, and showLockForm listens again
		if (fingerprintAvailable && fingerprintHelper != null) {
			fingerprintHelper.stopListening();
		}
	}

	/**
	 * One listener serves the back, settings, permission-notice, forgot-password and
	 * pattern-button views, dispatching on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon_back:
				finish();
				break;

			case R.id.icon_setting:
				// Set before launching settings so the onResume on return does not re-lock the
				// screen.
				fromSettings = true;
				startActivityForResult(new Intent(getApplicationContext(), ActivityAppsLockSettings.class), 0);
				break;

			case R.id.view_permission_notice:
				showPermissionDialog();
				break;

			case R.id.tv_forgot_password:
				Intent intent = new Intent(getApplicationContext(), ActivityAppsLockSetPassword.class);
				// The "reset_password" extra is passed as true to the set-password screen. That
				// launch does not set fromSettings, so returning from it shows the lock form.
				intent.putExtra("reset_password", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// falls through to also show the pattern view

			case R.id.btn_pattern_view:
				showPatternView();
				break;
			}
		}
	};

	/**
	 * Passed to FingerprintHelper in initFingerprint; every callback arrives while the unlock
	 * panel is up.
	 */
	FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
		@Override
		public void onAuthenticated() {
			Log.i("AppLock", "Fingerprint onAuthenticated");
			fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
			// Cancels any pending icon reset, so the success icon is not swapped back during the
			// 300 ms before the home list appears.
			fingerprintIcon.removeCallbacks(resetIconRunnable);
			fingerprintIcon.postDelayed(showHomeRunnable, 300);
		}

		@Override
		public void onAuthenticationFailed() {
			Log.i("AppLock", "Fingerprint onAuthenticationFailed");
			if (fingerprintAvailable) {
				fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
				fingerprintIcon.startAnimation(shakeAnimation);
				// Removing and re-posting means repeated failures keep the error icon up for a
				// full 1000 ms after the latest one.
				fingerprintIcon.removeCallbacks(resetIconRunnable);
				fingerprintIcon.postDelayed(resetIconRunnable, 1000);
			}
		}

		@Override
		public void onError(int errMsgId, CharSequence errString) {
			Log.i("AppLock", "Fingerprint onError = " + errMsgId + " / " + errString);
			// Only lockout is handled: it sets the flag and switches to the pattern. Other errors
			// are only logged, and the fingerprint panel stays.
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
				fingerprintLockedOut = true;
				showPatternView();
			}
		}

		@Override
		public void onAuthenticationHelp(CharSequence helpString) {
			Log.i("AppLock", "Fingerprint onAuthenticationHelp = " + helpString);
		}
	};

	/**
	 * Does the same steps as checkPassword's success runnable, for the fingerprint path.
	 */
	private Runnable showHomeRunnable = new Runnable() {
		@Override
		public void run() {
			homeLayout.setVisibility(View.VISIBLE);
			passLayout.setVisibility(View.GONE);
			settingButton.setVisibility(View.VISIBLE);
			// The permission dialog is skipped while the permission notice is visible.
			if (permissionNotice.getVisibility() != View.VISIBLE) {
				showPermissionDialog();
			}
		}
	};

	private Runnable resetIconRunnable = new Runnable() {
		@Override
		public void run() {
			fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
		}
	};

	/**
	 * If no password is stored, getString returns null and String.equals(null) is false, so every
	 * pattern counts as wrong.
	 */
	private void checkPassword(String password) {
		if (password.equals(prefs.getString("password", null))) {
			// Both views are reset in each branch, so the hidden one never keeps a stale path. The
			// success and failure calls differ only in their second argument.
			patternLock.resetPattern(true, false, true, 300);
			patternLockVibrate.resetPattern(true, false, true, 300);
			// The switch to the home list waits 100 ms after the reset starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					homeLayout.setVisibility(View.VISIBLE);
					passLayout.setVisibility(View.GONE);
					settingButton.setVisibility(View.VISIBLE);
					if (permissionNotice.getVisibility() != View.VISIBLE) {
						showPermissionDialog();
					}
				}
			}, 100);
		} else {
			forgotPasswordText.setText(R.string.pc_locker_invalid_pattern);
			forgotPasswordText.setTextColor(getResources().getColor(R.color.node_color_fail));
			patternLock.resetPattern(true, true, true, 300);
			patternLockVibrate.resetPattern(true, true, true, 300);
		}
	}

	private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Created off the UI thread, but later used on the UI thread by the toggle listener in
			// onPostExecute.
			lockStore = new LockedAppStore(ActivityAppsLockHome.this);
			// appList is filled here before any adapter exists, so the UI does not read it until
			// onPostExecute.
			appList.addAll(loadLaunchableApps());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			appsAdapter = new AppsLockAdapter(ActivityAppsLockHome.this, appList);
			listView.setAdapter(appsAdapter);
			// Groups 0 to 2 are expanded by index, so the adapter must expose at least three
			// groups.
			listView.expandGroup(0);
			listView.expandGroup(1);
			listView.expandGroup(2);

			appsAdapter.setListener(new AppsLockAdapter.OnActionListener() {
				@Override
				public void onAction(int position, int kind, int childPosition) {
					// kind and childPosition are ignored here. Example: tapping an unlocked app
					// sets its flag to true, adds it to lockStore, then refreshes the list.
					if (appList.get(position).isLocked()) {
						appList.get(position).setLocked(false);
						lockStore.remove(appList.get(position));
					} else {
						appList.get(position).setLocked(true);
						lockStore.add(appList.get(position));
					}
					appsAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Queries every activity matching ACTION_MAIN with CATEGORY_LAUNCHER and makes one entry per
	 * match. A package with two launcher activities therefore appears twice. The locked flag is
	 * restored from lockStore by package name, so lockStore must already exist.
	 */
	private List<LockedApp> loadLaunchableApps() {
		List<LockedApp> apps = new ArrayList<LockedApp>();
		final PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo info : list) {
			LockedApp app = new LockedApp(AppUtils.getAppName(this, info.activityInfo.packageName), info.activityInfo.packageName, false);
			if (lockStore.isLocked(app.getPackageName())) {
				app.setLocked(true);
			}
			apps.add(app);
		}
		return apps;
	}

	private void showPatternView() {
		// Stops the sensor before hiding its panel, so no fingerprint callback fires behind the
		// pattern view.
		if (fingerprintAvailable && fingerprintHelper != null) {
			fingerprintHelper.stopListening();
		}
		fingerprintLayout.setVisibility(View.GONE);
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		fingerprintLayout.setAnimation(fadeOut);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished animation lets the GONE visibility set above take effect
				// without leftover animation state.
				fingerprintLayout.clearAnimation();
			}
		});
		Animation moveFromBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
		patternLayout.setVisibility(View.VISIBLE);
		forgotPasswordText.setVisibility(View.VISIBLE);
		patternLayout.setAnimation(moveFromBottom);
		moveFromBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				patternLayout.clearAnimation();
			}
		});
	}

	public void setStatusBarBackground(View view, int color) {
		// Does nothing below KitKat. Otherwise it makes the status bar translucent and sets the
		// given view's height to the status-bar height, with the given background colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = statusBarHeight;
			view.setBackgroundColor(color);
		}
	}

	public void updatePermissionNotice() {
		// This only toggles the banner; showPermissionDialog is what actually prompts.
		if (!AppUtils.hasUsagePermission(this)) {
			permissionNotice.setVisibility(View.VISIBLE);
		} else {
			permissionNotice.setVisibility(View.GONE);
		}
	}

	public void showPermissionDialog() {
		if (!AppUtils.hasUsagePermission(this)) {
			// A new DialogManager is made on each call and kept, so showLockForm can dismiss the
			// latest one.
			permissionDialog = new DialogManager(this);
			permissionDialog.showUsagePermissionDialog(getString(R.string.pc_txt_authority_app_lock));
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the framework's "status_bar_height" dimension and returns 0 when the lookup
		// finds no resource.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void showLockForm() {
		homeLayout.setVisibility(View.GONE);
		passLayout.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the header keeps its layout while settings is hidden.
		settingButton.setVisibility(View.INVISIBLE);
		forgotPasswordText.setText(R.string.pc_pattern_for_unlock);
		forgotPasswordText.setTextColor(getResources().getColor(R.color.color_patterns_normal));
		// Dismisses any open permission dialog so it does not sit over the unlock panel.
		if (permissionDialog != null) {
			permissionDialog.dismissDialog();
		}
		// The "use_fingerprint_unlock" preference defaults to true. The fingerprint panel shows
		// only if the sensor is usable and not locked out; otherwise the pattern and its prompt
		// are shown.
		if (fingerprintAvailable && !fingerprintLockedOut && prefs.getBoolean("use_fingerprint_unlock", true)) {
			fingerprintLayout.setVisibility(View.VISIBLE);
			fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
			patternLayout.setVisibility(View.GONE);
			forgotPasswordText.setVisibility(View.INVISIBLE);
		} else {
			fingerprintLayout.setVisibility(View.GONE);
			patternLayout.setVisibility(View.VISIBLE);
			forgotPasswordText.setVisibility(View.VISIBLE);
		}
		if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut && prefs.getBoolean("use_fingerprint_unlock", true)) {
			fingerprintHelper.startListening();
		}
	}

	public void initFingerprint() {
		// Fingerprint is considered only above API 22 and only once a password exists, so the
		// pattern fallback can always unlock.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && prefs.getString("password", null) != null) {
			try {
				// Starts as true so each check below can only clear it. Any one failing check
				// disables fingerprint.
				fingerprintAvailable = true;
				KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
				FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

				if (!keyguardManager.isKeyguardSecure()) {
					fingerprintAvailable = false;
				}

				if (!fingerprintManager.hasEnrolledFingerprints()) {
					fingerprintAvailable = false;
				}

				if (fingerprintAvailable) {
					fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
				}
			} catch (SecurityException e) {
				fingerprintAvailable = false;
				e.printStackTrace();
			} catch (Exception e) {
				fingerprintAvailable = false;
				e.printStackTrace();
			}

			// Repeats showLockForm's panel choice at creation time, so the first display already
			// shows the right panel before any onResume.
			if (fingerprintAvailable && !fingerprintLockedOut && prefs.getBoolean("use_fingerprint_unlock", true)) {
				fingerprintLayout.setVisibility(View.VISIBLE);
				patternLayout.setVisibility(View.GONE);
				forgotPasswordText.setVisibility(View.INVISIBLE);
			} else {
				fingerprintLayout.setVisibility(View.GONE);
				patternLayout.setVisibility(View.VISIBLE);
				forgotPasswordText.setVisibility(View.VISIBLE);
			}

			if (fingerprintAvailable && fingerprintHelper != null && !fingerprintLockedOut && prefs.getBoolean("use_fingerprint_unlock", true)) {
				fingerprintHelper.startListening();
			}
		}
	}
}
