/*
 * Shows a form for creating or editing a saved battery mode: a name, six on/off toggles (Wi-Fi,
 * mobile data, Bluetooth, sync, haptic feedback, sound), a brightness value and a screen timeout.
 * onCreate binds the views, styles them, and fills the form from an EDIT_MODE extra when one is
 * passed. The shared click listener flips the toggles, opens the brightness and timeout pickers,
 * and on done builds a SaveMode from the widgets and writes it through PowerDoctorDbHelper. Each
 * exit path stores an Intent result whose RESULT_MODE code (0 back, 1 edited, 2 added, 3 delete)
 * tells the caller what happened, then leaves through onBackPressed.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

/**
 * Keeps the form state in its widgets. The done handler reads the stored values back out of the
 * switches and the two value TextViews, so those views are the single record of the user's choices
 * until they are saved.
 */
public class ActivityAddSaveMode extends AppCompatActivity {

    /**
     * Created in onCreate and closed and set to null in onDestroy, so it can only be used while
     * the activity is alive.
     */
    private PowerDoctorDbHelper modeStore;

    private FrameLayout backLayout;
    private FrameLayout doneLayout;
    private FrameLayout deleteLayout;

    private RelativeLayout wifiLayout;
    private RelativeLayout mobileDataLayout;
    private RelativeLayout bluetoothLayout;
    private RelativeLayout syncLayout;
    private RelativeLayout brightnessLayout;
    private RelativeLayout screenTimeoutLayout;
    private RelativeLayout hapticLayout;
    private RelativeLayout soundLayout;

    private SwitchButton wifiSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton mobileDataSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton feedbackSwitch;
    private SwitchButton soundSwitch;

    private TextView brightnessText;
    private TextView timeoutText;
    private EditText titleNameInput;

    /**
     * Built fresh for each activity. When editing, the row id is taken from editMode and passed
     * separately to upsertSaveMode, so this object never gets the id of the mode being edited.
     */
    private SaveMode currentMode = new SaveMode();

    /**
     * Index of the edited mode in the caller's list. It is read from the extras and returned
     * unchanged with the edit and delete results, so the caller can find the entry. It stays 0
     * when adding.
     */
    private int editPosition;
    /**
     * Current brightness picker index. setBrightnessValue maps "1000" to 1 and "10%" to "100%" to
     * 2 through 7, so the default 5 matches "50%".
     */
    private int brightnessLevel = 5;
    /**
     * Current timeout picker index. setTimeoutValue maps "15s" to "30m" to 1 through 7, so the
     * default 1 matches "15s".
     */
    private int timeoutLevel = 1;
    /**
     * Set only when the launching Intent has extras. It chooses between update (result 1) and
     * insert (result 2) in the done handler.
     */
    private boolean isEditing = false;
    /**
     * The mode passed in for editing. It stays null when adding, so it may only be read when
     * isEditing is true.
     */
    private SaveMode editMode;


