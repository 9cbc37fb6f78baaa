/*
 * Runs the settings screen. Each row flips a boolean kept in PowerDoctorDbHelper, opens a
 * sub-screen or outside app, or asks for device-admin rights. onCreate binds views, fonts, window
 * colors and switch listeners, then refreshSwitchStates copies the stored values into the
 * switches. onResume repeats the window setup and that refresh, and applies the saved language, so
 * changes made on sub-screens show on return. Rows go through one shared click listener and
 * switches through their own listeners, and both write the same keys. Toolbar-notification and
 * temperature-unit changes are announced with the POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE
 * broadcast.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.ActivityGreenBattery;
import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.broadcastreceiver.BatteryDeviceAdminReceiver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import java.util.Locale;

/**
 * Holds no setting values itself: every switch state is read again from preferences or the device
 * policy manager whenever refreshSwitchStates runs.
 */
public class ActivitySetting extends AppCompatActivity {
    /**
     * Row containers. bindViews gives each one clickListener, which tells them apart by layout id.
     */
    private RelativeLayout btnFastCharge, btnSaveMode, btnAutoKill, btnAppsIgnore, btnChargingCompleteRemind;
    private RelativeLayout btnUnplugRemind, btnToolbarNotification, btnLockScreen, btnSmartLock, btnWidget;
    private RelativeLayout btnTemperature, btnLanguage, btnRateUs, btnShare, btnMoreBestApps, btnFeedback;
    private FrameLayout btnBack;
    /**
     * Each switch mirrors a stored flag, except lockScreenSwitch, which mirrors whether
     * adminComponent is an active device admin.
     */
    private SwitchButton autoKillSwitch, chargingCompleteSwitch, unplugRemindSwitch, toolbarNotifySwitch, lockScreenSwitch, smartLockSwitch;
    /**
     * Shows the degree unit chosen by COLUMN_TEMP_UNIT_CELSIUS. Only refreshTemperatureUnit sets
     * it.
     */
    private TextView temperatureUnitText;

    /**
     * Key-value store read with getStaticBoolean and getStaticString under COLUMN_* keys. It is
     * created in onCreate and closed and nulled in onDestroy, so the methods that read it expect
     * to run between those two points.
     */
    private PowerDoctorDbHelper preferences; // preferences
    /**
     * Used with adminComponent: isAdminActive(adminComponent) is asked on every refresh and every
     * flip of the lock-screen switch.
     */
    private DevicePolicyManager devicePolicyManager; // lock screen
    private ComponentName adminComponent;

    private DialogManager widgetDialog; // add widget

    // onclick event
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows with no case here do nothing when tapped even though they have this listener.
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;

