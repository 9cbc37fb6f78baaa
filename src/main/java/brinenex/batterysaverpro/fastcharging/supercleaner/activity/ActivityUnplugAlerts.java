/*
 * Shows a four-digit PIN lock that guards both an unplug alert and its settings page, with an
 * optional fingerprint path. The static mode picks the flow: 0 runs a countdown and then
 * broadcasts the alert start, and a correct PIN or fingerprint broadcasts its stop. Mode 2 unlocks
 * the settings, 1 sets a new PIN entered twice, 3 verifies the current PIN before a change, and 4
 * and 5 are entry values that are turned into one of the others. Settings live in
 * PowerDoctorDbHelper as named flags, a "pass_"-prefixed PIN string and one underscore-joined
 * value string. loadSettings splits that string into settingValues and saveSettings joins it back.
 * onCreate must bind views and load settings before initializeScreen, because the timeout screen
 * reads settingValues.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.FingerprintHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.kyleduo.switchbutton.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Every screen change is a pairing of mode with the visibility of passLayout, settingScroll,
 * passInputLayout, fingerprintLayout and timeOutLayout. A change to one flow must keep these
 * consistent, because later callbacks such as onStart and authSuccessRunnable decide only by mode.
 */
public class ActivityUnplugAlerts extends AppCompatActivity {
    /**
     * Static, so a countdown started by one instance can still be reached and cancelled from a
     * later one. Both startTimeOutCountdown and dismissAlert cancel it before going on.
     */
    private static CountDownTimer alertTimer;
    /**
     * Static as well, so it outlives the instance, and onCreate keeps the previous value when the
     * intent has no extras. 0 is the alert lock with countdown, 1 is new-PIN entry, 2 is the PIN
     * before settings, 3 is the current PIN before a change, 4 is the alert lock without
     * countdown, and 5 picks 2 or 1.
     */
    private static int mode = 0;
    private FrameLayout backButton, digit0Button, digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button, deleteButton, fingerprintButton, dialpadButton;
    private FingerprintHelper fingerprintReader;
    private RelativeLayout flashAlertLayout, vibrateLayout,
            fingerprintLayout, unplugNotifyButton, changePassButton, passInputLayout, fingerprintUnlockLayout;
    private DiscreteSeekBar volumeSeekBar, timeOutSeekBar, blinkSeekBar;
    private View passIndicator1, passIndicator2, passIndicator3, passIndicator4;
    private LinearLayout cancelRetryLayout;
    private TextView passPromptText, oneTimeText, alwaysText, timeOutText, timeOutContentText;
    private PowerDoctorDbHelper settingsStore;
    private ImageView fingerprintImage, vibrateIcon, volumeIcon, timeOutImage;
    private ScrollView settingScroll;
    private SwitchButton fingerprintUnlockSwitch, unplugNotifySwitch, flashAlertSwitch;
    private FrameLayout timeOutLayout, cancelButton, tryAgainButton, oneTimeButton, alwaysButton;
    private Animation shakeAnimation;

    private RelativeLayout passLayout;
    /**
     * In mode 1, passCode holds the first entry and newPassCode the confirmation. In the other
     * modes passCode is just the entered PIN. resetPassInput nulls both.
     */
    public String passCode, newPassCode;
    /**
     * Digits of the PIN being typed, written at slot passIndex by inputDigit. A code is built from
     * all four only after the fourth digit, so stale values are never read.
     */
    private int[] passDigits = new int[4];
    /**
     * passIndex runs from 0 to 3: it counts entered digits until the fourth, which is handled at
     * index 3 without incrementing. The other five are fixed positions in settingValues and must
     * match the order saveSettings writes.
     */
    private int passIndex = 0, timeOutIndex = 0, volumeIndex = 1, vibrateIndex = 2, flashAlertIndex = 3, blinkIndex = 4;