    /**
     * One listener serves every clickable row and button and dispatches on the view id. A
     * DialogManager is built on each click, even for clicks that never open a dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent;
            DialogManager dialogManager = new DialogManager(ActivityAddSaveMode.this);
            switch (view.getId()) {
                // Result 0 tells the caller nothing changed. setResult has to run before
                // onBackPressed finishes the activity, or the caller would not receive it.
                case R.id.btn_back:
                    intent = new Intent();
                    intent.putExtra("RESULT_MODE", 0);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;
                case R.id.btn_done:
                    // An empty name blocks saving: a short snackbar asks for a name and the
                    // activity stays open. Whitespace-only names are not empty, so they pass this
                    // check.
                    if (titleNameInput.getText().toString().isEmpty()) {
                        SnackbarManager.show(Snackbar.with(ActivityAddSaveMode.this)
                                .text(R.string.du_fill_in_mode_name)
                                .actionLabel(R.string.bd_close)
                                .textTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/RobotoCondensed-Bold.ttf"))
                                .actionColor(Color.parseColor("#FF8A80"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
                    } else {

                        // Each switch is stored as the string "1" when on and "0" when off.
                        // onCreate reads these strings back in the same way when editing.
                        if (wifiSwitch.isChecked()) {
                            currentMode.setWifi("1");
                        } else {
                            currentMode.setWifi("0");
                        }
                        if (bluetoothSwitch.isChecked()) {
                            currentMode.setBluetooth("1");
                        } else {
                            currentMode.setBluetooth("0");
                        }
                        if (mobileDataSwitch.isChecked()) {
                            currentMode.setMobileData("1");
                        } else {
                            currentMode.setMobileData("0");
                        }
                        if (syncSwitch.isChecked()) {
                            currentMode.setSync("1");
                        } else {
                            currentMode.setSync("0");
                        }
                        if (feedbackSwitch.isChecked()) {
                            currentMode.setHapticFeedback("1");
                        } else {
                            currentMode.setHapticFeedback("0");
                        }
                        if (soundSwitch.isChecked()) {
                            currentMode.setSound("1");
                        } else {
                            currentMode.setSound("0");
                        }
                        // The on-screen "auto" label is stored as "1000". Any other brightness
                        // text, such as "80%", is stored exactly as shown.
                        if (brightnessText.getText().equals(getString(R.string.du_auto))) {
                            currentMode.setBrightness("1000");
                        } else {
                            currentMode.setBrightness(brightnessText.getText().toString());
                        }
                        // These are separate ifs, not an else-if chain. The timeout code is set
                        // only if the label matches one of the seven strings; with no match,
                        // currentMode keeps whatever timeout it already had.
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_15s))) {
                            currentMode.setScreenTimeout("15s");
                        }
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_30s))) {
                            currentMode.setScreenTimeout("30s");
                        }
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_1m))) {
                            currentMode.setScreenTimeout("1m");
                        }
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_2m))) {
                            currentMode.setScreenTimeout("2m");
                        }
                        if (timeoutText.getText().equals(getString(R.string.bd_timeout_5m))) {
                            currentMode.setScreenTimeout("5m");
                        }
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_10m))) {
                            currentMode.setScreenTimeout("10m");
                        }
                        if (timeoutText.getText().equals(getString(R.string.du_timeout_30m))) {
                            currentMode.setScreenTimeout("30m");
                        }
                        // Every field is written before the name, but upsertSaveMode is called
                        // only after all of them are set, so the saved row is complete.
                        currentMode.setName(titleNameInput.getText().toString());
                        intent = new Intent();
                        // Editing updates the row with editMode's id and returns code 1 with the
                        // list position. Adding inserts (false, 0) and returns code 2 with no
                        // position, so the caller has to reload its list to see the new mode.
                        if (isEditing) {
                            modeStore.upsertSaveMode(currentMode, true, editMode.getId());
                            intent.putExtra("RESULT_MODE", 1);
                            intent.putExtra("RESULT_MODE_POSITION", editPosition);
                        } else {
                            modeStore.upsertSaveMode(currentMode, false, 0);
                            intent.putExtra("RESULT_MODE", 2);
                        }
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }

                    break;
                // Code 3 with the position asks the caller to delete the mode. This handler does
                // not touch the database itself. The button is only made visible in edit mode, so
                // editPosition is the one from the extras.
                case R.id.btn_delete:
                    intent = new Intent();
                    intent.putExtra("RESULT_MODE", 3);
                    intent.putExtra("RESULT_MODE_POSITION", editPosition);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;
                // Tapping a whole row flips its switch. setCheckedNoEvent changes the state
                // without firing the switch's change listener.
                case R.id.fl_wifi:
                    wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                    break;
                case R.id.fl_mobile_data:
                    mobileDataSwitch.setCheckedNoEvent(!mobileDataSwitch.isChecked());
                    break;
                case R.id.fl_bluetooth:
                    bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                    break;
                case R.id.fl_sync:
                    syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                    break;
                // The picker is given the current index, so it opens on the selected value. That
                // index only tracks the stored value after setBrightnessValue or setTimeoutValue
                // has updated it.
                case R.id.fl_brightness:
                    dialogManager.showBrightnessPicker(brightnessLevel);
                    break;
                case R.id.fl_screen_time_out:
                    dialogManager.showTimeoutPicker(timeoutLevel);
                    break;
                case R.id.fl_haptic:
                    feedbackSwitch.setCheckedNoEvent(!feedbackSwitch.isChecked());
                    break;
                case R.id.fl_sound:
                    soundSwitch.setCheckedNoEvent(!soundSwitch.isChecked());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before applyFonts and the extras handling in onCreate, since both use the fields it
     * fills. Every clickable row and button shares clickListener.
     */
    private void bindViews() {
        backLayout = (FrameLayout) findViewById(R.id.btn_back);
        doneLayout = (FrameLayout) findViewById(R.id.btn_done);
        deleteLayout = (FrameLayout) findViewById(R.id.btn_delete);

        wifiLayout = (RelativeLayout) findViewById(R.id.fl_wifi);
        mobileDataLayout = (RelativeLayout) findViewById(R.id.fl_mobile_data);
        bluetoothLayout = (RelativeLayout) findViewById(R.id.fl_bluetooth);
        syncLayout = (RelativeLayout) findViewById(R.id.fl_sync);
        brightnessLayout = (RelativeLayout) findViewById(R.id.fl_brightness);
        screenTimeoutLayout = (RelativeLayout) findViewById(R.id.fl_screen_time_out);
        hapticLayout = (RelativeLayout) findViewById(R.id.fl_haptic);
        soundLayout = (RelativeLayout) findViewById(R.id.fl_sound);

        backLayout.setOnClickListener(clickListener);
        doneLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);

