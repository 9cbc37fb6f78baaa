/*
 * Settings screen for the automatic battery saver: an enable switch, a mode row and a
 * trigger-level row. All three are stored as strings under fixed keys in PowerDoctorDbHelper.
 * Turning the saver on goes through AppUtils.ensurePermission; while it is off, the mode and level
 * rows are dimmed and their DialogManager dialogs won't open. refreshState reloads everything from
 * storage in onCreate and again in every onResume, forcing the saver off when
 * AppUtils.canWriteSettings is false. The helper is opened in onCreate and closed in onDestroy,
 * and leaving with back returns RESULT_OK.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.SaveMode;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

public class ActivitySettingBatterySaver extends AppCompatActivity {
    private FrameLayout backButton;
    private RelativeLayout enableLayout;
    /**
     * Holds the string-valued settings. It is created in onCreate before any view setup reads it,
     * then closed and set to null in onDestroy.
     */
    private PowerDoctorDbHelper settings;
    private SwitchButton enableSwitch;
    private RelativeLayout modeLayout;
    private RelativeLayout levelLayout;
    private DialogManager modeDialog;
    private TextView modeText;
    private TextView levelText;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    return;
                case R.id.btn_enable_battery_saver:
                    // The enabled flag is stored as the text "true" or "false". Any value other
                    // than "false" counts as on, so a tap turns it off. Example: the stored value
                    // is "false" and permission is granted, so it becomes "true", the switch shows
                    // checked and the rows are recolored. If permission is refused, nothing
                    // changes.
                    if (ActivitySettingBatterySaver.this.settings.getStaticString("COLUMN_ENABLE_BATTERY_SAVER").equals("false")) {
                        if (AppUtils.ensurePermission(ActivitySettingBatterySaver.this)) {
                            ActivitySettingBatterySaver.this.settings.setStaticString("COLUMN_ENABLE_BATTERY_SAVER", "true");
                            // setCheckedNoEvent moves the switch without running its
                            // OnCheckedChangeListener. Without it, that listener would ask for
                            // permission and store the value a second time.
                            ActivitySettingBatterySaver.this.enableSwitch.setCheckedNoEvent(true);
                            ActivitySettingBatterySaver.this.updateEnableState(true);
                            return;
                        }
                        return;
                    }
                    ActivitySettingBatterySaver.this.settings.setStaticString("COLUMN_ENABLE_BATTERY_SAVER", "false");
                    ActivitySettingBatterySaver.this.enableSwitch.setCheckedNoEvent(false);
                    ActivitySettingBatterySaver.this.updateEnableState(false);
                    return;
                case R.id.btn_battery_saver_mode:
                    // The mode and level dialogs open only while the switch is checked. Taps on
                    // the dimmed rows are ignored.
                    if (ActivitySettingBatterySaver.this.enableSwitch.isChecked()) {
                        ActivitySettingBatterySaver.this.modeDialog.showSaveModeList(ActivitySettingBatterySaver.this);
                        return;
                    }
                    return;
                case R.id.btn_battery_saver_level:
                    if (ActivitySettingBatterySaver.this.enableSwitch.isChecked()) {
                        ActivitySettingBatterySaver.this.modeDialog.showBatteryLevelPicker(ActivitySettingBatterySaver.this);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    };

    public void tintStatusBarView(View statusBarView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * Stores the mode id as decimal text and labels the row. Ids 1 to 3 use built-in strings and
     * any other id uses the mode's own name. Example: id 2 is saved as "2" and the row shows the
     * sleep-mode string.
     */
    public void showBatteryMode(SaveMode saveMode) {
        this.settings.setStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", saveMode.getId() + "");
        if (saveMode.getId() == 1) {
            setModeText(getString(R.string.du_mode_normal));
            return;
        } else if (saveMode.getId() == 2) {
            setModeText(getString(R.string.du_mode_sleep));
            return;
        } else if (saveMode.getId() == 3) {
            setModeText(getString(R.string.du_mode_extra));
            return;
        } else {
            setModeText(saveMode.getName());
            return;
        }
    }

    public void setModeText(String text) {
        this.modeText.setText(text);
    }

    /**
     * Only changes what the rows show: the enable label text and the text colors of all three
     * rows. Storage is not touched.
     */
    public void updateEnableState(boolean isEnable) {
        if (isEnable) {
            ((TextView) findViewById(R.id.tv_enable_battery_saver)).setText(R.string.pc_enable);
            ((TextView) findViewById(R.id.tv_enable_battery_saver)).setTextColor(getResources().getColor(R.color.color_radio_button_checked));
            ((TextView) findViewById(R.id.tv_battery_saver_mode_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_battery_saver_mode_content)).setTextColor(getResources().getColor(R.color.color_radio_button_checked));
            ((TextView) findViewById(R.id.tv_battery_saver_level_title)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
            ((TextView) findViewById(R.id.tv_battery_saver_level_content)).setTextColor(getResources().getColor(R.color.color_radio_button_checked));
            return;
        }
        ((TextView) findViewById(R.id.tv_enable_battery_saver)).setText(R.string.pc_disable);
        ((TextView) findViewById(R.id.tv_enable_battery_saver)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        ((TextView) findViewById(R.id.tv_battery_saver_mode_title)).setTextColor(getResources().getColor(R.color.color_radio_button_uncheck));
        ((TextView) findViewById(R.id.tv_battery_saver_mode_content)).setTextColor(getResources().getColor(R.color.color_radio_button_checked_dim));
        ((TextView) findViewById(R.id.tv_battery_saver_level_title)).setTextColor(getResources().getColor(R.color.color_radio_button_uncheck));
        ((TextView) findViewById(R.id.tv_battery_saver_level_content)).setTextColor(getResources().getColor(R.color.color_radio_button_checked_dim));
    }

    /**
     * The level is shown as a whole percent, so 20 is shown as "20%".
     */
    public void setLevelText(int level) {
        this.levelText.setText(level + "%");
    }

    /**
     * Must run after setContentView because every lookup here uses the inflated layout. The back
     * button and all three rows share one click listener.
     */
    public void initViews() {
        this.backButton = (FrameLayout) findViewById(R.id.btn_back);
        this.enableLayout = (RelativeLayout) findViewById(R.id.btn_enable_battery_saver);
        this.modeLayout = (RelativeLayout) findViewById(R.id.btn_battery_saver_mode);
        this.levelLayout = (RelativeLayout) findViewById(R.id.btn_battery_saver_level);
        this.modeText = (TextView) findViewById(R.id.tv_battery_saver_mode_content);
        this.levelText = (TextView) findViewById(R.id.tv_battery_saver_level_content);
        this.backButton.setOnClickListener(this.clickListener);
        this.enableLayout.setOnClickListener(this.clickListener);
        this.modeLayout.setOnClickListener(this.clickListener);
        this.levelLayout.setOnClickListener(this.clickListener);
        this.enableSwitch = (SwitchButton) findViewById(R.id.sw_enable_battery_saver);
        this.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved and the rows recolored only when ensurePermission returns
                // true; otherwise the switch flips back to the stored state.
                if (AppUtils.ensurePermission(ActivitySettingBatterySaver.this)) {
                    ActivitySettingBatterySaver.this.settings.setStaticString("COLUMN_ENABLE_BATTERY_SAVER", isChecked + "");
                    ActivitySettingBatterySaver.this.updateEnableState(isChecked);
                } else {
                    // Reverting uses setCheckedNoEvent so the revert doesn't run this listener
                    // again. Example: the user turns the switch on, permission is refused,
                    // isChecked is true, and the switch is set back to off.
                    ActivitySettingBatterySaver.this.enableSwitch.setCheckedNoEvent(!isChecked);
                }
            }
        });
    }

    public void initTexts() {
        TextFontApplier applier = new TextFontApplier(getApplicationContext());
        applier.applyFont((TextView) findViewById(R.id.title_name));
        applier.applyFont((TextView) findViewById(R.id.tv_enable_battery_saver));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_battery_saver_mode_title));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_battery_saver_mode_content));
        applier.applyLabelFont((TextView) findViewById(R.id.tv_battery_saver_level_title));
        applier.applyFont((TextView) findViewById(R.id.tv_battery_saver_level_content));
    }

    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                win.setStatusBarColor(Color.WHITE);
            } else {
                win.setStatusBarColor(Color.BLACK);
            }
        } else {
            tintStatusBarView(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * Same lookup as the policy screen: returns the platform status_bar_height in pixels, or 0
     * when that dimen id isn't found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void refreshState() {
        try {
            // The permission check comes first, so a missing write-settings permission overrides a
            // stored "true" before the switch is set.
            if (!AppUtils.canWriteSettings(this)) {
                this.settings.setStaticString("COLUMN_ENABLE_BATTERY_SAVER", "false");
            }
            if (this.settings.getStaticString("COLUMN_ENABLE_BATTERY_SAVER").equals("false")) {
                this.enableSwitch.setCheckedNoEvent(false);
                updateEnableState(false);
            } else {
                this.enableSwitch.setCheckedNoEvent(true);
                updateEnableState(true);
            }
            // The stored mode id is parsed as an int. Ids 1 to 3 map to built-in labels; any other
            // id is looked up with getSaveModeById, and the first match's name is shown.
            if (Integer.parseInt(this.settings.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")) == 1) {
                setModeText(getString(R.string.du_mode_normal));
            } else if (Integer.parseInt(this.settings.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")) == 2) {
                setModeText(getString(R.string.du_mode_sleep));
            } else if (Integer.parseInt(this.settings.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")) == 3) {
                setModeText(getString(R.string.du_mode_extra));
            } else {
                // An empty result here makes get(0) throw. A non-numeric stored id makes parseInt
                // throw above. Either way the catch ends the refresh, so the level text is left as
                // it was.
                setModeText(this.settings.getSaveModeById(this.settings.getStaticString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")).get(0).getName());
            }
            // The level is stored as a float and truncated by the cast, so 25.7 is shown as "25%".
            setLevelText((int) this.settings.getStaticFloat("COLUMN_BATTERY_SAVER_LEVEL"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK must be set before super.onBackPressed finishes the activity, or the caller
        // won't receive it.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // Called after super.onBackPressed has started finishing, so these animations replace the
        // default exit transition.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_battery_saver);
        this.settings = new PowerDoctorDbHelper(getApplicationContext());
        this.modeDialog = new DialogManager(this);
        initViews();
        initTexts();
        initStatusBar();
        // Fills the switch, rows and texts from storage only after the views, fonts and status bar
        // are set up, because it writes into those views.
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.settings != null) {
            // The helper is set to null after closing so a second onDestroy pass cannot close it
            // again.
            this.settings.closeDatabase();
            this.settings = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading state on every return shows changes made while the screen was hidden, such as
        // a change to the write-settings permission.
        refreshState();
    }
}
