/*
 * A settings screen that lets the user pick three notification-toolbar options: icon type (battery
 * or RAM percentage), layout (type 1 or 2) and theme (light or dark). Each pick is stored as the
 * float 0 or 1 under a string key in PowerDoctorDbHelper. After storing, refreshCheckStates
 * redraws every check mark and the preview from the stored values, and a broadcast is sent so any
 * registered receiver can rebuild the notification. onCreate opens the store before anything reads
 * it, and onDestroy closes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

public class ActivitySettingNotificationToolbar extends AppCompatActivity {

    /**
     * Created in onCreate and closed and nulled in onDestroy. The click handlers and
     * refreshCheckStates read it, so they depend on it being set between those two calls.
     */
    private PowerDoctorDbHelper settingStore;

    private FrameLayout btnBack;

    private RelativeLayout btnIconBatteryPercentage;
    private RelativeLayout btnIconRamPercentage;

    private RelativeLayout btnToolbarType1;
    private RelativeLayout btnToolbarType2;

    private FrameLayout btnThemeLight;
    private FrameLayout btnThemeDark;

    /**
     * One listener serves all seven clickable views. Each setting case writes first, then
     * refreshes, then broadcasts. The write must come before refreshCheckStates, because that
     * method reads the stored values back rather than taking the clicked option. Ids that match no
     * case do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The back button uses the activity's default back handling, which finishes
                    // the screen.
                    onBackPressed();
                    break;

                case R.id.btn_icon_notify_type_battery_percentage:
                    // 0 selects battery percentage; refreshCheckStates treats exactly 0 as this
                    // option and any other value as RAM percentage.
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_ICON_TYPE", 0f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;

                case R.id.btn_icon_notify_type_ram_percentage:
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_ICON_TYPE", 1f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;

                case R.id.btn_toolbar_notify_type_1:
                    // 0 is layout type 1 and 1 is type 2, matching the == 0 test in
                    // refreshCheckStates.
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_TYPE", 0f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;

                case R.id.btn_toolbar_notify_type_2:
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_TYPE", 1f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;

                case R.id.btn_themes_notify_type_color_light:
                    // 0 is the light theme and 1 the dark theme; these are the two values the
                    // theme switch in refreshCheckStates handles.
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE", 0f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;

                case R.id.btn_themes_notify_type_color_dark:
                    settingStore.setStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE", 1f);
                    refreshCheckStates();
                    sendToolbarUpdateBroadcast();
                    break;
            }
        }
    };

    /**
     * Builds an implicit broadcast with no target component, carrying mode 0 as an extra. It is
     * sent after every setting change, even when the option clicked was already selected.
     */
    private void sendToolbarUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        intent.putExtra("POWER_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
        sendBroadcast(intent);
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated and the setOnClickListener calls would then throw. Each cast must match the widget
     * type used in the layout.
     */
    private void bindViews() {
        btnBack = (FrameLayout) findViewById(R.id.btn_back);

        btnIconBatteryPercentage = (RelativeLayout) findViewById(R.id.btn_icon_notify_type_battery_percentage);
        btnIconRamPercentage = (RelativeLayout) findViewById(R.id.btn_icon_notify_type_ram_percentage);

        btnToolbarType1 = (RelativeLayout) findViewById(R.id.btn_toolbar_notify_type_1);
        btnToolbarType2 = (RelativeLayout) findViewById(R.id.btn_toolbar_notify_type_2);

        btnThemeLight = (FrameLayout) findViewById(R.id.btn_themes_notify_type_color_light);
        btnThemeDark = (FrameLayout) findViewById(R.id.btn_themes_notify_type_color_dark);

        btnBack.setOnClickListener(clickListener);

        btnIconBatteryPercentage.setOnClickListener(clickListener);
        btnIconRamPercentage.setOnClickListener(clickListener);

        btnToolbarType1.setOnClickListener(clickListener);
        btnToolbarType2.setOnClickListener(clickListener);

        btnThemeLight.setOnClickListener(clickListener);
        btnThemeDark.setOnClickListener(clickListener);
    }

    /**
     * The three section headings get the title font, and the option labels and preview labels get
     * the regular font.
     */
    private void applyTextFonts() {
        TextFontApplier textFontApplier = new TextFontApplier(ActivitySettingNotificationToolbar.this);
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_title));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_title_themes_notify_type));
        textFontApplier.applyTitleFont((TextView) findViewById(R.id.tv_title_icon_notify_type));


        textFontApplier.applyFont((TextView) findViewById(R.id.tv_icon_notify_type_battery_percentage));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_icon_notify_type_ram_percentage));

        textFontApplier.applyFont((TextView) findViewById(R.id.tv_clean));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_boost));
        textFontApplier.applyFont((TextView) findViewById(R.id.cpu));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_time_out));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_flashlight));
        textFontApplier.applyFont((TextView) findViewById(R.id.tv_lock_screen));
    }

    /**
     * Picks one of three status-bar treatments by API level. From 23 up, a white bar with the
     * light-status-bar flag so the system icons draw dark. On 21 and 22, which lack that flag, a
     * black bar keeps the light icons readable. Below 21, the layout's placeholder view is tinted
     * instead. The back icon is tinted cyan on every level.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces every existing UI visibility flag with this
                // single flag.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            // Below Lollipop the window cannot colour its status bar, so a view in the layout
            // stands in for it.
            applyStatusBarTint(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    /**
     * Does nothing below KitKat. From KitKat up, a translucent status bar lets content draw
     * underneath it, so this view is resized to the bar's height and painted to fill that strip.
     * setupStatusBar only calls it below Lollipop, so in practice it runs on KitKat-level devices.
     */
    public void applyStatusBarTint(View statusBar, int statusBarColor) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBar.setBackgroundColor(statusBarColor);
        }
    }

    /**
     * Reads the platform's own status_bar_height dimension. getIdentifier returns 0 when the
     * resource is missing, and in that case the height stays 0.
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
     * Rebuilds every selection indicator from the stored values alone, so the screen shows the
     * same state whether it is reached from onCreate or after a click. Each option's check image
     * and tint are set together, so the selected one is checked with the active colour and the
     * other is unchecked with the idle colour.
     */
    public void refreshCheckStates() {
        if (settingStore.getStaticFloat("COLUMN_NOTIFICATION_ICON_TYPE") == 0) {
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_battery_percentage)).setImageResource(R.drawable.ic_checked);
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_ram_percentage)).setImageResource(R.drawable.ic_uncheck);

            ((ImageView) findViewById(R.id.img_check_icon_notify_type_battery_percentage)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_ram_percentage)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
        } else {
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_battery_percentage)).setImageResource(R.drawable.ic_uncheck);
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_ram_percentage)).setImageResource(R.drawable.ic_checked);

            ((ImageView) findViewById(R.id.img_check_icon_notify_type_ram_percentage)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
            ((ImageView) findViewById(R.id.img_check_icon_notify_type_battery_percentage)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
        }

        // Same two-way rule as the icon type: only exactly 0 selects type 1, and a stored 2 or -1
        // would show type 2 as checked.
        if (settingStore.getStaticFloat("COLUMN_NOTIFICATION_TYPE") == 0) {
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_1)).setImageResource(R.drawable.ic_checked);
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_1)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));

            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_2)).setImageResource(R.drawable.ic_uncheck);
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_2)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));
        } else {
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_1)).setImageResource(R.drawable.ic_uncheck);
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_1)).setColorFilter(getResources().getColor(R.color.color_icon_notifi));

            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_2)).setImageResource(R.drawable.ic_checked);
            ((ImageView) findViewById(R.id.img_check_toolbar_notify_type_2)).setColorFilter(getResources().getColor(R.color.colorThumbTrue));
        }

        // The float is cast to int, which truncates, so 0.7 becomes 0 and selects light. Any value
        // that truncates to neither 0 nor 1 matches no case and leaves the theme check marks and
        // preview untouched.
        switch ((int) settingStore.getStaticFloat("COLUMN_NOTIFICATION_THEME_TYPE")) {
            case 0:
                ((ImageView) findViewById(R.id.img_check_themes_notify_type_color_light)).setColorFilter(Color.parseColor("#2C2C2C"));

                findViewById(R.id.img_check_themes_notify_type_color_light).setVisibility(View.VISIBLE);
                findViewById(R.id.img_check_themes_notify_type_color_dark).setVisibility(View.INVISIBLE);

                // Both layout previews take the light shape, so the preview matches the chosen
                // theme whichever layout is selected.
                findViewById(R.id.view_toolbar_notify_type_1).setBackgroundResource(R.drawable.notifi_light_shape);
                findViewById(R.id.view_toolbar_notify_type_2).setBackgroundResource(R.drawable.notifi_light_shape);

                ((TextView) findViewById(R.id.toolbar_notify_type_1_title_du_time_left)).setTextColor(getResources().getColor(R.color.color_text_title_item_setting));
                ((TextView) findViewById(R.id.toolbar_notify_type_1_du_time_left)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
                ((TextView) findViewById(R.id.tv_battery)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
                ((TextView) findViewById(R.id.tv_temp)).setTextColor(getResources().getColor(R.color.color_text_item_setting));
                break;

            case 1:
                // No colour filter is set on the dark check mark here, so it keeps whatever tint
                // it already has.
                findViewById(R.id.img_check_themes_notify_type_color_light).setVisibility(View.INVISIBLE);
                findViewById(R.id.img_check_themes_notify_type_color_dark).setVisibility(View.VISIBLE);

                // Both previews switch to the dark shape, and the four preview labels below switch
                // to the dark-bar text colours.
                findViewById(R.id.view_toolbar_notify_type_1).setBackgroundResource(R.drawable.notifi_dark_shape);
                findViewById(R.id.view_toolbar_notify_type_2).setBackgroundResource(R.drawable.notifi_dark_shape);

                ((TextView) findViewById(R.id.toolbar_notify_type_1_title_du_time_left)).setTextColor(getResources().getColor(R.color.color_text_title_actionbar_dark));
                ((TextView) findViewById(R.id.toolbar_notify_type_1_du_time_left)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
                ((TextView) findViewById(R.id.tv_battery)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
                ((TextView) findViewById(R.id.tv_temp)).setTextColor(getResources().getColor(R.color.color_text_actionbar_dark));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification_toolbar);

        // Opened before bindViews and refreshCheckStates, because clicks and the initial refresh
        // both read or write it.
        settingStore = new PowerDoctorDbHelper(this);

        // The order is: bind the views and listeners, style the status bar, apply fonts, then show
        // the stored selections. Opening the screen sends no broadcast.
        bindViews();
        setupStatusBar();
        applyTextFonts();
        refreshCheckStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips closing when the store was never created, for example if onCreate
        // failed before the assignment.
        if (settingStore != null) {
            settingStore.closeDatabase();
            settingStore = null;
        }
        // Requests a garbage collection. The runtime treats this only as a hint and may ignore it.
        Runtime.getRuntime().gc();
    }
}