    /**
     * inputLocked blocks every click while a completed PIN is being checked. stoppedInBackground
     * is set in onStop and consumed in onStart. Once the sensor reports lockout,
     * fingerprintLockedOut stays true for the rest of this instance, because nothing resets it.
     */
    private boolean changingPass = false, inputLocked = false, stoppedInBackground = false, fingerprintAvailableFlag = false, fingerprintUnlockEnabledFlag = false, fingerprintLockedOut = false;
    /**
     * Countdown length in seconds, read from settingValues when the timeout screen opens.
     */
    private int timeOutSeconds;
    /**
     * Five strings split from the stored value, in this order: timeout seconds, volume, vibrate
     * "ON"/"OFF", flash "ON"/"OFF" and blink speed.
     */
    private String[] settingValues;
    /**
     * Receives fingerprint results from FingerprintHelper. These callbacks only change the icon
     * and schedule the runnables below, so the unlock itself happens in authSuccessRunnable.
     */
    FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {

        @Override
        public void onAuthenticated() {
            //authenticated
            Log.i("unplug.alert", "Fingerprint onAuthenticated");
            // Shows the success icon at once. Removing a pending reset keeps the failure timer
            // from switching the icon back during the 500 ms before the unlock runs.
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            fingerprintImage.removeCallbacks(resetIconRunnable);
            fingerprintImage.postDelayed(authSuccessRunnable, 500);
        }

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            Log.i("unplug.alert", "Fingerprint onError = " + errMsgId + " / " + errString);
            // Only lockout changes the flow. It marks the sensor unusable and falls back to the
            // PIN pad, where showPassInput also hides the fingerprint button. Any other error is
            // only logged.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                //lockout
                fingerprintLockedOut = true;
                showPassInput();
            }
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString) {
            Log.i("unplug.alert", "Fingerprint onAuthenticationHelp = " + helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            //auth failed
            Log.i("unplug.alert", "Fingerprint onAuthenticationFailed");
            // The availability check keeps the icon unchanged when fingerprint support was turned
            // off during setup.
            if (fingerprintAvailableFlag) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                // Dropping the earlier reset restarts the 1000 ms window, so repeated failures
                // keep the error icon until one second after the last one.
                fingerprintImage.removeCallbacks(resetIconRunnable);
                fingerprintImage.postDelayed(resetIconRunnable, 1000);
            }
        }
    };
    /**
     * Runs 500 ms after a fingerprint match. In mode 0 it ends the alert, in mode 2 it reveals and
     * reloads the settings, and in any other mode it does nothing.
     */
    private Runnable authSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            if (mode == 0) {
                dismissAlert();
            } else if (mode == 2) {
                settingScroll.setVisibility(View.VISIBLE);
                hidePassLayout();
                loadSettings();
            }
        }
    };
    /**
     * Puts back the neutral fingerprint icon after an error or success icon.
     */
    private Runnable resetIconRunnable = new Runnable() {
        @Override
        public void run() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint);
        }
    };
    /**
     * The seek bar listeners write progress into settingValues as the thumb moves. They persist
     * only when the bar calls a, which writes the whole value string through saveSettings.
     */
    DiscreteSeekBar.OnProgressChangeListener timeOutListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void a(DiscreteSeekBar discreteSeekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
            // Timeouts under 10 get a leading zero: a progress of 7 shows "07s" and 15 shows
            // "15s". The same rule is used in loadSettings.
            settingValues[timeOutIndex] = "" + progress;
            if (Integer.parseInt(settingValues[timeOutIndex]) < 10) {
                timeOutContentText.setText("0" + settingValues[timeOutIndex] + "s");
            } else {
                timeOutContentText.setText(settingValues[timeOutIndex] + "s");
            }
        }

        @Override
        public void b(DiscreteSeekBar discreteSeekBar) {

        }
    };

    DiscreteSeekBar.OnProgressChangeListener volumeListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void a(DiscreteSeekBar discreteSeekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
            // A volume of 0 switches to the dimmed silent icon. Any other value shows the cyan
            // volume icon.
            settingValues[volumeIndex] = "" + progress;
            if (progress == 0) {
                volumeIcon.setImageResource(R.drawable.ic_silent);
                volumeIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume_on);
                volumeIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
            }
        }

        @Override
        public void b(DiscreteSeekBar discreteSeekBar) {

        }
    };

    DiscreteSeekBar.OnProgressChangeListener blinkListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void a(DiscreteSeekBar discreteSeekBar) {
            saveSettings();
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
            // Only stored in memory here; it is written when the bar calls a.
            settingValues[blinkIndex] = "" + progress;
        }

        @Override
        public void b(DiscreteSeekBar discreteSeekBar) {

        }
    };

    /**
     * Every click, the back icon included, is ignored while inputLocked is set, that is for the
     * 300 ms between the fourth digit and the end of its check.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!inputLocked) {
                switch (view.getId()) {
                    case R.id.icon_back:
                        finish();
                        break;

                    case R.id.btn_del:
                        removeLastDigit();
                        break;

                    case R.id.btn_0:
                        inputDigit(0);
                        break;

                    case R.id.btn_1:
                        inputDigit(1);
                        break;

                    case R.id.btn_2:
                        inputDigit(2);
                        break;

                    case R.id.btn_3:
                        inputDigit(3);
                        break;

                    case R.id.btn_4:
                        inputDigit(4);
                        break;

                    case R.id.btn_5:
                        inputDigit(5);
                        break;

                    case R.id.btn_6:
                        inputDigit(6);
                        break;

                    case R.id.btn_7:
                        inputDigit(7);
                        break;

                    case R.id.btn_8:
                        inputDigit(8);
                        break;

                    case R.id.btn_9:
                        inputDigit(9);
                        break;

                    case R.id.btn_cancel:
                        // While changing the PIN, cancel returns to the unlocked settings in mode
                        // 2 instead of closing the activity. During first setup or at the alert it
                        // finishes.
                        if (changingPass) {
                            changingPass = false;
                            mode = 2;
                            settingScroll.setVisibility(View.VISIBLE);
                            hidePassLayout();
                        } else {
                            finish();
                        }
                        break;

                    case R.id.btn_try_again:
                        // During a change, retrying starts over at verifying the current PIN in
                        // mode 3. During first setup it restarts new-PIN entry. resetPassInput
                        // clears both codes, so the confirmation starts over too.
                        if (changingPass) {
                            mode = 3;
                            passPromptText.setText(R.string.enter_pass);
                        } else {
                            passPromptText.setText(R.string.enter_new_pass);
                        }
                        resetPassInput();
                        break;

                    case R.id.btn_flash_alert:
                        // Turning on goes through enableFlashAlert, which may leave the value
                        // "OFF" and ask for camera permission. saveSettings then stores whatever
                        // value resulted.
                        if (settingValues[flashAlertIndex].equals("OFF")) {
                            enableFlashAlert();
                        } else {
                            settingValues[flashAlertIndex] = "OFF";
                            flashAlertSwitch.setCheckedNoEvent(false);
                        }
                        saveSettings();
                        break;

                    case R.id.ll_vibrate:
                        // Vibrate has no switch, so the icon tint alone shows its state: cyan for
                        // "ON" and dim for "OFF".
                        if (settingValues[vibrateIndex].equals("OFF")) {
                            settingValues[vibrateIndex] = "ON";
                            vibrateIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
                        } else {
                            settingValues[vibrateIndex] = "OFF";
                            vibrateIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
                        }

                        saveSettings();
                        break;

                    // Starts a PIN change. Mode 3 asks for the current PIN first, and changingPass
                    // tells cancel, back and the later new-PIN step that this is a change rather
                    // than first setup.
                    case R.id.ll_change_pass:
                        mode = 3;
                        changingPass = true;
                        passPromptText.setText(R.string.enter_pass);
                        passLayout.setVisibility(View.VISIBLE);
                        settingScroll.setVisibility(View.GONE);
                        cancelRetryLayout.setVisibility(View.VISIBLE);
                        resetPassInput();
                        break;

                    case R.id.btn_unplug_notify_on_off:
                        // Toggles the persisted enable flag. setCheckedNoEvent keeps the switch
                        // listener from writing the same flag a second time.
                        if (settingsStore.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
                            settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE", false);
                            unplugNotifySwitch.setCheckedNoEvent(false);
                            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_disable);
                            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                        } else {
                            settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE", true);
                            unplugNotifySwitch.setCheckedNoEvent(true);
                            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_enable);
                            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
                        }

                        break;

                    case R.id.btn_fingerprint_unlock:
                        // setChecked, unlike setCheckedNoEvent, fires the switch listener, which
                        // persists the new fingerprint choice and updates
                        // fingerprintUnlockEnabledFlag.
                        fingerprintUnlockSwitch.setChecked(fingerprintUnlockSwitch.isChecked() ? false : true);
                        break;

                    case R.id.btn_dialpad:
                        showPassInput();
                        break;
                    case R.id.btn_fingerprint:
                        showFingerprintInput();
                        break;

                    // Both selector cases draw the same states as updatePassModeButtons and store
                    // the choice. A stored false makes dismissAlert also clear
                    // COLUMN_UNPLUG_ALERT_ENABLE, while true leaves it set.
                    case R.id.btn_alerts_one_time:
                        oneTimeButton.setBackgroundResource(R.drawable.shape_bg_button_round_cyan_left);
                        oneTimeText.setTextColor(getResources().getColor(R.color.color_white_2));
                        alwaysButton.setBackgroundResource(R.drawable.shape_bg_button_round_stroke_right);
                        alwaysText.setTextColor(getResources().getColor(R.color.color_cyan_1));
                        settingsStore.setStaticBoolean("NEW_VALUE_2", false);
                        oneTimeButton.invalidate();
                        alwaysButton.invalidate();
                        break;
                    case R.id.btn_alerts_always:
                        oneTimeButton.setBackgroundResource(R.drawable.shape_bg_button_round_stroke_left);
                        oneTimeText.setTextColor(getResources().getColor(R.color.color_cyan_1));
                        alwaysButton.setBackgroundResource(R.drawable.shape_bg_button_round_cyan_right);
                        alwaysText.setTextColor(getResources().getColor(R.color.color_white_2));
                        settingsStore.setStaticBoolean("NEW_VALUE_2", true);
                        oneTimeButton.invalidate();
                        alwaysButton.invalidate();
                        break;
                }
            }
        }
    };

    /**
     * On KitKat and above, makes the status bar translucent and sizes the given view to the status
     * bar height, painted in the given color. Below KitKat nothing changes. setupStatusBar uses it
     * only below Lollipop.
     */
    public void applyStatusBarBackground(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            view.getLayoutParams().height = getStatusBarHeight();
            view.setBackgroundColor(color);
        }
    }

    public void finish() {
        super.finish();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // resource is not found.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
    }

    /**
     * Clears the indicator of the last entered digit and steps passIndex back. With two digits
     * entered passIndex is 2, so indicator 2 clears and passIndex becomes 1. At 0 nothing changes.
     * The fourth indicator needs no case, because a fourth digit locks input and is checked at
     * once.
     */
    private void removeLastDigit() {
        if (passIndex == 1) {
            passIndicator1.setBackgroundResource(R.drawable.button_pass);
        }
        if (passIndex == 2) {
            passIndicator2.setBackgroundResource(R.drawable.button_pass);

        }
        if (passIndex == 3) {
            passIndicator3.setBackgroundResource(R.drawable.button_pass);
        }
        if (passIndex > 0) {
            --passIndex;
        }
    }

    /**
     * Clears both codes, the index and all four indicators. passDigits keeps its old values, but
     * each is overwritten before the next code is built.
     */
    public void resetPassInput() {
        passCode = null;
        newPassCode = null;
        passIndex = 0;
        passIndicator1.setBackgroundResource(R.drawable.button_pass);
        passIndicator2.setBackgroundResource(R.drawable.button_pass);
        passIndicator3.setBackgroundResource(R.drawable.button_pass);
        passIndicator4.setBackgroundResource(R.drawable.button_pass);
    }

    /**
     * Redraws the two-button selector from the stored flag. true highlights the right-hand button,
     * and false highlights the left-hand one.
     */
    public void updatePassModeButtons() {
        if (settingsStore.getStaticBoolean("NEW_VALUE_2") == true) {
            oneTimeButton.setBackgroundResource(R.drawable.shape_bg_button_round_stroke_left);
            oneTimeText.setTextColor(getResources().getColor(R.color.color_cyan_1));
            alwaysButton.setBackgroundResource(R.drawable.shape_bg_button_round_cyan_right);
            alwaysText.setTextColor(getResources().getColor(R.color.color_white_2));
            oneTimeButton.invalidate();
            alwaysButton.invalidate();
        } else {
            oneTimeButton.setBackgroundResource(R.drawable.shape_bg_button_round_cyan_left);
            oneTimeText.setTextColor(getResources().getColor(R.color.color_white_2));
            alwaysButton.setBackgroundResource(R.drawable.shape_bg_button_round_stroke_right);
            alwaysText.setTextColor(getResources().getColor(R.color.color_cyan_1));
            oneTimeButton.invalidate();
            alwaysButton.invalidate();
        }
    }

    public void onBackPressed() {
        // During a PIN change (mode 1 or 3 with changingPass set), back returns to the settings as
        // cancel does. In mode 0 back does nothing, so the alert lock stays up.
        if ((mode == 3 || mode == 1) && changingPass) {
            changingPass = false;
            mode = 2;
            settingScroll.setVisibility(View.VISIBLE);
            hidePassLayout();
        } else if (mode != 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            com.facebook.ads.AudienceNetworkAds.initialize(this);
            setContentView(R.layout.activity_unplug_alert);

            // Without extras, the static mode keeps the value left by the last instance.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mode = extras.getInt("EXTRA_MODE", 0);
            }

            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

            // The store stays open for the life of the activity. onDestroy closes it.
            settingsStore = new PowerDoctorDbHelper(getApplicationContext());

            // Views must be bound before fonts, status bar tinting and settings, because all three
            // touch the bound fields.
            bindViews();

            applyTypefaces();

            setupStatusBar();

            // Must run before initializeScreen, because showTimeOutScreen parses the timeout from
            // settingValues.
            loadSettings();

            initializeScreen();

        } catch (Exception e) {
            // Any failure during setup closes the screen rather than leaving it partly built.
            e.printStackTrace();
            finish();
        }
    }

    private void startTimeOutCountdown() {
        // One extra second is added so the display starts at the configured value. For 10 s the
        // timer runs 11000 ms, the first tick shows 10 (10900/1000 truncated), and the last ticks
        // show 0. A countdown left by an earlier instance, e.g. before a rotation, is cancelled so
        // that only this one can start the alert.
        if (alertTimer != null) alertTimer.cancel();
        alertTimer = new CountDownTimer((timeOutSeconds + 1) * 1000, 100) {
            @Override
            public void onFinish() {
                // Only the view update is guarded; the broadcast below goes out whether or not
                // these views exist.
                if (timeOutText != null && timeOutImage != null) {
                    timeOutText.setText("00");
                    timeOutText.setVisibility(View.INVISIBLE);
                    timeOutImage.setVisibility(View.VISIBLE);
                    timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
                    AnimationDrawable frameAnimation = (AnimationDrawable) timeOutImage.getBackground();
                    frameAnimation.start();
                    frameAnimation.setColorFilter(getResources().getColor(R.color.color_cyan_1), PorterDuff.Mode.MULTIPLY);
                }

                // Starts the alert through a broadcast with BROADCAST_UNPLUG_ALERT_START set to
                // true. dismissAlert sends the same action with false.
                Intent intent = new Intent();
                intent.setAction("BROADCAST_UNPLUG_ALERT");
                intent.putExtra("BROADCAST_UNPLUG_ALERT_START", true);
                sendBroadcast(intent);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 10900 ms left shows 10, and 999 ms shows 0.
                int sec = (int) (millisUntilFinished / 1000);
                if (timeOutText != null) timeOutText.setText(sec + "");
            }
        };
        alertTimer.start();
    }

    /**
     * Sets the flash value to "ON" only with camera permission. Without it, the value and switch
     * stay off and a request with code 0 is made, whose answer comes back through
     * onRequestPermissionsResult. The caller saves.
     */
    private void enableFlashAlert() {
        if (AppUtils.hasCameraPermission(getApplicationContext())) {
            settingValues[flashAlertIndex] = "ON";
            flashAlertSwitch.setCheckedNoEvent(true);
        } else {
            settingValues[flashAlertIndex] = "OFF";
            flashAlertSwitch.setCheckedNoEvent(false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * The answer to the camera request of enableFlashAlert: a grant turns the flash alert on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives an empty grantResults, which the length test skips. A
        // denial leaves the flash off.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableFlashAlert();
            saveSettings();
        }
    }

    /**
     * Stores the digit at passIndex and fills its indicator. Digits one to three only advance
     * passIndex. The fourth locks input and, after a 300 ms timer, checks the full code according
     * to mode.
     */
    private void inputDigit(int digit) {
        passDigits[passIndex] = digit;

        if (passIndex == 0) {
            passIndicator1.setBackgroundResource(R.drawable.button_pass_input);
        }
        if (passIndex == 1) {
            passIndicator2.setBackgroundResource(R.drawable.button_pass_input);
        }
        if (passIndex == 2) {
            passIndicator3.setBackgroundResource(R.drawable.button_pass_input);
        }

        if (passIndex == 3) {
            inputLocked = true;
            passIndicator4.setBackgroundResource(R.drawable.button_pass_input);

            new CountDownTimer(300, 100) {
                @Override
                public void onFinish() {
                    try {
                        // Modes 0, 2 and 3 compare against the stored value with its prefix, so
                        // entering 1, 2, 3, 4 matches only "pass_1234".
                        if (mode == 0 || mode == 2 || mode == 3) {
                            passCode = "" + passDigits[0] + passDigits[1] + passDigits[2] + passDigits[3];

                            if (settingsStore.getStaticString("COLUMN_UNPLUG_ALERT_PASS").equals("pass_" + passCode)) {
                                // On a match, mode 0 ends the alert, mode 2 opens the settings,
                                // and mode 3 moves on to choosing the new PIN in mode 1 with
                                // changingPass still set.
                                if (mode == 0) {
                                    dismissAlert();
                                } else if (mode == 2) {
                                    settingScroll.setVisibility(View.VISIBLE);
                                    hidePassLayout();
                                    loadSettings();
                                } else if (mode == 3) {
                                    passPromptText.setText(R.string.enter_new_pass);
                                    resetPassInput();
                                    mode = 1;
                                }
                            } else {
                                // On a mismatch the prompt shakes and the pad clears, and the mode
                                // stays the same, so the user simply tries again.
                                passPromptText.startAnimation(shakeAnimation);
                                passIndex = 0;
                                passIndicator1.setBackgroundResource(R.drawable.button_pass);
                                passIndicator2.setBackgroundResource(R.drawable.button_pass);
                                passIndicator3.setBackgroundResource(R.drawable.button_pass);
                                passIndicator4.setBackgroundResource(R.drawable.button_pass);
                            }
                        } else if (mode == 1) {
                            // Mode 1 takes two entries. The first fills passCode, and because
                            // newPassCode is still null the else branch below only asks for
                            // confirmation. The second fills newPassCode, and a match stores it.
                            // After a mismatch passCode is kept, so the next entry is compared
                            // with the same first PIN.
                            if (passCode == null) {
                                passCode = "" + passDigits[0] + passDigits[1] + passDigits[2] + passDigits[3];
                            } else {
                                newPassCode = "" + passDigits[0] + passDigits[1] + passDigits[2] + passDigits[3];
                            }

                            if (newPassCode != null && newPassCode.equals(passCode)) {

                                // Stored with the same "pass_" prefix that the check above
                                // expects.
                                settingsStore.setStaticString("COLUMN_UNPLUG_ALERT_PASS", "pass_" + newPassCode);

                                // First setup also enables the alert and selects one-time mode. A
                                // change keeps both settings as they were and only ends
                                // changingPass.
                                if (!changingPass) {
                                    settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE", true);
                                    settingsStore.setStaticBoolean("NEW_VALUE_2", false);
                                    updatePassModeButtons();
                                } else {
                                    changingPass = false;
                                }

                                settingScroll.setVisibility(View.VISIBLE);
                                hidePassLayout();
                                loadSettings();
                                // The settings now show as after an unlock, so a return from the
                                // background asks for the PIN again.
                                mode = 2;
                            } else {
                                // The shake happens only on a failed confirmation, not after the
                                // first entry, where newPassCode is still null.
                                if (newPassCode != null) passPromptText.startAnimation(shakeAnimation);
                                passPromptText.setText(R.string.confirm_pass);
                                passIndex = 0;
                                passIndicator1.setBackgroundResource(R.drawable.button_pass);
                                passIndicator2.setBackgroundResource(R.drawable.button_pass);
                                passIndicator3.setBackgroundResource(R.drawable.button_pass);
                                passIndicator4.setBackgroundResource(R.drawable.button_pass);
                            }
                        }
                        // Releases the click lock taken at the fourth digit so the pad responds
                        // again.
                        inputLocked = false;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTick(long a) {

                }
            }.start();

        } else {
            ++passIndex;
        }
    }

    /**
     * Looks up every view and wires all listeners to the shared click handler. It must run before
     * applyTypefaces, which uses oneTimeText and alwaysText, and before loadSettings, which sets
     * the switches and seek bars.
     */
    private void bindViews() {
        passInputLayout = (RelativeLayout) findViewById(R.id.layout_pass_input);
        fingerprintLayout = (RelativeLayout) findViewById(R.id.view_fingerprint);
        fingerprintImage = (ImageView) findViewById(R.id.img_fingerprint);
        backButton = (FrameLayout) findViewById(R.id.icon_back);
        passLayout = (RelativeLayout) findViewById(R.id.layout_pass);
        settingScroll = (ScrollView) findViewById(R.id.layout_unplug_setting);
        digit0Button = (FrameLayout) findViewById(R.id.btn_0);
        digit1Button = (FrameLayout) findViewById(R.id.btn_1);
        digit2Button = (FrameLayout) findViewById(R.id.btn_2);
        digit3Button = (FrameLayout) findViewById(R.id.btn_3);
        digit4Button = (FrameLayout) findViewById(R.id.btn_4);
        digit5Button = (FrameLayout) findViewById(R.id.btn_5);
        digit6Button = (FrameLayout) findViewById(R.id.btn_6);
        digit7Button = (FrameLayout) findViewById(R.id.btn_7);
        digit8Button = (FrameLayout) findViewById(R.id.btn_8);
        digit9Button = (FrameLayout) findViewById(R.id.btn_9);
        deleteButton = (FrameLayout) findViewById(R.id.btn_del);
        fingerprintButton = (FrameLayout) findViewById(R.id.btn_fingerprint);
        dialpadButton = (FrameLayout) findViewById(R.id.btn_dialpad);
        passIndicator1 = findViewById(R.id.view_input_pass_1);
        passIndicator2 = findViewById(R.id.view_input_pass_2);
        passIndicator3 = findViewById(R.id.view_input_pass_3);
        passIndicator4 = findViewById(R.id.view_input_pass_4);
        timeOutText = (TextView) findViewById(R.id.tv_time_out);
        passPromptText = (TextView) findViewById(R.id.tv_input_pass);
        timeOutLayout = (FrameLayout) findViewById(R.id.layout_time_out);
        cancelRetryLayout = (LinearLayout) findViewById(R.id.layout_button_cancel_retry);
        cancelButton = (FrameLayout) findViewById(R.id.btn_cancel);
        tryAgainButton = (FrameLayout) findViewById(R.id.btn_try_again);
        vibrateLayout = (RelativeLayout) findViewById(R.id.ll_vibrate);
        flashAlertLayout = (RelativeLayout) findViewById(R.id.btn_flash_alert);
        fingerprintUnlockLayout = (RelativeLayout) findViewById(R.id.btn_fingerprint_unlock);

        vibrateIcon = (ImageView) findViewById(R.id.img_vibrate);
        volumeIcon = (ImageView) findViewById(R.id.img_volume);
        flashAlertSwitch = (SwitchButton) findViewById(R.id.switch_flash_alert);
        unplugNotifyButton = (RelativeLayout) findViewById(R.id.btn_unplug_notify_on_off);
        changePassButton = (RelativeLayout) findViewById(R.id.ll_change_pass);
        unplugNotifySwitch = (SwitchButton) findViewById(R.id.switch_unplug_notify_on_off);
        timeOutSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_time_out);
        volumeSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_volume);
        blinkSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_blink_speed);
        timeOutImage = (ImageView) findViewById(R.id.img_time_out);
        timeOutContentText = (TextView) findViewById(R.id.tv_time_out_content);

        // The three seek bars share one pattern: live updates to settingValues and a save on a.
        timeOutSeekBar.setOnProgressChangeListener(timeOutListener);
        volumeSeekBar.setOnProgressChangeListener(volumeListener);
        blinkSeekBar.setOnProgressChangeListener(blinkListener);

        backButton.setOnClickListener(clickListener);
        digit0Button.setOnClickListener(clickListener);
        digit1Button.setOnClickListener(clickListener);
        digit2Button.setOnClickListener(clickListener);
        digit3Button.setOnClickListener(clickListener);
        digit4Button.setOnClickListener(clickListener);
        digit5Button.setOnClickListener(clickListener);
        digit6Button.setOnClickListener(clickListener);
        digit7Button.setOnClickListener(clickListener);
        digit8Button.setOnClickListener(clickListener);
        digit9Button.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        fingerprintUnlockLayout.setOnClickListener(clickListener);
        fingerprintUnlockSwitch = (SwitchButton) findViewById(R.id.switch_fingerprint_unlock);
        fingerprintButton.setOnClickListener(clickListener);
        dialpadButton.setOnClickListener(clickListener);
        vibrateLayout.setOnClickListener(clickListener);
        flashAlertLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        tryAgainButton.setOnClickListener(clickListener);
        unplugNotifyButton.setOnClickListener(clickListener);
        changePassButton.setOnClickListener(clickListener);

        // Persists the fingerprint unlock choice and mirrors it in the field that
        // updateFingerprintVisibility reads.
        fingerprintUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setStaticBoolean("NEW_VALUE_12", isChecked);
                fingerprintUnlockEnabledFlag = isChecked;
            }
        });

        // Persists the enable flag and redraws the label. The setCheckedNoEvent calls only restate
        // the state the switch already has, without firing this listener again.
        unplugNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE", isChecked);
                if (isChecked) {
                    unplugNotifySwitch.setCheckedNoEvent(true);
                    ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_enable);
                    ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
                } else {
                    unplugNotifySwitch.setCheckedNoEvent(false);
                    ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_disable);
                    ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                }
            }
        });

        // Follows the same rules as the flash row click: turning it on may fall back to off while
        // camera permission is requested.
        flashAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    enableFlashAlert();
                } else {
                    settingValues[flashAlertIndex] = "OFF";
                    flashAlertSwitch.setCheckedNoEvent(false);
                }

                saveSettings();
            }
        });

        oneTimeButton = (FrameLayout) findViewById(R.id.btn_alerts_one_time);
        alwaysButton = (FrameLayout) findViewById(R.id.btn_alerts_always);
        oneTimeText = (TextView) findViewById(R.id.tv_one_time);
        alwaysText = (TextView) findViewById(R.id.tv_always);
        oneTimeButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);
    }

    private void applyTypefaces() {
        // Labels get one font and titles another. Every looked-up view must exist in the layout,
        // or the cast call fails.
        TextFontApplier textFontApplier = new TextFontApplier(getApplicationContext());

        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_0));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_1));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_2));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_3));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_4));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_5));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_6));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_7));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_8));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_9));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_time_out));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_alerts));
        textFontApplier.applyTitleFont(oneTimeText);
        textFontApplier.applyTitleFont(alwaysText);
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_input_pass));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_try_again));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_cancel));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.title_name));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_unplug_notify_on_off));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_change_pass));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_time_out_title));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_time_out_content));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_sounf_settings));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_flash_setting));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_vibrate));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_flash_alert));
        textFontApplier.applyLabelFont((TextView) findViewById(R.id.tv_blink_speed));

    }

    /**
     * Uses three paths. API 23 and above gets a white status bar with dark icons, Lollipop and
     * Lollipop MR1 get black, and older versions get a black backing view through
     * applyStatusBarBackground. It also tints the back and delete icons. onResume calls it again.
     */
    private void setupStatusBar() {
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
            applyStatusBarBackground(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_orange_1));
        ((ImageView) findViewById(R.id.img_del)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    private void initializeScreen() {
        // The fingerprint path needs API 23 or above, a secure lock screen and at least one
        // enrolled finger. Any exception, SecurityException included, turns it off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                fingerprintAvailableFlag = true;

                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

                if (!keyguardManager.isKeyguardSecure()) {
                    fingerprintAvailableFlag = false;
                }

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintAvailableFlag = false;
                }

                // Only then are the fingerprint row and divider shown and the helper created.
                // Otherwise fingerprintReader stays null, which every caller checks.
                if (fingerprintAvailableFlag) {
                    fingerprintUnlockLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_fingerprint_unlock).setVisibility(View.VISIBLE);
                    fingerprintReader = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
                }
            } catch (SecurityException e) {
                fingerprintAvailableFlag = false;
                e.printStackTrace();
            } catch (Exception e) {
                fingerprintAvailableFlag = false;
                e.printStackTrace();
            }
        }

        // The selector and pad are reset for every mode before the mode-specific setup below.
        updatePassModeButtons();
        resetPassInput();

        // Modes 0 and 4 open the alert lock. Mode 1 starts new-PIN entry with cancel and retry
        // buttons. Mode 2 shows the PIN prompt, or the fingerprint panel if enabled, before the
        // settings.
        if (mode == 0 || mode == 4) {
            showTimeOutScreen();
        } else if (mode == 1) {
            timeOutLayout.setVisibility(View.GONE);
            cancelRetryLayout.setVisibility(View.VISIBLE);
            passPromptText.setText(R.string.enter_new_pass);
        } else if (mode == 2) {
            updateFingerprintVisibility();
            timeOutLayout.setVisibility(View.GONE);
            passPromptText.setText(R.string.enter_pass);
        } else if (mode == 5) {
            if (settingsStore.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
                mode = 2;
                timeOutLayout.setVisibility(View.GONE);
                passPromptText.setText(R.string.enter_pass);
            } else {
                mode = 1;
                timeOutLayout.setVisibility(View.GONE);
                cancelRetryLayout.setVisibility(View.VISIBLE);
                passPromptText.setText(R.string.enter_new_pass);
            }
        }

        // Setting a first PIN turns fingerprint unlock off in the store, so the lines after show
        // the switch off.
        if (mode == 1) {
            settingsStore.setStaticBoolean("NEW_VALUE_12", false);
        }

        // Syncs the switch and field from the store without firing the switch listener.
        if (settingsStore.getStaticBoolean("NEW_VALUE_12")) {
            fingerprintUnlockEnabledFlag = true;
            fingerprintUnlockSwitch.setCheckedNoEvent(true);
        } else {
            fingerprintUnlockEnabledFlag = false;
            fingerprintUnlockSwitch.setCheckedNoEvent(false);
        }
    }

    /**
     * Switches from the fingerprint panel to the PIN pad. It stops sensor listening, hides the
     * fingerprint button when the sensor can't be used, clears entry, then fades one layout out
     * and grows the other in. Each animation listener clears its animation when it ends.
     */
    private void showPassInput() {
        if (fingerprintAvailableFlag && fingerprintReader != null) {
            fingerprintReader.stopListening();
        }

        if (!fingerprintAvailableFlag || fingerprintLockedOut) {
            fingerprintButton.setVisibility(View.INVISIBLE);
        } else {
            fingerprintButton.setVisibility(View.VISIBLE);
        }

        resetPassInput();

        fingerprintLayout.setVisibility(View.GONE);
        Animation aniFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fingerprintLayout.setAnimation(aniFadeOut);
        aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation aniSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        passInputLayout.setVisibility(View.VISIBLE);
        passInputLayout.setAnimation(aniSlideUp);
        aniSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passInputLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Does the reverse switch to the fingerprint panel. The sensor starts listening only in modes
     * 0 and 2 and while not locked out, so in other modes the panel shows without listening.
     */
    private void showFingerprintInput() {
        if (fingerprintAvailableFlag && (mode == 0 || mode == 2)) {
            if (fingerprintReader != null && !fingerprintLockedOut) {
                fingerprintReader.startListening();
            }
        }

        passInputLayout.setVisibility(View.GONE);
        Animation aniFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        passInputLayout.setAnimation(aniFadeOut);
        aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passInputLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation aniSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        fingerprintLayout.setVisibility(View.VISIBLE);
        fingerprintLayout.setAnimation(aniSlideUp);
        aniSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows the fingerprint panel in place of the pad only when fingerprint unlock is enabled,
     * available and not locked out. The button update runs only when it is enabled; otherwise the
     * button keeps its current visibility.
     */
    private void updateFingerprintVisibility() {

        if (fingerprintUnlockEnabledFlag && fingerprintAvailableFlag && !fingerprintLockedOut) {
            passInputLayout.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint);
        }

        if (fingerprintUnlockEnabledFlag) {
            if (!fingerprintAvailableFlag || fingerprintLockedOut) {
                fingerprintButton.setVisibility(View.INVISIBLE);
            } else {
                fingerprintButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Turns the screen into the alert lock and ends with mode set to 0, whether it came from 0 or
     * 4. As a result, a later PIN or fingerprint match always dismisses the alert.
     */
    private void showTimeOutScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_white));

        updateFingerprintVisibility();


        findViewById(R.id.view_action_bar).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        // Marks the lock screen as shown. onDestroy clears this flag.
        settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING", true);
        passLayout.setVisibility(View.VISIBLE);
        settingScroll.setVisibility(View.GONE);
        resetPassInput();
        passPromptText.setText(R.string.enter_pass);
        timeOutLayout.setVisibility(View.VISIBLE);

        // The timeout comes from the loaded settings, so loadSettings must have run before this
        // point.
        timeOutSeconds = Integer.parseInt(settingValues[timeOutIndex]);
        timeOutText.setText(timeOutSeconds + "");

        // The countdown runs only for a fresh alert: mode 0 with COLUMN_UNPLUG_ALERT_RUNNING
        // false. Otherwise, including mode 4, the running-alert animation shows at once and no
        // start broadcast is sent from here.
        if (mode == 0 && !settingsStore.getStaticBoolean("COLUMN_UNPLUG_ALERT_RUNNING")) {
            timeOutText.setVisibility(View.VISIBLE);
            timeOutImage.setVisibility(View.INVISIBLE);
            startTimeOutCountdown();
        } else {
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutImage.setVisibility(View.VISIBLE);
            timeOutImage.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable frameAnimation = (AnimationDrawable) timeOutImage.getBackground();
            frameAnimation.start();
            frameAnimation.setColorFilter(getResources().getColor(R.color.color_cyan_1), PorterDuff.Mode.MULTIPLY);
        }

        mode = 0;
    }

    private void hidePassLayout() {
        passLayout.setVisibility(View.GONE);
    }

    /**
     * Refreshes every settings view from the store and replaces settingValues, discarding any
     * change not yet saved.
     */
    private void loadSettings() {
        if (settingsStore.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
            unplugNotifySwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_enable);
            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.colorThumbTrue));
        } else {
            unplugNotifySwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setText(R.string.pc_disable);
            ((TextView) findViewById(R.id.tv_unplug_notify_on_off)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        }

        settingValues = null;
        // The stored string holds five "_"-separated fields in settingValues order. For example,
        // "5_3_ON_OFF_2" gives a timeout of 5 shown as "05s", volume 3, vibrate on, flash off and
        // blink 2.
        settingValues = settingsStore.getStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE").split("_");
        if (Integer.parseInt(settingValues[timeOutIndex]) < 10) {
            timeOutContentText.setText("0" + settingValues[timeOutIndex] + "s");
        } else {
            timeOutContentText.setText(settingValues[timeOutIndex] + "s");
        }

        timeOutSeekBar.setProgress(Integer.parseInt(settingValues[timeOutIndex]));
        volumeSeekBar.setProgress(Integer.parseInt(settingValues[volumeIndex]));
        blinkSeekBar.setProgress(Integer.parseInt(settingValues[blinkIndex]));

        // The same icon rule as volumeListener: 0 shows the dimmed silent icon.
        if (Integer.parseInt(settingValues[volumeIndex]) == 0) {
            volumeIcon.setImageResource(R.drawable.ic_silent);
            volumeIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
            volumeIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        }

        if (settingValues[vibrateIndex].equals("ON")) {
            vibrateIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        } else {
            vibrateIcon.setColorFilter(getResources().getColor(R.color.color_button_setting_icon_dim));
        }

        // The flash switch shows ON only if camera permission is still granted. Shown off, the
        // loaded value says OFF too, so the first tap goes through enableFlashAlert.
        if (settingValues[flashAlertIndex].equals("ON") && AppUtils.hasCameraPermission(getApplicationContext())) {
            flashAlertSwitch.setCheckedNoEvent(true);
        } else {
            settingValues[flashAlertIndex] = "OFF";
            flashAlertSwitch.setCheckedNoEvent(false);
        }
    }

    /**
     * Joins the five values in index order with "_", the format loadSettings splits. Every change
     * rewrites the whole string.
     */
    private void saveSettings() {
        settingsStore.setStaticString("COLUMN_UNPLUG_ALERT_SETTING_VALUE", settingValues[timeOutIndex] + "_"
                + settingValues[volumeIndex] + "_"
                + settingValues[vibrateIndex] + "_"
                + settingValues[flashAlertIndex] + "_"
                + settingValues[blinkIndex]);
    }

    /**
     * Cancels any pending countdown so it can't broadcast a start after dismissal, then broadcasts
     * the stop. In one-time mode it also clears COLUMN_UNPLUG_ALERT_ENABLE before finishing.
     */
    private void dismissAlert() {
        if (alertTimer != null) alertTimer.cancel();
        Intent intent = new Intent();
        intent.setAction("BROADCAST_UNPLUG_ALERT");
        intent.putExtra("BROADCAST_UNPLUG_ALERT_START", false);
        sendBroadcast(intent);

        if (settingsStore.getStaticBoolean("NEW_VALUE_2") == false) {
            settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE", false);
        }

        finish();

    }

    @Override
    public void onDestroy() {
        if (settingsStore != null) {
            settingsStore.setStaticBoolean("COLUMN_UNPLUG_ALERT_ACTIVITY_RUNNING", false);
            settingsStore.close();
            settingsStore = null;
        }

        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // While mode is 0, a new intent neither restarts the countdown nor replaces the lock
        // screen. Only the alert modes (0 and 4) replace the current screen with the alert lock.
        if (extras != null && mode != 0 && (extras.getInt("EXTRA_MODE", 0) == 0 || extras.getInt("EXTRA_MODE", 0) == 4)) {
            // Leaving a settings or PIN flow for the alert drops any PIN change in progress and
            // hides cancel and retry, which the alert screen does not offer.
            mode = extras.getInt("EXTRA_MODE", 0);
            changingPass = false;
            cancelRetryLayout.setVisibility(View.INVISIBLE);
            showTimeOutScreen();
        }
    }

    /**
     * Stops the sensor whenever the activity leaves the foreground. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (fingerprintAvailableFlag && fingerprintReader != null) {
            fingerprintReader.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setupStatusBar();

        // Restarts listening only in modes 0 and 2, where a fingerprint match has an effect, and
        // only while not locked out.
        if (fingerprintAvailableFlag && (mode == 0 || mode == 2)) {
            if (fingerprintReader != null && !fingerprintLockedOut) {
                fingerprintReader.startListening();
            }
        }

        if (mode == 0 || mode == 2) {
            updateFingerprintVisibility();
        }
    }

    /**
     * A return from the background locks the screen again. Outside modes 0 and 1 the screen goes
     * back to the PIN prompt in mode 2, dropping any PIN change in progress. Mode 0 keeps the
     * alert lock and mode 1 keeps the new-PIN entry.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (stoppedInBackground) {
            stoppedInBackground = false;
            if (mode == 1 || mode == 0) {
                // keep in same screen
            } else {
                mode = 2;
                updateFingerprintVisibility();
                changingPass = false;
                resetPassInput();
                cancelRetryLayout.setVisibility(View.INVISIBLE);
                passPromptText.setText(R.string.enter_pass);
                settingScroll.setVisibility(View.GONE);
                passLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set on every stop, so the next onStart of this instance treats it as a return from the
        // background.
        stoppedInBackground = true;
    }
}