                case R.id.btn_setting_enable_permission_lock_screen:
                    // Without the admin the row asks for it, as the toolbar's lock button does; the
                    // switch follows on resume.
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        // EXTRA_DEVICE_ADMIN names the receiver component that the system screen
                        // offers to activate.
                        Intent intentAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intentAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        startActivity(intentAdmin);
                    }
                    break;

                case R.id.btn_setting_fast_charge:
                    // Sub-screens open with a slide-in from the left over a fade. onBackPressed
                    // plays the matching slide-out when this screen closes.
                    Intent intentFastCharge = new Intent(getApplicationContext(), ActivitySettingFastCharge.class);
                    intentFastCharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentFastCharge);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_save_mode:
                    Intent intentSaveMode = new Intent(getApplicationContext(), ActivitySettingBatterySaver.class);
                    intentSaveMode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentSaveMode);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_auto_kill:
                    // A row tap flips the stored flag and moves the switch with setCheckedNoEvent,
                    // so the switch listener does not fire and write the same key again.
                    if (preferences.getStaticBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF")) {
                        preferences.setStaticBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF", false);
                        autoKillSwitch.setCheckedNoEvent(false);
                    } else {
                        preferences.setStaticBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF", true);
                        autoKillSwitch.setCheckedNoEvent(true);
                    }
                    break;

                case R.id.btn_setting_apps_ignore:
                    Intent intentAppsIgnore = new Intent(getApplicationContext(), ActivitySettingIgnoreApp.class);
                    startActivity(intentAppsIgnore);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_charging_complete_remind:
                    // Same flip as auto kill: a stored true becomes false and the switch follows
                    // without running its listener.
                    if (preferences.getStaticBoolean("COLUMN_BATTERY_FULL_REMIND")) {
                        preferences.setStaticBoolean("COLUMN_BATTERY_FULL_REMIND", false);
                        chargingCompleteSwitch.setCheckedNoEvent(false);
                    } else {
                        preferences.setStaticBoolean("COLUMN_BATTERY_FULL_REMIND", true);
                        chargingCompleteSwitch.setCheckedNoEvent(true);
                    }
                    break;

                case R.id.btn_setting_unplug_remind:
                    // The row does not change the flag itself. It opens the alert screen with
                    // EXTRA_MODE 2 when alerts are already on and 1 when they are off. The switch
                    // picks up COLUMN_UNPLUG_ALERT_ENABLE again on resume.
                    Intent intentUnplugRemind = new Intent(getApplicationContext(), ActivityUnplugAlerts.class);
                    intentUnplugRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (preferences.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
                        intentUnplugRemind.putExtra("EXTRA_MODE", 2);
                    } else {
                        intentUnplugRemind.putExtra("EXTRA_MODE", 1);
                    }
                    startActivity(intentUnplugRemind);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_smart_lock:
                    // Here the switch moves before the write, the reverse of the other toggles.
                    // Nothing reads the flag in between, so the result is the same.
                    if (preferences.getStaticBoolean("COLUMN_ENABLE_SMART_CHARGE_TRACKING")) {
                        smartLockSwitch.setCheckedNoEvent(false);
                        preferences.setStaticBoolean("COLUMN_ENABLE_SMART_CHARGE_TRACKING", false);
                    } else {
                        smartLockSwitch.setCheckedNoEvent(true);
                        preferences.setStaticBoolean("COLUMN_ENABLE_SMART_CHARGE_TRACKING", true);
                    }
                    break;


                case R.id.btn_setting_enable_toolbar_notification:
                    // Tapping this row only ever turns the notification on and sends update mode
                    // 0. Turning it off happens through the switch, which sends mode 1.
                    preferences.setStaticBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR", true);
                    Intent intentEnable = new Intent();
                    intentEnable.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                    intentEnable.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                    sendBroadcast(intentEnable);
                    Intent intentToolbarNotification = new Intent(getApplicationContext(), ActivitySettingNotificationToolbar.class);
                    startActivity(intentToolbarNotification);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_enable_widget:
                    // A new DialogManager is created on each tap, replacing the previous one held
                    // in widgetDialog.
                    widgetDialog = new DialogManager(ActivitySetting.this);
                    widgetDialog.showOkDialog();
                    break;

                case R.id.btn_setting_temperature:
                    // Flips between Celsius and Fahrenheit. refreshTemperatureUnit then relabels
                    // the unit and sends the toolbar update broadcast, so its receivers hear of
                    // the change.
                    if (preferences.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
                        preferences.setStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS", false);
                    } else {
                        preferences.setStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS", true);
                    }
                    refreshTemperatureUnit();
                    break;
                case R.id.btn_setting_language:
                    // The language picked there takes effect when this screen resumes, because
                    // onResume calls applySavedLanguage.
                    Intent intent = new Intent(getApplicationContext(), ActivitySettingLanguage.class);
                    startActivity(intent);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_rate_us:
                    // Rate and share both build the store page address from the app_package string
                    // resource, so a package rename means changing that resource too.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.app_package)));
                    startActivity(rateIntent);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                case R.id.btn_setting_more_best_apps:
                    // Opens a developer listing page in whichever installed app handles
                    // ACTION_VIEW for that address.
                    Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Dev+Studio"));
                    startActivity(moreIntent);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                case R.id.btn_setting_share:
                    // Plain-text share sheet. The subject is fixed English text and the body is
                    // the app's store page address.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getString(R.string.app_package));
                    startActivity(shareIntent);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                case R.id.btn_setting_feedback:
                    // Launch default mail app
                    Intent intentSend = new Intent(Intent.ACTION_SENDTO);
                    intentSend.setData(Uri.parse("mailto:" + "support@mail.example"));
                    intentSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));

                    startActivity(intentSend);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
            }
        }
    };

    /**
     * Gives each switch its own listener. It is called once from onCreate before
     * refreshSwitchStates, which sets the first states with setCheckedNoEvent so none of these
     * listeners run at startup.
     */
    private void bindSwitchListeners() {
        autoKillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the switch's new state straight to the key that the auto-kill row also
                // toggles, so row and switch stay in agreement.
                preferences.setStaticBoolean(
                        "COLUMN_AUTO_KILL_WHEN_SCREEN_OFF",
                        isChecked
                );
            }
        });
        chargingCompleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setStaticBoolean(
                        "COLUMN_BATTERY_FULL_REMIND",
                        isChecked

                );
            }
        });
        unplugRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipping this switch stores nothing. It opens the alert screen in mode 2 (alerts
                // on) or mode 1 (alerts off), read from COLUMN_UNPLUG_ALERT_ENABLE, and
                // refreshSwitchStates resets the switch from that flag on resume. For example,
                // with alerts off the user flips on: mode 1 is sent, and if the alert screen
                // leaves the flag false, the switch shows off again.
                Intent intentUnplugRemind = new Intent(getApplicationContext(), ActivityUnplugAlerts.class);
                intentUnplugRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (preferences.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
                    intentUnplugRemind.putExtra("EXTRA_MODE", 2);
                } else {
                    intentUnplugRemind.putExtra("EXTRA_MODE", 1);
                }
                startActivity(intentUnplugRemind);
                ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
            }
        });
        toolbarNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The flag is written first in both branches. Turning on sends mode 0 and opens
                // the toolbar detail screen; turning off sends mode 1 and stays here.
                preferences.setStaticBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR", isChecked);
                if (isChecked) {
                    Intent intentEnable = new Intent();
                    intentEnable.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                    intentEnable.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                    sendBroadcast(intentEnable);
                    Intent intentToolbarNotification = new Intent(getApplicationContext(), ActivitySettingNotificationToolbar.class);
                    startActivity(intentToolbarNotification);
                    ActivitySetting.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                } else {
                    Intent intentEnable = new Intent();
                    intentEnable.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                    intentEnable.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 1);
                    sendBroadcast(intentEnable);
                }
            }
        });
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch shows the device admin, not a stored flag: a flip asks as the row
                // does, and the switch goes back to the admin's state until it is granted.
                clickListener.onClick(btnLockScreen);
                // setCheckedNoEvent keeps this reset from calling the listener again, which would
                // start the admin request a second time.
                lockScreenSwitch.setCheckedNoEvent(devicePolicyManager.isAdminActive(adminComponent));
            }
        });
        smartLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setStaticBoolean(
                        "COLUMN_ENABLE_SMART_CHARGE_TRACKING",
                        isChecked
                );
            }
        });
    }

    /**
     * On KitKat and later, makes the status bar translucent, then sets the given placeholder view
     * to the bar's height and color. Content then starts below the bar and the bar shows that
     * color. Below KitKat it does nothing.
     */
    public void tintStatusBar(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            view.getLayoutParams().height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * The code has one or two space-separated parts: "pt BR" gives Locale("pt", "BR") and "fr"
     * gives Locale("fr"). "N/A" means COLUMN_SETTING_LANGUAGE_DEFAULT is used instead. After
     * updating the base context's configuration, every label is set again from resources, because
     * text already on screen was resolved under the old locale.
     */
    public void applyLanguage(String code) {
        String defaultCode = preferences.getStaticString("COLUMN_SETTING_LANGUAGE_DEFAULT");
        code = code.equalsIgnoreCase("N/A") ? defaultCode:code;
        String args[] = code.split(" ");

        Locale locale = null;
        // Any parts after the second are ignored, so "en US x" gives the same locale as "en US".
        if (args.length >1 ) {
            locale = new Locale(args[0], args[1]);
        } else {
            locale = new Locale(args[0]);
        }

        // Locale.setDefault changes the default for the whole process, so later formatting
        // anywhere in the app uses this locale, not only this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        ((TextView) findViewById(R.id.title_name)).setText(R.string.pc_menu_setting);
        ((TextView) findViewById(R.id.tv_sub_power_doctor)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_setting_fast_charge)).setText(R.string.du_fast_charge);

        ((TextView) findViewById(R.id.tv_setting_save_mode)).setText(R.string.pc_saving_mode);
        ((TextView) findViewById(R.id.tv_setting_auto_kill)).setText(R.string.bd_optimize_item_screen_lock_clean);
        ((TextView) findViewById(R.id.tv_setting_auto_kill_content)).setText(R.string.bd_optimize_item_screen_lock_clean_tip);
        ((TextView) findViewById(R.id.tv_setting_apps_ignore)).setText(R.string.pc_app_ignore);
        ((TextView) findViewById(R.id.tv_setting_apps_ignore_content)).setText(R.string.pc_app_ignore_content);

        ((TextView) findViewById(R.id.tv_sub_general)).setText(R.string.pc_general);
        ((TextView) findViewById(R.id.tv_sub_charging_remind)).setText(R.string.du_charging_reminder);

        ((TextView) findViewById(R.id.tv_setting_charging_complete_remind)).setText(R.string.du_charging_complete);

        ((TextView) findViewById(R.id.tv_setting_unplug_remind)).setText(R.string.new_unplug_remind);
        ((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification)).setText(R.string.pc_notification_toolbar);
        ((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification_content)).setText(R.string.pc_notification_toolbar_tip);
        ((TextView) findViewById(R.id.tv_setting_enable_permission_lock_screen)).setText(R.string.bd_screen_lock);
        ((TextView) findViewById(R.id.tv_setting_enable_permission_lock_screen_content)).setText(R.string.no_screen_off_content);
        ((TextView) findViewById(R.id.tv_setting_smart_lock)).setText(R.string.pc_smart_lock);
        ((TextView) findViewById(R.id.tv_setting_smart_lock_content)).setText(R.string.pc_smart_lock_tip);
        ((TextView) findViewById(R.id.tv_setting_enable_widget)).setText(R.string.pc_boost_widget);
        ((TextView) findViewById(R.id.tv_setting_enable_widget_content)).setText(R.string.pc_boost_widget_tip);
        ((TextView) findViewById(R.id.tv_setting_temperature)).setText(R.string.pc_temp_unit);
        ((TextView) findViewById(R.id.tv_setting_language_name)).setText(R.string.du_setting_language);
        ((TextView) findViewById(R.id.tv_setting_language)).setText(R.string.language_name);

        ((TextView) findViewById(R.id.tv_sub_other)).setText(R.string.pc_other_type);
        ((TextView) findViewById(R.id.tv_setting_rate_us)).setText(R.string.pc_grade_dialog_title);
        ((TextView) findViewById(R.id.tv_setting_rate_us_content)).setText(R.string.du_rate_content);
        ((TextView) findViewById(R.id.tv_setting_share)).setText(R.string.pc_share_apk_file);
        ((TextView) findViewById(R.id.tv_setting_more_best_apps)).setText(R.string.new_free_app);
        ((TextView) findViewById(R.id.tv_setting_more_best_apps_content)).setText(R.string.bd_market_search_recommend_more);
        ((TextView) findViewById(R.id.tv_setting_feedback)).setText(R.string.du_feedback);
    }

    /**
     * Must run before the other setup steps, because they use the fields it fills. A layout
     * lacking one of these ids leaves that field null, and the setOnClickListener call on it then
     * throws.
     */
    public void bindViews() {
        // find view

        btnBack = (FrameLayout) findViewById(R.id.btn_back);
        // The back button shares the row listener and is handled by its btn_back case.
        btnBack.setOnClickListener(clickListener);
        btnFastCharge = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge);
        btnSaveMode = (RelativeLayout) findViewById(R.id.btn_setting_save_mode);
        btnAutoKill = (RelativeLayout) findViewById(R.id.btn_setting_auto_kill);
        btnAppsIgnore = (RelativeLayout) findViewById(R.id.btn_setting_apps_ignore);
        btnChargingCompleteRemind = (RelativeLayout) findViewById(R.id.btn_setting_charging_complete_remind);
        btnUnplugRemind = (RelativeLayout) findViewById(R.id.btn_setting_unplug_remind);
        btnToolbarNotification = (RelativeLayout) findViewById(R.id.btn_setting_enable_toolbar_notification);
        btnLockScreen = (RelativeLayout) findViewById(R.id.btn_setting_enable_permission_lock_screen);
        btnSmartLock = (RelativeLayout) findViewById(R.id.btn_setting_smart_lock);
        btnWidget = (RelativeLayout) findViewById(R.id.btn_setting_enable_widget);
        btnTemperature = (RelativeLayout) findViewById(R.id.btn_setting_temperature);
        btnLanguage = (RelativeLayout) findViewById(R.id.btn_setting_language);
        btnRateUs = (RelativeLayout) findViewById(R.id.btn_setting_rate_us);
        btnShare = (RelativeLayout) findViewById(R.id.btn_setting_share);
        btnMoreBestApps = (RelativeLayout) findViewById(R.id.btn_setting_more_best_apps);
        btnFeedback = (RelativeLayout) findViewById(R.id.btn_setting_feedback);

        // add click event
        btnFastCharge.setOnClickListener(clickListener);
        btnSaveMode.setOnClickListener(clickListener);
        btnAutoKill.setOnClickListener(clickListener);
        btnAppsIgnore.setOnClickListener(clickListener);
        btnChargingCompleteRemind.setOnClickListener(clickListener);
        btnUnplugRemind.setOnClickListener(clickListener);
        btnToolbarNotification.setOnClickListener(clickListener);
        btnLockScreen.setOnClickListener(clickListener);
        btnSmartLock.setOnClickListener(clickListener);
        btnWidget.setOnClickListener(clickListener);
        btnTemperature.setOnClickListener(clickListener);
        btnLanguage.setOnClickListener(clickListener);
        btnRateUs.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnMoreBestApps.setOnClickListener(clickListener);
        btnFeedback.setOnClickListener(clickListener);

        // Switches get their listeners in bindSwitchListeners, not here, so this method can run
        // without the preferences being ready.
        autoKillSwitch = (SwitchButton) findViewById(R.id.sw_setting_auto_kill);
        chargingCompleteSwitch = (SwitchButton) findViewById(R.id.sw_setting_charging_complete_remind);
        unplugRemindSwitch = (SwitchButton) findViewById(R.id.sw_setting_unplug_remind);
        toolbarNotifySwitch = (SwitchButton) findViewById(R.id.sw_setting_enable_toolbar_notification);
        lockScreenSwitch = (SwitchButton) findViewById(R.id.sw_setting_enable_permission_lock_screen);
        smartLockSwitch = (SwitchButton) findViewById(R.id.sw_setting_smart_lock);

        temperatureUnitText = (TextView) findViewById(R.id.tv_setting_temperature_unit);
    }

    /**
     * Uses two styles: applyTitleFont for the header, section titles and the temperature unit
     * label, and applyFont for row labels and descriptions. A new row's TextViews need a line here
     * to get the app font.
     */
    public void applyTypefaces() {
        TextFontApplier textFontApplier = new TextFontApplier(this);

        // section titles and the unit label
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.title_name));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_sub_power_doctor));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_sub_charging_remind));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_sub_general));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_sub_other));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_setting_temperature_unit));

        // item labels and descriptions
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_fast_charge));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_save_mode));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_auto_kill));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_auto_kill_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_apps_ignore));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_apps_ignore_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_charging_complete_remind));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_unplug_remind));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_widget));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_widget_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_temperature));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_language_name));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_language));


        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_rate_us));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_rate_us_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_share));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_more_best_apps));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_more_best_apps_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_feedback));


        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_permission_lock_screen));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_enable_permission_lock_screen_content));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_smart_lock));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_setting_smart_lock_content));

    }

    /**
     * From Android M on, the status bar is white with the light-status-bar flag so its icons draw
     * dark. On Lollipop before M that flag is not available, so the bar is black. Before Lollipop
     * the window cannot color the bar, so tintStatusBar paints a placeholder view black. It then
     * tints the back icon and two row icons cyan.
     */
    public void setupWindow() {
        // config window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, which this flag turns on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the decor view's whole set of visibility flags,
                // so this leaves the light-status-bar flag as the only one set.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));

        ((ImageView) findViewById(R.id.img_setting_fast_charge)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
        ((ImageView) findViewById(R.id.img_setting_save_mode)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, and this method then returns 0, which leaves the placeholder view zero pixels
     * high.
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
     * Sets each switch to its stored value with setCheckedNoEvent, so none of the bound listeners
     * fire. The lock-screen switch reads the live admin state instead of a stored flag. It ends
     * with refreshTemperatureUnit, so each call also sends the toolbar update broadcast.
     */
    public void refreshSwitchStates() {
        if (preferences.getStaticBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF")) {
            autoKillSwitch.setCheckedNoEvent(true);
        } else {
            autoKillSwitch.setCheckedNoEvent(false);
        }

        if (preferences.getStaticBoolean("COLUMN_BATTERY_FULL_REMIND")) {
            chargingCompleteSwitch.setCheckedNoEvent(true);
        } else {
            chargingCompleteSwitch.setCheckedNoEvent(false);
        }

        if (preferences.getStaticBoolean("COLUMN_UNPLUG_ALERT_ENABLE")) {
            unplugRemindSwitch.setCheckedNoEvent(true);
        } else {
            unplugRemindSwitch.setCheckedNoEvent(false);
        }


        if (preferences.getStaticBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR")) {
            toolbarNotifySwitch.setCheckedNoEvent(true);
        } else {
            toolbarNotifySwitch.setCheckedNoEvent(false);
        }

        if (devicePolicyManager.isAdminActive(adminComponent)) {
            lockScreenSwitch.setCheckedNoEvent(true);
        } else {
            lockScreenSwitch.setCheckedNoEvent(false);
        }

        if (preferences.getStaticBoolean("COLUMN_ENABLE_SMART_CHARGE_TRACKING")) {
            smartLockSwitch.setCheckedNoEvent(true);
        } else {
            smartLockSwitch.setCheckedNoEvent(false);
        }

        refreshTemperatureUnit();
    }


    /**
     * Forwards every result to the static ActivityGreenBattery.featureManager, and does nothing
     * while that field is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ActivityGreenBattery.featureManager != null)
            ActivityGreenBattery.featureManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * RESULT_OK with an empty intent is set before super.onBackPressed finishes the activity,
     * because a result set after finishing does not reach the caller. The transition set after
     * finish replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        ActivitySetting.this.overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // create object
        preferences = new PowerDoctorDbHelper(getApplicationContext());
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, BatteryDeviceAdminReceiver.class);

        // This order matters: fields first, then fonts and window, then listeners, and the switch
        // states last. onResume runs right after onCreate, so the window setup and refresh run
        // twice on launch.
        bindViews();
        applyTypefaces();
        setupWindow();
        bindSwitchListeners();
        refreshSwitchStates();
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run even if onCreate stopped before preferences was
        // assigned.
        if (preferences != null) {
            preferences.closeDatabase();
            preferences = null;
        }

        super.onDestroy();
        // Asks the runtime for a garbage collection, which it is free to delay or ignore.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window colors are set again on each resume, along with the switch states and the saved
        // language.
        setupWindow();
        refreshSwitchStates();
        // Applying the language on every resume is what shows a choice made on the language screen
        // when the user comes back.
        applySavedLanguage();
    }

    /**
     * Labels the unit as degrees C or F from the Celsius flag, then broadcasts update mode 0
     * whether or not the unit changed.
     */
    public void refreshTemperatureUnit() {
        if (preferences.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
            temperatureUnitText.setText("\u00B0C");
        } else {
            temperatureUnitText.setText("\u00B0F");
        }

        Intent intentEnable = new Intent();
        intentEnable.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        intentEnable.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
        sendBroadcast(intentEnable);
    }

    /**
     * Reads the stored code, which may be "N/A" to mean the default language, and passes it to
     * applyLanguage unchanged.
     */
    public void applySavedLanguage() {
        String code = preferences.getStaticString("COLUMN_SETTING_LANGUAGE");
        applyLanguage(code);

    }
}