        wifiLayout.setOnClickListener(clickListener);
        mobileDataLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        syncLayout.setOnClickListener(clickListener);

        brightnessLayout.setOnClickListener(clickListener);
        screenTimeoutLayout.setOnClickListener(clickListener);
        hapticLayout.setOnClickListener(clickListener);
        soundLayout.setOnClickListener(clickListener);

        wifiSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_wifi);
        bluetoothSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_bluetooth);
        mobileDataSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_data);
        syncSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_sync);
        feedbackSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_feedback);
        soundSwitch = (SwitchButton) this.findViewById(R.id.switch_enable_sound);
        // Defaults for a new mode: Wi-Fi and sound on, the other four off. In edit mode onCreate
        // overwrites all six from the stored mode.
        wifiSwitch.setCheckedNoEvent(true);
        soundSwitch.setCheckedNoEvent(true);

        titleNameInput = (EditText) this.findViewById(R.id.title_name);

        brightnessText = (TextView) this.findViewById(R.id.mode_brightness);
        timeoutText = (TextView) this.findViewById(R.id.mode_screen_timeout);
    }

    /**
     * Title-style font goes to headers and the two value labels, and the regular font to the row
     * labels and the name field. Both come from TextFontApplier.
     */
    private void applyFonts() {
        TextFontApplier applier = new TextFontApplier(getApplicationContext());
        applier.applyTitleFont((TextView) findViewById(R.id.tv_title));
        applier.applyTitleFont((TextView) findViewById(R.id.tv_add_mode));
        applier.applyTitleFont((TextView) findViewById(R.id.tv_connect));
        applier.applyTitleFont((TextView) findViewById(R.id.tv_device));
        applier.applyTitleFont(brightnessText);
        applier.applyTitleFont(timeoutText);
        applier.applyFont((TextView) findViewById(R.id.title_name));
        applier.applyFont((TextView) findViewById(R.id.tv_wifi));
        applier.applyFont((TextView) findViewById(R.id.tv_data));
        applier.applyFont((TextView) findViewById(R.id.tv_bluetooth));
        applier.applyFont((TextView) findViewById(R.id.tv_sync));
        applier.applyFont((TextView) findViewById(R.id.tv_brightness));
        applier.applyFont((TextView) findViewById(R.id.tv_screen_timeout));
        applier.applyFont((TextView) findViewById(R.id.tv_feedback));
        applier.applyFont((TextView) findViewById(R.id.tv_sound));
    }

    /**
     * Besides tinting icons, this sets the status bar look by API level. From Marshmallow on: a
     * white bar with dark icons. On Lollipop: a black bar. Below Lollipop: tintStatusBar paints a
     * layout view black.
     */
    private void applyIconTints() {
        // Setting a status bar colour only has an effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // set on the window, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches the status bar icons to dark, so they stay
            // readable on the white bar set next.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.WHITE);
            } else
                window.setStatusBarColor(Color.BLACK);
        } else
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        // The back, delete and done icons get the color_cyan_1 tint, and the eight row icons get
        // color_icon.
        ImageView imgback = (ImageView) findViewById(R.id.icon_back);
        imgback.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        ImageView imgdelete = (ImageView) findViewById(R.id.icon_delete);
        imgdelete.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        ImageView imgdone = (ImageView) findViewById(R.id.icon_done);
        imgdone.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        ImageView imgwifi = (ImageView) findViewById(R.id.img_wifi);
        imgwifi.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgmobile = (ImageView) findViewById(R.id.img_mobile_data);
        imgmobile.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgbluetooth = (ImageView) findViewById(R.id.img_bluetooth);
        imgbluetooth.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgsync = (ImageView) findViewById(R.id.img_sync);
        imgsync.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgbright = (ImageView) findViewById(R.id.img_brightness);
        imgbright.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgscreenout = (ImageView) findViewById(R.id.img_screen_time_out);
        imgscreenout.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imghaptic = (ImageView) findViewById(R.id.img_haptic);
        imghaptic.setColorFilter(getResources().getColor(R.color.color_icon));
        ImageView imgsound = (ImageView) findViewById(R.id.img_sound);
        imgsound.setColorFilter(getResources().getColor(R.color.color_icon));
    }

    /**
     * On KitKat the window is made translucent behind the status bar, and the given view is sized
     * and coloured to sit behind it. Below KitKat the method does nothing.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The height comes from the system dimension. It is 0 when that resource is not found.
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }


    /**
     * Turns a stored brightness string into the picker index and the label. For example, "30%"
     * gives level 4 and label "30%", and "1000" gives level 1 and the auto label. For any other
     * string, such as "40%", the level stays unchanged but the label still shows the string.
     */
    public void setBrightnessValue(String param) {
        // "1000" is the stored form of the auto label, matching what the done handler writes.
        if (param.equals("1000")) {
            brightnessLevel = 1;
            brightnessText.setText(R.string.du_auto);
        } else {
            // Separate ifs: at most one matches, because the compared strings are all different.
            if (param.equals("10%")) {
                brightnessLevel = 2;
            }
            if (param.equals("20%")) {
                brightnessLevel = 3;
            }
            if (param.equals("30%")) {
                brightnessLevel = 4;
            }
            if (param.equals("50%")) {
                brightnessLevel = 5;
            }
            if (param.equals("80%")) {
                brightnessLevel = 6;
            }
            if (param.equals("100%")) {
                brightnessLevel = 7;
            }
            // The label is the raw percentage string, which is why the done handler can store the
            // label text back as the value.
            this.brightnessText.setText(param);
        }
    }

    /**
     * Turns a stored timeout code into the picker index and the localized label. For example, "2m"
     * gives level 4. An unknown code leaves both the level and the label unchanged.
     */
    public void setTimeoutValue(String param) {
        if (param.equals("15s")) {
            timeoutLevel = 1;
            timeoutText.setText(R.string.du_timeout_15s);
        } else {
            if (param.equals("30s")) {
                timeoutLevel = 2;
                timeoutText.setText(R.string.du_timeout_30s);
            } else {
                if (param.equals("1m")) {
                    timeoutLevel = 3;
                    timeoutText.setText(R.string.du_timeout_1m);
                } else {
                    if (param.equals("2m")) {
                        timeoutLevel = 4;
                        timeoutText.setText(R.string.du_timeout_2m);
                    } else {
                        if (param.equals("5m")) {
                            timeoutLevel = 5;
                            timeoutText.setText(R.string.bd_timeout_5m);
                        } else {
                            if (param.equals("10m")) {
                                timeoutLevel = 6;
                                timeoutText.setText(R.string.du_timeout_10m);
                            } else {
                                // "30m" is the last case. Anything else falls through every branch
                                // and changes nothing.
                                if (param.equals("30m")) {
                                    timeoutLevel = 7;
                                    timeoutText.setText(R.string.du_timeout_30m);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the resource does not exist, and then the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        // The check guards the lookup, because getDimensionPixelSize would throw on resource id 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Every exit from this screen comes through here, including the back, done and delete buttons.
     * The custom transition is applied after super.onBackPressed has started finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left,
                R.anim.anim_fade_out);
    }

    /**
     * The order matters: the layout is inflated, then the database helper is created, then views
     * are bound, then styled, and only then filled from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_mode_save);

        modeStore = new PowerDoctorDbHelper(this);

        bindViews();
        applyFonts();
        // Also sets up the status bar, so it must run after setContentView, once the status bar
        // background view exists.
        applyIconTints();

        // Any extras at all switch the form to edit mode. The caller therefore has to pass
        // EDIT_MODE along with them, since its fields are read without null checks.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isEditing = true;
            deleteLayout.setVisibility(View.VISIBLE);
            editPosition = extras.getInt("EDIT_MODE_POSITION");
            editMode = (SaveMode) extras.getSerializable("EDIT_MODE");
            // Each switch is set from its "1"/"0" string, replacing the defaults from bindViews.
            // Any value other than "1" counts as off.
            titleNameInput.setText(editMode.getName().toString());
            if (editMode.getWifi().equals("1")) {
                wifiSwitch.setCheckedNoEvent(true);
            } else {
                wifiSwitch.setCheckedNoEvent(false);
            }
            if (editMode.getBluetooth().equals("1")) {
                bluetoothSwitch.setCheckedNoEvent(true);
            } else {
                bluetoothSwitch.setCheckedNoEvent(false);
            }
            if (editMode.getMobileData().equals("1")) {
                mobileDataSwitch.setCheckedNoEvent(true);
            } else {
                mobileDataSwitch.setCheckedNoEvent(false);
            }
            if (editMode.getSync().equals("1")) {
                syncSwitch.setCheckedNoEvent(true);
            } else {
                syncSwitch.setCheckedNoEvent(false);
            }
            if (editMode.getHapticFeedback().equals("1")) {
                feedbackSwitch.setCheckedNoEvent(true);
            } else {
                feedbackSwitch.setCheckedNoEvent(false);
            }
            if (editMode.getSound().equals("1")) {
                soundSwitch.setCheckedNoEvent(true);
            } else {
                soundSwitch.setCheckedNoEvent(false);
            }
            // This loads the display text; brightnessLevel and timeoutLevel are set at the end of
            // this branch, so the pickers open on the stored values.
            if (editMode.getBrightness().equals("1000")) {
                brightnessText.setText(R.string.du_auto);
            } else {
                brightnessText.setText(editMode.getBrightness().toString());
            }
            if (editMode.getScreenTimeout().equals("15s")) {
                timeoutText.setText(R.string.du_timeout_15s);
            }
            if (editMode.getScreenTimeout().equals("30s")) {
                timeoutText.setText(R.string.du_timeout_30s);
            }
            if (editMode.getScreenTimeout().equals("1m")) {
                timeoutText.setText(R.string.du_timeout_1m);
            }
            if (editMode.getScreenTimeout().equals("2m")) {
                timeoutText.setText(R.string.du_timeout_2m);
            }
            if (editMode.getScreenTimeout().equals("5m")) {
                timeoutText.setText(R.string.bd_timeout_5m);
            }
            if (editMode.getScreenTimeout().equals("10m")) {
                timeoutText.setText(R.string.du_timeout_10m);
            }
            if (editMode.getScreenTimeout().equals("30m")) {
                timeoutText.setText(R.string.du_timeout_30m);
            }
            // These calls set brightnessLevel and timeoutLevel from the stored strings, and they
            // also set the labels a second time with the same text. For example, a stored "10m"
            // gives timeoutLevel 6.
            setBrightnessValue(editMode.getBrightness());
            setTimeoutValue(editMode.getScreenTimeout());
        }
    }

    /**
     * Closes the helper's database and drops the reference, so no more queries can run through it.
     * The explicit gc call is only a request to the runtime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (modeStore != null) {
            modeStore.closeDatabase();
            modeStore = null;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Only calls the superclass. This screen keeps no state that needs pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
