/*
 * Settings screen for the app lock: it binds to MonitorAppsLockService and keeps each option in
 * the "App_Lock_Settings" preferences. Every option has a row and a switch. Tapping a row flips
 * its switch silently and saves the value. Touching a switch goes through the listeners attached
 * in initSwitches. Only the locker-service option also starts or stops monitoring, and it needs
 * the bound service. onCreate must load the preferences and run initViews before setupStatusBar
 * and initSwitches, because those use the fields it fills.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.service.MonitorAppsLockService;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

public class ActivityAppsLockSettings extends AppCompatActivity {

    /**
     * Holds what bindService returned. onDestroy unbinds on this flag alone, whatever the
     * connection state.
     */
    private boolean serviceBound;
    /**
     * Stays null until onServiceConnected runs and again after a disconnect. Both locker-service
     * paths test it before calling startMonitor or stopMonitor.
     */
    private MonitorAppsLockService service;
    /**
     * The binder is cast to MonitorAppsLockService.LocalBinder, so this connection expects that
     * service's own local binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The parameter named service shadows the field, so the field is reached through the
            // outer instance.
            ActivityAppsLockSettings.this.service =
                    ((MonitorAppsLockService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // No parameter has this name here, so this assignment clears the activity's field.
            service = null;
        }
    };

    private SwitchButton appLockerServiceSwitch;
    private SwitchButton reLockPolicySwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton antiPeepingSwitch;
    private SwitchButton fingerprintUnlockSwitch;

    private RelativeLayout appLockerServiceButton;
    private RelativeLayout editPasswordButton;
    private RelativeLayout fingerprintUnlockButton;
    private RelativeLayout reLockPolicyButton;
    private RelativeLayout vibrateButton;
    private RelativeLayout antiPeepingButton;

    /**
     * Shows the enabled or disabled text and color for the locker service. It is kept in step in
     * initSwitches, in the row handler and in the switch listener.
     */
    private TextView appLockerServiceDescription;

    private FrameLayout iconBack;

    /**
     * Assigned in onCreate before any view or listener is set up. Every handler reads and writes
     * it.
     */
    private SharedPreferences preferences;

    /**
     * On API 23+ the status bar is white with dark icons. On API 21 and 22 it is black, because
     * the light-status-bar flag needs API 23. Below 21 the statusBarBackground view is tinted
     * instead. The back arrow is tinted orange in every case.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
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
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_orange_1));
    }

    /**
     * Shared by the back icon and all six setting rows, and dispatched on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.icon_back: {
                    onBackPressed();
                    break;
                }
                case R.id.btn_app_locker_service: {
                    // setCheckedNoEvent flips the switch without firing its
                    // OnCheckedChangeListener, so this row handler must save the preference and
                    // start or stop monitoring itself. A touch on the switch goes through the
                    // listener set in initSwitches instead, and each action runs once either way.
                    // Until the service is connected the tap is ignored.
                    if (service == null) break;
                    // Sets the switch to the opposite of its current state. For example, checked
                    // becomes unchecked, and the preference below then stores false.
                    appLockerServiceSwitch.setCheckedNoEvent(appLockerServiceSwitch.isChecked() ? false : true);
                    // This write follows the flip, so isChecked() already gives the new state.
                    preferences.edit().putBoolean("app_locker_service", appLockerServiceSwitch.isChecked()).apply();
                    if (appLockerServiceSwitch.isChecked()) {
                        service.startMonitor();
                        appLockerServiceDescription.setText(R.string.pc_enable);
                        appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_cyan_1));
                    } else {
                        service.stopMonitor();
                        appLockerServiceDescription.setText(R.string.pc_disable);
                        appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                    }
                    break;
                }
                // The extra "edit_password" = true is passed to ActivityAppsLockSetPassword.
                case R.id.btn_edit_password: {
                    Intent intent = new Intent(ActivityAppsLockSettings.this, ActivityAppsLockSetPassword.class);
                    intent.putExtra("edit_password", true);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_vibrate: {
                    // This uses the same silent-flip-then-save pattern as the locker row, but with
                    // no service call.
                    vibrateSwitch.setCheckedNoEvent(vibrateSwitch.isChecked() ? false : true);
                    preferences.edit().putBoolean("vibrate", vibrateSwitch.isChecked()).apply();
                    break;
                }

                case R.id.btn_anti_peeping: {
                    antiPeepingSwitch.setCheckedNoEvent(antiPeepingSwitch.isChecked() ? false : true);
                    preferences.edit().putBoolean("anti_peeping", antiPeepingSwitch.isChecked()).apply();
                    break;
                }

                case R.id.btn_fingerprint_unlock: {
                    fingerprintUnlockSwitch.setCheckedNoEvent(fingerprintUnlockSwitch.isChecked() ? false : true);
                    preferences.edit().putBoolean("use_fingerprint_unlock", fingerprintUnlockSwitch.isChecked()).apply();
                    break;
                }
                case R.id.btn_re_lock_policy: {
                    reLockPolicySwitch.setCheckedNoEvent(reLockPolicySwitch.isChecked() ? false : true);
                    preferences.edit().putBoolean("re_lock_policy", reLockPolicySwitch.isChecked()).apply();
                    // timeout is written as 3 whether the policy was turned on or off. saveTimeout
                    // writes the same key.
                    preferences.edit().putInt("timeout", 3).apply();
                    break;
                }
            }
        }
    };

    /**
     * Rows get the shared click listener. The switches are only looked up here, and their
     * listeners are attached later in initSwitches. The fingerprint check runs last because it
     * needs fingerprintUnlockButton to be assigned.
     */
    private void initViews() {
        iconBack = (FrameLayout) findViewById(R.id.icon_back);
        iconBack.setOnClickListener(clickListener);

        appLockerServiceButton = (RelativeLayout) findViewById(R.id.btn_app_locker_service);
        editPasswordButton = (RelativeLayout) findViewById(R.id.btn_edit_password);
        reLockPolicyButton = (RelativeLayout) findViewById(R.id.btn_re_lock_policy);
        vibrateButton = (RelativeLayout) findViewById(R.id.btn_vibrate);
        antiPeepingButton = (RelativeLayout) findViewById(R.id.btn_anti_peeping);
        fingerprintUnlockButton = (RelativeLayout) findViewById(R.id.btn_fingerprint_unlock);

        appLockerServiceSwitch = (SwitchButton) findViewById(R.id.switch_app_locker_service);
        reLockPolicySwitch = (SwitchButton) findViewById(R.id.switch_re_lock_policy);
        vibrateSwitch = (SwitchButton) findViewById(R.id.switch_vibrate);
        antiPeepingSwitch = (SwitchButton) findViewById(R.id.switch_anti_peeping);
        fingerprintUnlockSwitch = (SwitchButton) findViewById(R.id.switch_fingerprint_unlock);

        appLockerServiceButton.setOnClickListener(clickListener);
        editPasswordButton.setOnClickListener(clickListener);
        reLockPolicyButton.setOnClickListener(clickListener);
        vibrateButton.setOnClickListener(clickListener);
        antiPeepingButton.setOnClickListener(clickListener);
        fingerprintUnlockButton.setOnClickListener(clickListener);

        appLockerServiceDescription = (TextView) findViewById(R.id.tv_app_locker_service_description);
        checkFingerprintAvailability();
    }

    /**
     * A new TextFontApplier is made for each view. The anti-peeping and fingerprint labels get no
     * font here.
     */
    private void applyFonts() {
        new TextFontApplier(this).applyTitleFont((TextView) findViewById(R.id.title_name));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_app_locker_service));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_app_locker_service_description));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_edit_password));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_re_lock_policy));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_re_lock_policy_description));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_vibrate));
        new TextFontApplier(this).applyFont((TextView) findViewById(R.id.tv_vibrate_description));
    }

    /**
     * color is passed straight to setBackgroundColor, so it takes a color value such as
     * Color.BLACK, not a resource id. Below API 19 nothing changes.
     */
    public void tintStatusBar(View root, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // If the platform dimension is not found this is 0.
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = root.getLayoutParams();
            // The height is written into the view's existing layout params, so it matches the bar
            // drawn over it while the status bar is translucent.
            params.height = statusBarHeight;
            root.setBackgroundColor(color);
        }
    }

    /**
     * Stores a value under the "timeout" key, which the re-lock row and switch also set to 3.
     */
    public void saveTimeout(int time) {
        preferences.edit().putInt("timeout", time).apply();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name. A result of 0 means none
        // was found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Shows the fingerprint option only with a secure lock screen and enrolled fingerprints.
    public void checkFingerprintAvailability() {
        // Greater than LOLLIPOP_MR1 means API 23 or later, where FingerprintManager exists. On
        // older versions the row keeps its layout visibility.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                KeyguardManager keyguardManager;
                FingerprintManager fingerprintManager;
                keyguardManager = getSystemService(KeyguardManager.class);
                fingerprintManager = getSystemService(FingerprintManager.class);
                boolean isAvailable;
                isAvailable = keyguardManager.isKeyguardSecure();
                // Both conditions must hold. For example, a secure lock screen with no enrolled
                // fingerprints gives false.
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    isAvailable = false;
                }
                // The row and its divider are only ever made visible here, never hidden.
                if (isAvailable) {
                    fingerprintUnlockButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_fingerprint_unlock).setVisibility(View.VISIBLE);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each switch is loaded silently from its preference before its listener is attached, so
     * loading writes nothing back. The defaults are true for the locker service and fingerprint
     * unlock, and false for re-lock, vibrate and anti-peeping.
     */
    public void initSwitches() {
        // With no stored value the default true applies, so a first run shows the service as
        // enabled.
        if (preferences.getBoolean("app_locker_service", true)) {
            appLockerServiceDescription.setText(R.string.pc_enable);
            appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_cyan_1));
        } else {
            appLockerServiceDescription.setText(R.string.pc_disable);
            appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        }
        appLockerServiceSwitch.setCheckedNoEvent(preferences.getBoolean("app_locker_service", true));
        appLockerServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Until the service is connected the touch is undone, as a tap on the row is ignored.
                if (service == null) {
                    // setCheckedNoEvent undoes the touch without calling this listener again.
                    appLockerServiceSwitch.setCheckedNoEvent(!isChecked);
                    return;
                }
                // isChecked is already the new state, so it is saved directly. The service call
                // and the description update mirror the row handler.
                preferences.edit().putBoolean("app_locker_service", isChecked).apply();
                if (isChecked) {
                    service.startMonitor();
                    appLockerServiceDescription.setText(R.string.pc_enable);
                    appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_cyan_1));
                } else {
                    service.stopMonitor();
                    appLockerServiceDescription.setText(R.string.pc_disable);
                    appLockerServiceDescription.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                }
            }
        });

        reLockPolicySwitch.setCheckedNoEvent(preferences.getBoolean("re_lock_policy", false));
        reLockPolicySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.edit().putBoolean("re_lock_policy", isChecked).apply();
                // As in the row handler, timeout is reset to 3 on every change.
                preferences.edit().putInt("timeout", 3).apply();
            }
        });

        vibrateSwitch.setCheckedNoEvent(preferences.getBoolean("vibrate", false));
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.edit().putBoolean("vibrate", isChecked).apply();
            }
        });

        antiPeepingSwitch.setCheckedNoEvent(preferences.getBoolean("anti_peeping", false));
        antiPeepingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.edit().putBoolean("anti_peeping", isChecked).apply();
            }
        });

        fingerprintUnlockSwitch.setCheckedNoEvent(preferences.getBoolean("use_fingerprint_unlock", true));
        fingerprintUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.edit().putBoolean("use_fingerprint_unlock", isChecked).apply();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_settings);

        // The preferences must be ready before initSwitches reads them.
        preferences = getSharedPreferences("App_Lock_Settings", Context.MODE_PRIVATE);

        Intent appsLockIntent = new Intent(this, MonitorAppsLockService.class);

        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives
        // asynchronously, so service is still null while the rest of onCreate runs.
        serviceBound = bindService(appsLockIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        initViews();
        setupStatusBar();
        applyFonts();
        initSwitches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever bindService succeeded, also when onServiceConnected never ran or the
        // service disconnected.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Runtime.gc() only suggests a collection to the VM.
        Runtime.getRuntime().gc();
    }

    // The settings screen is closed as soon as it leaves the foreground.
    @Override
    public void onStop() {
        super.onStop();
        // Once another activity covers this one, for example the password editor, onStop finishes
        // this screen. Back from that editor then does not return here. The binding is released in
        // onDestroy.
        finish();
    }
}
