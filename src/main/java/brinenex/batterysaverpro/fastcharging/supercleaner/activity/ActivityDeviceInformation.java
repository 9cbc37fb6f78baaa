/*
 * Shows a live battery and CPU status screen and links to the battery saver and CPU cooler
 * screens. Battery data comes from the ACTION_BATTERY_CHANGED broadcast, which is registered in
 * onStart and unregistered in onStop; the receiver fills the battery text views and animates the
 * battery temperature bar. CPU data comes from loadDeviceInfo, which onStart also calls: it fills
 * the model, core count and clock range, then starts CpuMonitorTask. That task polls temperature
 * and usage on a background thread and publishes each reading to the main thread, where the CPU
 * bar and ring are animated. Both paths share progressMax, mUsingCelsius, the bar widths and the
 * animator field, so onCreate must bind the views before either path runs.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver.ActivityBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.CpuMonitor;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.view.HoloCircularProgressBar;

import com.facebook.ads.NativeAdLayout;

public class ActivityDeviceInformation extends AppCompatActivity {
    /**
     * Identifier string handed to NativeAdManager when the ad manager is created.
     */
    private String tag = "ActivityDeviceInformation";
    private int batteryLevel = 0;
    private int batteryPlugged = 0;
    /**
     * Top of the temperature scale, shared by both temperature bars: 100 in Celsius and 212 in
     * Fahrenheit. The receiver and the CPU task rewrite it before each animation, and the
     * thumb-position math reads it.
     */
    private float progressMax = 100;
    /**
     * Pixel widths of the two temperature bars, captured just before each animation. Each stays 0
     * until its bar has been laid out, and with a width of 0 the thumb's left margin stays 0.
     */
    private float batteryBarWidth = 0;
    private float cpuBarWidth = 0;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onProgressUpdate. It holds degrees Celsius after the raw reading is divided by 10.
     */
    private float cpuTempature;
    /**
     * Treated as a percentage: it is divided by 100 for the ring and compared against 75 for the
     * color.
     */
    private float cpuUsage;
    private int batteryStatus = 0;
    private int voltage;
    private String batteryTechnology;
    private HoloCircularProgressBar cpuProgressRing;
    /**
     * Copied once, truncated to int, when the activity object is constructed. Later changes to
     * BatteryConstants.batteryCapacity do not reach this field.
     */
    private int batteryCapacity = (int) BatteryConstants.batteryCapacity;

    private FrameLayout fl_current_clock_btn;
    private FrameLayout fl_charge_count;
    private FrameLayout btn_back;
    private ImageView img_current_clock_btn;

    private ImageView img_battery_title;
    private ImageView img_cpu_title;
    private TextView tv_cpu_info;
    private TextView tv_voltage;
    private TextView tv_health;
    private TextView tv_battery_type;
    private TextView tv_current_power;
    private TextView tv_max_power;
    private TextView tv_charge_count;
    private TextView tv_battery_status;
    private TextView tv_charging_status;
    private TextView tv_save_battery;
    private TextView tv_cool_down;
    private TextView tv_battery_title;
    private TextView tv_cpu_title;
    private TextView tv_model;
    private TextView tv_cores;
    private TextView tv_clock_range;
    private TextView tv_cpu0;
    private TextView tv_cpu1;
    private TextView tv_cpu2;
    private TextView tv_cpu3;
    private TextView tv_cpu4;
    private TextView tv_cpu5;
    private TextView tv_cpu6;
    private TextView tv_cpu7;


    private LinearLayout ll_current_clock_2;
    private LinearLayout ll_current_clock_4;
    private LinearLayout ll_current_clock_6;
    private LinearLayout ll_current_clock_8;

    /**
     * Holds only the animator most recently started by either animate method, because each call
     * overwrites it.
     */
    private ObjectAnimator animator;
    private ProgressBar pb_battery_temp;
    private ProgressBar pb_cpu_temp;
    private View thumb_pb_battery_temp;
    private View thumb_pb_cpu_temp;
    private TextView tv_temp_battery_val;
    private TextView tv_temp_cpu_val;
    private ScrollView scrollView;
    private NativeAdManager nativeAdManager;
    private RelativeLayout card_view_fb;
    private NativeAdLayout native_ad_container_fb;
    private FrameLayout native_ad_container_am;
    /**
     * Defaults to 8 until loadDeviceInfo stores the real core count. toggleClockDetails reads it
     * to decide how many rows to reveal.
     */
    private int coreCount = 8;
    /**
     * True while the extra clock rows are hidden. Only toggleClockDetails flips it, and
     * clickListener reads it right after the toggle to decide whether to scroll.
     */
    private boolean isCollapsed = true;
    private PowerDoctorDbHelper mPcmDbHelper;
    /**
     * Set in onCreate from the stored preference. It picks the temperature scale, the scale
     * maximum and the °C or °F suffix.
     */
    private boolean mUsingCelsius = true;
    /**
     * onBackPressed does its work only while this is false.
     */
    private boolean isExit = false;

    /**
     * Created in onCreate and replaced by a fresh task on every loadDeviceInfo call. onPostExecute
     * sets it back to null.
     */
    private CpuMonitorTask cpuTask;

    private final CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
        }
    };

    @Override
    public void finish() {
        // cancel(true) also interrupts the worker thread. That wakes the polling loop from
        // Thread.sleep, and the loop then sees isCancelled() and exits.
        super.finish();
        cpuTask.cancel(true);
    }

    // Update battery information
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each battery broadcast, including the sticky one delivered
        // as soon as onStart registers the receiver.
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && getApplicationContext() != null) {
                // The extras are read by their literal key names. The temperature comes in tenths
                // of a degree, so 312 becomes 31.2. It is stored in the static
                // BatteryConstants.temperature, which the CPU task also reads.
                batteryLevel = intent.getIntExtra("level", 0);
                batteryPlugged = intent.getIntExtra("plugged", 0);
                BatteryConstants.temperature = (float) intent.getIntExtra("temperature", 0) / 10;
                voltage = intent.getIntExtra("voltage", 0);
                batteryTechnology = intent.getExtras().getString("technology");
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                // Readings above 100 are divided by 1000 and shown with one decimal, so 4123 shows
                // as "4.1". Readings of 100 or less are shown as whole numbers padded to width 2,
                // so 4 shows as " 4".
                if (voltage > 100) {
                    tv_voltage.setText(String.format("%.1f", (float) voltage / 1000) + getString(R.string.du_voltage_unit));
                } else {
                    tv_voltage.setText(String.format("%2d", voltage) + getString(R.string.du_voltage_unit));
                }


                tv_battery_type.setText(batteryTechnology);

                // Converts the reading to the display scale and truncates it. In Celsius 31.2
                // shows as 31 on a 0–100 bar. In Fahrenheit it becomes 31.2 × 1.8 + 32 = 88.16,
                // shown as 88 on a 0–212 bar.
                int progressVal = 0;
                if ((mUsingCelsius)) {
                    progressVal = (int) BatteryConstants.temperature;
                    progressMax = 100;
                } else {
                    progressVal = (int) (BatteryConstants.temperature * 1.8f + 32);
                    progressMax = 212;
                }

                // The maximum is set before the animation starts, so the bar's scale already
                // matches the chosen unit when progress is set.
                pb_battery_temp.setMax((int) progressMax);
                // Reads 0 if the bar has not been measured yet, for example on the sticky
                // broadcast that arrives right at registration.
                batteryBarWidth = pb_battery_temp.getWidth();

                animateProgressBar(pb_battery_temp, thumb_pb_battery_temp, progressVal, 1000, tv_temp_battery_val);

                // A plugged value of 0 means the device is running on battery. Any value not
                // listed here leaves both status texts as they were.
                switch (batteryPlugged) {
                    case 0:
                        tv_charging_status.setText(R.string.pc_battery_un_charged);

                        tv_battery_status.setText(R.string.pc_battery_discharging);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        tv_charging_status.setText(R.string.pc_ac_charging);

                        tv_battery_status.setText(R.string.pc_battery_charging);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        tv_charging_status.setText(R.string.pc_usb_charging);

                        tv_battery_status.setText(R.string.pc_battery_charging);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        tv_charging_status.setText(R.string.sm_charging_wirelessly);

                        tv_battery_status.setText(R.string.pc_battery_charging);
                        break;
                }

                // Runs after the switch, so a full battery on a charger overrides the charging
                // texts with the not-charging and complete texts.
                if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                    tv_charging_status.setText(R.string.pc_battery_un_charged);

                    tv_battery_status.setText(R.string.du_charging_complete);
                }

                // Estimates the remaining charge as capacity × level / 100, right-aligned in 5
                // characters. With a capacity of 3000 and a level of 57, this gives 30.0 × 57 =
                // 1710.
                tv_current_power.setText(String.format("%5d", (int) (batteryCapacity / 100.0 * batteryLevel)) + getString(R.string.du_battery_capacity_unit));

                tv_max_power.setText(String.format("%5d", batteryCapacity) + getString(R.string.du_battery_capacity_unit));

                // Reads a fixed file path through CpuMonitor.readFile. If the text is empty, the
                // whole charge-count row is hidden, and nothing in this class shows it again.
                tv_charge_count.setText(CpuMonitor.readFile("/efs/FactoryApp/batt_cable_count"));
                if (tv_charge_count.getText().toString().length() == 0) {
                    fl_charge_count.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * From KitKat on, makes the status bar translucent so content draws behind it. It then sizes
     * the given view to the status bar height and colors it, which leaves a tinted strip under the
     * bar. Below KitKat it does nothing.
     */
    public void setStatusBarTint(View statusBarTintView, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBarTintView.getLayoutParams().height = statusBarHeight;
            statusBarTintView.setBackgroundColor(tintColor);
        }
    }

    /**
     * From Lollipop on, it colors the status bar directly. On M and later the light-status-bar
     * flag gives dark icons on a white bar; Lollipop and L-MR1 get a black bar. Older versions
     * fall back to setStatusBarTint. It must run after bindViews because it tints views that
     * bindViews looks up.
     */
    public void applyThemeColors() {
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

        ImageView icon_back = (ImageView) findViewById(R.id.icon_back);
        icon_back.setColorFilter(getResources().getColor(R.color.color_cyan_1));
        img_battery_title.setColorFilter(BatteryConstants.accentColor);
        img_cpu_title.setColorFilter(BatteryConstants.accentColor);
        img_current_clock_btn.setColorFilter(getResources().getColor(R.color.color_orange_1));
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns its pixel size, or 0
     * if the resource is not found.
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
     * This toggles between showing the extra clock rows and hiding them all. The rows to reveal
     * follow coreCount, the number of CPU cores. Only the counts 2, 4, 6 and 8 reveal
     * rows, each count including the rows of the smaller ones. Any other count leaves the rows
     * hidden, while the arrow icon still flips.
     */
    public void toggleClockDetails() {
        if (isCollapsed) {
            img_current_clock_btn.setImageResource(R.drawable.viewe_up_icon);

            // For example, a coreCount of 4 reveals rows 2 and 4 while rows 6 and 8 stay hidden.
            switch (coreCount) {
                case 2:
                    ll_current_clock_2.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ll_current_clock_2.setVisibility(View.VISIBLE);
                    ll_current_clock_4.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    ll_current_clock_2.setVisibility(View.VISIBLE);
                    ll_current_clock_4.setVisibility(View.VISIBLE);
                    ll_current_clock_6.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    ll_current_clock_2.setVisibility(View.VISIBLE);
                    ll_current_clock_4.setVisibility(View.VISIBLE);
                    ll_current_clock_6.setVisibility(View.VISIBLE);
                    ll_current_clock_8.setVisibility(View.VISIBLE);
                    break;
            }
            isCollapsed = false;
        } else {
            img_current_clock_btn.setImageResource(R.drawable.view_down_icon);

            // Collapsing hides all four rows whatever coreCount is, so it also undoes any partial
            // reveal.
            ll_current_clock_2.setVisibility(View.GONE);
            ll_current_clock_4.setVisibility(View.GONE);
            ll_current_clock_6.setVisibility(View.GONE);
            ll_current_clock_8.setVisibility(View.GONE);

            isCollapsed = true;
        }
    }

    @SuppressWarnings("deprecation")
    public void loadDeviceInfo() {
        // Keeps the first two space-separated words of the model string, so "A B C" shows as "A
        // B". A leading "N/A" is shown on its own.
        StringBuilder model = CpuMonitor.getCpuModel();
        String[] modelArr = model.toString().split(" ");

        if (modelArr[0].equals("N/A"))
            tv_model.setText(modelArr[0]);
        else
            tv_model.setText(modelArr[0] + " " + modelArr[1]);

        // Stored in coreCount so toggleClockDetails knows how many rows to reveal.
        coreCount = CpuMonitor.getCoreCount();
        tv_cores.setText(String.format("%2d", coreCount));
        tv_clock_range.setText(CpuMonitor.getClockRange());

        // A new task is built on every call because an AsyncTask can run only once. A freshly
        // built task is always PENDING, so the status check passes. It runs on the shared thread
        // pool rather than the default serial executor, so its endless loop does not hold up other
        // AsyncTasks queued on the serial one.
        cpuTask = null;
        cpuTask = new CpuMonitorTask();
        if (cpuTask.getStatus() == AsyncTask.Status.PENDING ||
                cpuTask.getStatus() == AsyncTask.Status.FINISHED) {
            cpuTask.executeOnExecutor(CpuMonitorTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isExit) {
            // The result must be set before super.onBackPressed() finishes, or the caller gets
            // RESULT_CANCELED.
            final Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();

            // super.onBackPressed has already finished the activity at this point, so this call
            // replaces the default exit animation.
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every later step looks views up in it.
        setContentView(R.layout.activity_device_infomation);

        // Read whether the user prefers the Celsius scale
        mPcmDbHelper = new PowerDoctorDbHelper(getApplicationContext());

        // Reads the stored unit preference once; changing it later has no effect until the
        // activity is created again.
        if (mPcmDbHelper.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS"))
            mUsingCelsius = true;
        else
            mUsingCelsius = false;

        // loadNativeAds looks up its own views. applyFonts and applyThemeColors use fields that
        // bindViews fills, so they must come after it.
        loadNativeAds();
        bindViews();
        applyFonts();
        applyThemeColors();


        // Gives cpuTask a value before the first onStart; loadDeviceInfo replaces it there.
        cpuTask = new CpuMonitorTask();
    }

    /**
     * Does anything only when AdsUtils.canShowAds allows it. It hands the three ad containers and
     * two ad unit string resources to NativeAdManager. Any exception thrown by loadAds is logged
     * and swallowed, so the screen still opens.
     */
    private void loadNativeAds() {
        if (AdsUtils.canShowAds(getApplicationContext())) {
            native_ad_container_fb = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            native_ad_container_am = (FrameLayout) findViewById(R.id.native_ad_am_container);
            card_view_fb = (RelativeLayout) findViewById(R.id.card_view_ads);

            nativeAdManager = new NativeAdManager(getApplicationContext(), tag);
            nativeAdManager.setAdContainers(native_ad_container_am, native_ad_container_fb, card_view_fb);
            nativeAdManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
            try {
                nativeAdManager.loadAds();
            } catch (Exception e) {
                Log.i("anh.dt", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Looks up every view kept in a field and wires the click handlers. The clickListener field is
     * initialized when the object is constructed, before onCreate runs, so it is not null here
     * even though it is declared further down.
     */
    private void bindViews() {
        cpuProgressRing = (HoloCircularProgressBar) findViewById(R.id.progress_cpu_info);

        btn_back = (FrameLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        img_current_clock_btn = (ImageView) findViewById(R.id.img_current_clock_btn);

        fl_charge_count = (FrameLayout) findViewById(R.id.fl_charge_count);

        fl_current_clock_btn = (FrameLayout) findViewById(R.id.ll_current_clock_btn);

        ll_current_clock_2 = (LinearLayout) findViewById(R.id.ll_current_clock_2);
        ll_current_clock_4 = (LinearLayout) findViewById(R.id.ll_current_clock_4);
        ll_current_clock_6 = (LinearLayout) findViewById(R.id.ll_current_clock_6);
        ll_current_clock_8 = (LinearLayout) findViewById(R.id.ll_current_clock_8);
        fl_current_clock_btn.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        img_battery_title = (ImageView) findViewById(R.id.image_battery_title);
        img_cpu_title = (ImageView) findViewById(R.id.image_cpu_title);

        tv_cpu_info = (TextView) findViewById(R.id.tv_cpu_info);
        tv_voltage = (TextView) findViewById(R.id.tv_voltage);
        tv_health = (TextView) findViewById(R.id.tv_health);
        tv_battery_type = (TextView) findViewById(R.id.tv_battery_type);
        tv_current_power = (TextView) findViewById(R.id.tv_current_power);
        tv_max_power = (TextView) findViewById(R.id.tv_max_power);
        tv_charge_count = (TextView) findViewById(R.id.tv_charge_count);
        tv_battery_status = (TextView) findViewById(R.id.tv_battery_status);
        tv_charging_status = (TextView) findViewById(R.id.tv_charging_status);
        tv_save_battery = (TextView) findViewById(R.id.btn_save_battery);
        tv_cool_down = (TextView) findViewById(R.id.btn_cool_down);
        tv_battery_title = (TextView) findViewById(R.id.tv_battery_title);
        tv_cpu_title = (TextView) findViewById(R.id.tv_cpu_title);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_cores = (TextView) findViewById(R.id.tv_cores);
        tv_clock_range = (TextView) findViewById(R.id.tv_clock_range);
        tv_cpu0 = (TextView) findViewById(R.id.tv_cpu0);
        tv_cpu1 = (TextView) findViewById(R.id.tv_cpu1);
        tv_cpu2 = (TextView) findViewById(R.id.tv_cpu2);
        tv_cpu3 = (TextView) findViewById(R.id.tv_cpu3);
        tv_cpu4 = (TextView) findViewById(R.id.tv_cpu4);
        tv_cpu5 = (TextView) findViewById(R.id.tv_cpu5);
        tv_cpu6 = (TextView) findViewById(R.id.tv_cpu6);
        tv_cpu7 = (TextView) findViewById(R.id.tv_cpu7);

        // The selected state is what lets a TextView with marquee ellipsizing scroll its text.
        tv_health.setSelected(true);

        // One listener serves all four clickable views and tells them apart by view id in onClick.
        tv_save_battery.setOnClickListener(clickListener);
        tv_cool_down.setOnClickListener(clickListener);

        pb_battery_temp = (ProgressBar) findViewById(R.id.progress_bar_battery_temp);
        thumb_pb_battery_temp = findViewById(R.id.thumb_progress_bar_battery_temp);
        tv_temp_battery_val = (TextView) findViewById(R.id.tv_temp_battery_value);

        pb_cpu_temp = (ProgressBar) findViewById(R.id.progress_bar_cpu_temp);
        thumb_pb_cpu_temp = findViewById(R.id.thumb_progress_bar_cpu_temp);
        tv_temp_cpu_val = (TextView) findViewById(R.id.tv_temp_cpu_value);
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. The back button routes through onBackPressed,
            // so it sets the same result as the system back key.
            switch (v.getId()) {
                case R.id.btn_back: {
                    onBackPressed();
                    break;
                }
                case R.id.ll_current_clock_btn: {
                    // Toggling first means isCollapsed already holds the new state when it is
                    // checked below.
                    toggleClockDetails();

                    /* If the layout is now expanded, scroll to bottom to
                        make the other clock speed rows visible. */
                    if (!isCollapsed) {
                        // Posting the scroll lets the newly visible rows be laid out first, so
                        // fullScroll reaches the new bottom of the content.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    break;
                }
                case R.id.btn_save_battery: {
                    // Opens the battery saver screen with the same slide-in transition used for
                    // the cooler screen.
                    Intent intent = new Intent(getApplicationContext(), ActivityBatterySaver.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                }
                case R.id.btn_cool_down: {
                    Intent intent = new Intent(getApplicationContext(), ActivityCpuCooler.class);
                    // Starts the cooler screen with EXTRA_KILL set to false.
                    intent.putExtra("EXTRA_KILL", false);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                }
            }
        }

    };

    /**
     * Titles get the title font, values are bold and the two action buttons are italic. The label
     * views get the default style and are looked up directly here, because bindViews keeps no
     * fields for them.
     */
    private void applyFonts() {
        TextFontApplier fonts = new TextFontApplier(getApplicationContext());
        TextView tv_cpu_infomation_title = (TextView) findViewById(R.id.title_name);
        fonts.applyTitleFont(tv_cpu_infomation_title);

        fonts.applyTitleFont(tv_battery_title);
        fonts.applyTitleFont(tv_cpu_title);
        fonts.applyFont(tv_cpu_info, Typeface.BOLD);
        fonts.applyFont(tv_temp_battery_val, Typeface.BOLD);
        fonts.applyFont(tv_temp_cpu_val, Typeface.BOLD);
        fonts.applyFont(tv_health, Typeface.BOLD);
        fonts.applyFont(tv_voltage, Typeface.BOLD);
        fonts.applyFont(tv_battery_type, Typeface.BOLD);
        fonts.applyFont(tv_battery_status, Typeface.BOLD);
        fonts.applyFont(tv_charging_status, Typeface.BOLD);
        fonts.applyFont(tv_current_power, Typeface.BOLD);
        fonts.applyFont(tv_max_power, Typeface.BOLD);
        fonts.applyFont(tv_charge_count, Typeface.BOLD);
        fonts.applyFont(tv_save_battery, Typeface.ITALIC);
        fonts.applyFont(tv_cool_down, Typeface.ITALIC);
        fonts.applyFont(tv_model, Typeface.BOLD);
        fonts.applyFont(tv_clock_range, Typeface.BOLD);
        fonts.applyFont(tv_cores, Typeface.BOLD);
        fonts.applyFont(tv_cpu0, Typeface.BOLD);
        fonts.applyFont(tv_cpu1, Typeface.BOLD);
        fonts.applyFont(tv_cpu2, Typeface.BOLD);
        fonts.applyFont(tv_cpu3, Typeface.BOLD);
        fonts.applyFont(tv_cpu4, Typeface.BOLD);
        fonts.applyFont(tv_cpu5, Typeface.BOLD);
        fonts.applyFont(tv_cpu6, Typeface.BOLD);
        fonts.applyFont(tv_cpu7, Typeface.BOLD);

        fonts.applyFont((TextView) findViewById(R.id.tv_cpu_performance));
        fonts.applyFont((TextView) findViewById(R.id.tv_temp_battery));
        fonts.applyFont((TextView) findViewById(R.id.tv_temp_cpu));
        fonts.applyFont((TextView) findViewById(R.id.tv_health_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_voltage_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_battery_type_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_battery_status_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_charging_status_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_current_power_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_max_power_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_model_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cores_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_clock_range_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_current_clock_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu0_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu1_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu2_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu3_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu4_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu5_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu6_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_cpu7_name));
        fonts.applyFont((TextView) findViewById(R.id.tv_charge_count_name));
    }

    @Override
    public void onDestroy() {
        // Closes the database helper and clears the field, so the null check prevents a second
        // close.
        super.onDestroy();
        if (mPcmDbHelper != null) {
            mPcmDbHelper.closeDatabase();
            mPcmDbHelper = null;
        }

        // Asks the runtime to collect garbage after the screen is torn down.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering on every start means the sticky battery broadcast refreshes the battery
        // section at once each time the screen becomes visible.
        registerReceiver(batteryReceiver, batteryfilter);

        // Starts a new CPU polling task on every start, so onStop must end the previous one.
        loadDeviceInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(batteryReceiver);

        // When the task is running, onCancelled here reaches cpuTask.cancel(true), which ends the
        // polling loop while the screen is hidden.
        if (cpuTask != null && cpuTask.getStatus() == AsyncTask.Status.RUNNING) {
            cpuTask.onCancelled();
        }
    }

    /**
     * Animates the bar's progress to the target value over the given duration. On every frame it
     * also moves the thumb view's left margin and updates the value text with the current unit
     * suffix.
     */
    private void animateProgressBar(final ProgressBar progressBar, final View thumb_progress, final int progress, int duration, final TextView tv_progress_value) {
        final FrameLayout.LayoutParams thumb_pre_params = (FrameLayout.LayoutParams) thumb_progress.getLayoutParams();
        // With a single value, ObjectAnimator starts from the property's current value, read
        // through getProgress, so each reading animates from wherever the bar last stopped.
        animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animator.setDuration(duration);

        // Set animation listener
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact final value and text once the animation ends, in case the last
                // frame fell short of the target.
                progressBar.setProgress(progress);
                if (mUsingCelsius) {
                    tv_progress_value.setText(progress + "\u00b0C");
                } else {
                    tv_progress_value.setText(progress + "\u00b0F");
                }
                // The thumb offset is progress / progressMax × bar width, so 35 of 100 on a 400 px
                // bar gives 140 px. It uses the shared progressMax and the bar's width field as
                // they stand when the animation ends.
                thumb_pre_params.leftMargin = (int) (progress / progressMax * (progressBar == pb_cpu_temp ? cpuBarWidth : batteryBarWidth));
                thumb_progress.setLayoutParams(thumb_pre_params);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        });

        animator.reverse();
        // The update listener repeats the end logic on every frame, so the bar, text and thumb
        // move together.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                progressBar.setProgress(currentValue);
                if (mUsingCelsius) {
                    tv_progress_value.setText(currentValue + "\u00b0C");
                } else {
                    tv_progress_value.setText(currentValue + "\u00b0F");
                }
                // In Fahrenheit, for example, an animated value of 50 with a maximum of 212 on a
                // bar 424 pixels wide gives 50 / 212 × 424 = 100 pixels.
                thumb_pre_params.leftMargin = (int) (((Integer) animator.getAnimatedValue()) / progressMax * (progressBar == pb_cpu_temp ? cpuBarWidth : batteryBarWidth));
                thumb_progress.setLayoutParams(thumb_pre_params);
            }
        });

        // The animator runs with both listeners attached.
        animator.start();
    }

    /**
     * Takes progress as a fraction, since the caller passes cpuUsage / 100. The ring animates
     * toward it, and the optional text shows a truncated percentage, so 0.423 shows as "42%".
     */
    private void animateCircularProgress(final HoloCircularProgressBar progressBar, final float progress, int duration, final TextView tv_progress_value) {
        animator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        animator.setDuration(duration);

        // Set animation listener
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(progress);
                if (tv_progress_value != null) {
                    // The null check lets callers pass no text view and animate only the ring.
                    tv_progress_value.setText(String.format("%d", (int) (progress * 100)) + "%");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

        });

        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progressBar.setProgress((Float) animator.getAnimatedValue());
                if (tv_progress_value != null) {
                    tv_progress_value.setText(String.format("%d", (int) (((Float) animator.getAnimatedValue()) * 100)) + "%");
                }
            }
        });
        // Places the marker at the target before the animation starts, so the marker shows where
        // the ring is heading.
        progressBar.setMarkerProgress(progress);
        animator.start();
    }

    /**
     * An inner, non-static class, so it reads and writes the activity's fields and views directly
     * from both its background and main-thread callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    public class CpuMonitorTask extends AsyncTask<Void, Void, Void> {
        /**
         * Updates the user interface with the latest CPU readings.
         */
        @Override
        protected void onProgressUpdate(Void... params) {

            // Uses the same conversion as the battery receiver and writes the same progressMax.
            // Both read mUsingCelsius, so they always set the same maximum.
            int progressVal = 0;
            if (mUsingCelsius) {
                progressVal = (int) cpuTempature;
                progressMax = 100;
            } else {
                progressVal = (int) (1.8f * cpuTempature + 32);
                progressMax = 212;
            }

            pb_cpu_temp.setMax((int) progressMax);
            // The width is read again on each update, so once the bar has been laid out the thumb
            // gets a real position.
            cpuBarWidth = pb_cpu_temp.getWidth();

            animateProgressBar(pb_cpu_temp, thumb_pb_cpu_temp, progressVal, 1000, tv_temp_cpu_val);
            // The ring animates over 100 ms, far shorter than the 2-second poll interval, so each
            // ring animation ends before the next reading arrives.
            animateCircularProgress(cpuProgressRing, cpuUsage / 100, 100, tv_cpu_info);
            // Update the text views.
            tv_cpu0.setText(CpuMonitor.getCpuClock(0));
            // Clocks for cores 0 to 7 are queried on every update, whatever coreCount is.
            tv_cpu1.setText(CpuMonitor.getCpuClock(1));
            tv_cpu2.setText(CpuMonitor.getCpuClock(2));
            tv_cpu3.setText(CpuMonitor.getCpuClock(3));
            tv_cpu4.setText(CpuMonitor.getCpuClock(4));
            tv_cpu5.setText(CpuMonitor.getCpuClock(5));
            tv_cpu6.setText(CpuMonitor.getCpuClock(6));
            tv_cpu7.setText(CpuMonitor.getCpuClock(7));

            // Usage at or above 75 turns the ring, text and performance icon deep orange; anything
            // lower turns them cyan. For example, 80 is orange and 74.9 is cyan.
            if (cpuUsage >= 75) {
                cpuProgressRing.setProgressColor(getResources().getColor(R.color.color_deep_orange));
                cpuProgressRing.setProgressBackgroundColor(getResources().getColor(R.color.color_progress_bar_bg));
                tv_cpu_info.setTextColor(getResources().getColor(R.color.color_deep_orange));
                ((ImageView) findViewById(R.id.img_performance)).setColorFilter(getResources().getColor(R.color.color_deep_orange));
            } else {
                cpuProgressRing.setProgressColor(getResources().getColor(R.color.color_cyan_1));
                cpuProgressRing.setProgressBackgroundColor(getResources().getColor(R.color.color_progress_bar_bg));
                tv_cpu_info.setTextColor(getResources().getColor(R.color.color_cyan_1));
                ((ImageView) findViewById(R.id.img_performance)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
            }
        }

        /**
         * Performs the work on a separate thread. We aren't updating the UI so
         * it's ok to call from here.
         *
         * @param params Not used.
         * @return Not used.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                while (!isCancelled()) {
                    // The raw reading is in tenths of a degree, so 452 becomes 45.2.
                    cpuTempature = ((float) CpuMonitor.getCpuTemperature()) / 10;
                    // A reading below 10, or one with the same whole degree as the battery
                    // temperature, is replaced by the battery temperature plus 8.6. For example, a
                    // battery reading of 31.2 gives 39.8.
                    if (cpuTempature < 10 || (int) cpuTempature == (int) BatteryConstants.temperature) {
                        cpuTempature = BatteryConstants.temperature + 8.6f;
                    }


                    cpuUsage = CpuMonitor.getCpuUsage();
                    // Update the ui.
                    publishProgress();
                    try {
                        // Waits 2 seconds between readings. An interrupt from cancel(true) lands
                        // here, and the loop condition then ends the loop.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any other exception ends the loop, and the task finishes normally.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cpuTask.cancel(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when the loop ended without being cancelled, that is, after an exception.
            // It clears cpuTask so the ended task is no longer referenced.
            super.onPostExecute(result);
            cpuTask = null;
        }
    }
}
