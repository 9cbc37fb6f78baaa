/*
 * Shows a full-screen charging panel that tracks battery broadcasts and closes itself when the
 * screen turns off. onCreate inflates the layout, reads the temperature-unit setting, starts
 * native ad loading, binds views and caches the battery capacity. onStart registers one receiver
 * for battery-change and screen-off events, and onStop unregisters it. Each battery event writes
 * the readings into the static fields of BatteryConstants first, and only then calls
 * updateChargeColors and updateBatteryDetails, because both of those read the values back from
 * those static fields.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdLayout;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class ActivitySmartLock extends Activity {

    private TextView batteryPercentView;
    private TextView timeRemainView;
    private TextView hourView;
    private TextView minuteView;
    private ShimmerTextView speedView;
    private ShimmerTextView continuousView;
    private ShimmerTextView trickleView;
    private ImageView continuousImage;
    private ImageView trickleImage;
    private FrameLayout closeButton;
    private TextView tempValueView;
    private TextView voltageValueView;
    private TextView capacityValueView;
    private NativeAdLayout fbAdContainer;
    private FrameLayout amAdContainer;
    /**
     * Passed to NativeAdManager as its identifier, so ad requests from this screen are tagged with
     * the class name.
     */
    private String TAG = "ActivitySmartLock";
    private PowerDoctorDbHelper settings;
    private Shimmer shimmerAnimator;
    /**
     * Loaded in bindViews and played on the charge icon on every battery event; it is cleared
     * again only in the unplugged branch.
     */
    private Animation blinkAnimation;
    /**
     * The default is overwritten in onCreate from the stored setting, so this value only matters
     * if onCreate fails before that point.
     */
    private boolean useCelsius = true;
    private NativeAdManager adLoader;

    /**
     * A single receiver instance serves both registered actions, so it branches on the intent
     * action rather than using two receivers.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Stays 0 when the plugged value matches none of the known cases, so the clock then
            // reads 00:00.
            int timeRemain = 0;
            if (context == null || intent == null || getApplicationContext() == null) {
                return;
            }
            // Turning the screen off ends this activity instead of leaving it behind the lock.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                BatteryConstants.level = intent.getIntExtra("level", 0);
                BatteryConstants.plugged = intent.getIntExtra("plugged", -1);
                BatteryConstants.status = intent.getIntExtra("status", -1);
                // The extra is reported in tenths of a degree, and the float cast makes the
                // division exact, so a value of 315 becomes 31.5.
                BatteryConstants.temperature = (float) intent.getIntExtra("temperature", 0) / 10;
                BatteryConstants.batteryVoltage = intent.getIntExtra("voltage", 0);
                // The icon is made visible and blinking for every event; the unplugged case below
                // hides it again, so the net effect is that it shows only while plugged or full.
                findViewById(R.id.img_charge).startAnimation(blinkAnimation);
                findViewById(R.id.img_charge).setVisibility(View.VISIBLE);
                // When the status is full, this text is immediately replaced by the
                // charging-complete string.
                batteryPercentView.setText( getString(R.string.pc_current) +": " + BatteryConstants.level + "%" );
                // Estimated minutes: usage left when unplugged or full, otherwise time until full charge
                switch (BatteryConstants.status) {
                    case BatteryManager.BATTERY_STATUS_FULL:
                        // A full battery shows usage time instead of charge time, at 12 minutes
                        // per percent; for example, 100% gives 1200 minutes, which displays as
                        // 20:00.
                        timeRemain = BatteryConstants.level * 12;
                        batteryPercentView.setText(R.string.du_charging_complete);
                        timeRemainView.setText(R.string.pc_time_remaining);
                        break;
                    default:
                        switch (BatteryConstants.plugged) {
                            case 0:
                                timeRemain = BatteryConstants.level * 12;
                                timeRemainView.setText(R.string.pc_time_remaining);
                                findViewById(R.id.img_charge).clearAnimation();
                                findViewById(R.id.img_charge).setVisibility(View.GONE);
                                break;
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                // AC charging is modelled at 1.5 minutes per missing percent,
                                // using integer division: at level 40, (61 × 3) / 2 = 91 minutes,
                                // which displays as 01:31.
                                timeRemain = (101 - BatteryConstants.level) * 3 / 2;
                                timeRemainView.setText(R.string.pc_full_charge_left);
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                                // USB charging is modelled twice as slow as AC: at level 40, 61 ×
                                // 3 = 183 minutes, which displays as 03:03.
                                timeRemain = (101 - BatteryConstants.level) * 3;
                                timeRemainView.setText(R.string.pc_full_charge_left);
                                break;
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                // Wireless uses the same rate as USB.
                                timeRemain = (101 - BatteryConstants.level) * 3;
                                timeRemainView.setText(R.string.pc_full_charge_left);
                                break;
                            default:
                                break;
                        }
                }
                // Must run after the static fields above are written, because it decides the
                // highlighted stage from plugged, status and level.
                updateChargeColors();
                // Zero-pads hours and minutes to two digits; for example, 91 minutes gives "01"
                // and "31".
                hourView.setText(timeRemain / 60 < 10 ? "0" + timeRemain / 60 : "" + timeRemain / 60);
                minuteView.setText(timeRemain % 60 < 10 ? "0" + timeRemain % 60 : "" + timeRemain % 60);
                // Reads the temperature and voltage stored above, plus the capacity cached in
                // onCreate.
                updateBatteryDetails();
            }
        }
    };

    /**
     * Looks up both ad containers, then loads ads only when AdsUtils allows it. The third
     * container is passed as null. Any exception from loadAds is only logged, so a failed ad
     * request does not close the charging screen.
     */
    private void loadNativeAds() {
        fbAdContainer = findViewById(R.id.native_ad_fb_container);
        amAdContainer = findViewById(R.id.native_ad_am_container);
        if (AdsUtils.canShowAds(getApplicationContext())) {
            adLoader = new NativeAdManager(getApplicationContext(), TAG);
            adLoader.setAdContainers(amAdContainer, fbAdContainer, null);
            adLoader.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);
            try {
                adLoader.loadAds();
            } catch (Exception e) {
                Log.i("ads.debug", "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * setNavigationBarColor exists only from API 21, which is why it is guarded by the SDK check;
     * the close icon is tinted on every version.
     */
    private void setupWindowColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#223860"));
        }
        ((ImageView) findViewById(R.id.img_close)).setColorFilter(getResources().getColor(R.color.color_black));
    }

    /**
     * Caches the views that the receiver and updateChargeColors write to. It runs in onCreate,
     * which comes before the receiver is registered in onStart, so those fields are set before the
     * first event arrives.
     */
    private void bindViews() {
        batteryPercentView = findViewById(R.id.tv_battery_percent);
        timeRemainView = findViewById(R.id.tv_time_remain);
        hourView = findViewById(R.id.tv_time_h);
        minuteView = findViewById(R.id.tv_time_min);
        speedView = findViewById(R.id.tv_speed);
        continuousView = findViewById(R.id.tv_continuous);
        trickleView = findViewById(R.id.tv_trickle);
        continuousImage = findViewById(R.id.img_continuous);
        trickleImage = findViewById(R.id.img_trickle);
        closeButton = findViewById(R.id.btn_close);
        // Every path of the handler ends in finish(), so the close button always tries to dismiss
        // the screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    finish();
                }catch (IllegalStateException e){
                    finish();
                }catch (Exception e){
                    finish();
                }
            }
        });

        tempValueView = findViewById(R.id.tv_battery_temp_value);
        voltageValueView = findViewById(R.id.tv_battery_von_value);
        capacityValueView = findViewById(R.id.tv_battery_cap_value);
        // Loaded here with the other view setup so it exists before the first battery event uses
        // it.
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
    }

    private void applyFonts() {
        TextFontApplier applier = new TextFontApplier(this);
        applier.applyTitleFont((TextView) findViewById(R.id.smart_charge));
        applier.applyFont((TextView) findViewById(R.id.tv_battery_percent));
        applier.applyFont((TextView) findViewById(R.id.tv_time_remain));
        applier.applyFont((TextView) findViewById(R.id.tv_time_h));
        applier.applyFont((TextView) findViewById(R.id.tv_h));
        applier.applyFont((TextView) findViewById(R.id.tv_time_min));
        applier.applyFont((TextView) findViewById(R.id.tv_min));
        applier.applyFont((TextView) findViewById(R.id.tv_speed));
        applier.applyFont((TextView) findViewById(R.id.tv_continuous));
        applier.applyFont((TextView) findViewById(R.id.tv_trickle));
    }

    /**
     * Converts temperature with F = C × 1.8 + 32, so 31.5 °C shows as 88.7 °F. Voltages above 100
     * are treated as millivolts and divided by 1000, so 4200 shows as 4.2; smaller values are
     * shown as they are. Remaining capacity is the cached capacity scaled by the level: 4000 / 100
     * × 50 gives 2000.
     */
    private void updateBatteryDetails() {
        if (useCelsius) {
            tempValueView
                    .setText(String.format("%.1f", BatteryConstants.temperature) + "°C");
        } else {
            float fahrenheitTemperature = BatteryConstants.temperature * 1.8f + 32;
            tempValueView.setText(String.format("%.1f", fahrenheitTemperature)
                    + "°F");
        }
        if (BatteryConstants.batteryVoltage > 100) {
            voltageValueView.setText(String.format("%.1f", ((float) BatteryConstants.batteryVoltage / 1000))
                    + " " + getString(R.string.du_voltage_unit));
        } else {
            voltageValueView.setText(String.format("%.1f", (float) BatteryConstants.batteryVoltage)
                    + " " + getString(R.string.du_voltage_unit));
        }
        capacityValueView
                .setText(String.format("%d", (int) ((float) BatteryConstants.batteryCapacity / 100 * BatteryConstants.level))
                        + " " + getString(R.string.du_battery_capacity_unit));
    }

    /**
     * Highlights the charging stage while plugged in. Below 90% the speed label shimmers. From 90
     * to 94% the continuous label shimmers. From 95% the trickle label shimmers. When full, all
     * stages are lit with no shimmer, and when unplugged, all stages are dimmed to half alpha.
     * Each branch cancels the shimmer first, so at most one label animates at a time.
     */
    public void updateChargeColors() {
        if (BatteryConstants.plugged > 0) {
            if (BatteryConstants.status == BatteryManager.BATTERY_STATUS_FULL) {
                shimmerAnimator.cancel();
                speedView.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                continuousView.setTextColor(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleView.setTextColor(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                continuousImage.setColorFilter(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleImage.setColorFilter(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));

                continuousImage.setAlpha((float) 1);
                trickleImage.setAlpha((float) 1);
            } else if (BatteryConstants.level < 90) {
                shimmerAnimator.cancel();
                speedView.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                continuousView.setTextColor(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                trickleView.setTextColor(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                continuousImage.setColorFilter(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                trickleImage.setColorFilter(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                continuousImage.setAlpha((float) 0.5);
                trickleImage.setAlpha((float) 0.5);
                shimmerAnimator.start(speedView);
            } else if (BatteryConstants.level < 95) {
                shimmerAnimator.cancel();
                speedView.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                continuousView.setTextColor(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleView.setTextColor(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                continuousImage.setColorFilter(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleImage.setColorFilter(getResources()
                        .getColor(R.color.color_tv_battery_normal));
                continuousImage.setAlpha((float) 1);
                trickleImage.setAlpha((float) 0.5);
                shimmerAnimator.start(continuousView);
            } else {
                shimmerAnimator.cancel();
                speedView.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                continuousView.setTextColor(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleView.setTextColor(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                continuousImage.setColorFilter(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                trickleImage.setColorFilter(getResources()
                        .getColor(R.color.color_step_fast_charge_enable));
                continuousImage.setAlpha((float) 1);
                trickleImage.setAlpha((float) 1);
                shimmerAnimator.start(trickleView);
            }
        } else {
            shimmerAnimator.cancel();
            speedView.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
            continuousView.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
            trickleView.setTextColor(getResources().getColor(R.color.color_tv_battery_normal));
            continuousImage.setColorFilter(getResources().getColor(R.color.color_tv_battery_normal));
            trickleImage.setColorFilter(getResources().getColor(R.color.color_tv_battery_normal));
            continuousImage.setAlpha((float) 0.5);
            trickleImage.setAlpha((float) 0.5);
        }

    }
    /**
     * requestWindowFeature is called before setContentView, because window features must be
     * requested before content is set. Failures during setup call finish() instead of crashing the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AudienceNetworkAds.initialize(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                setContentView(R.layout.activity_smart_lock);
            } catch (SecurityException e) {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            settings = new PowerDoctorDbHelper(this);
            shimmerAnimator = new Shimmer();
            // The stored flag chooses whether updateBatteryDetails shows Celsius or Fahrenheit.
            if (settings.getStaticBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
                useCelsius = true;
            } else {
                useCelsius = false;
            }

            // Called before bindViews; it looks up its own containers, so it does not depend on
            // the fields that bindViews sets.
            loadNativeAds();
            try{
                bindViews();
                applyFonts();
                setupWindowColors();
            }catch (Exception e){
                finish();
            }
            // Cached in a static field, because updateBatteryDetails reads the capacity from there
            // on every battery event.
            BatteryConstants.batteryCapacity = AppUtils.getBatteryCapacity(getApplicationContext());
        }
        catch (Exception e){
            finish();
        }

    }

    /**
     * Closes the settings database helper and clears the reference, so a second pass through
     * onDestroy skips the close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (settings != null) {
                settings.closeDatabase();
                settings = null;
            }
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
     * battery state at once, and the panel fills in as soon as it starts. Registering the same
     * receiver twice adds the screen-off filter to it; it does not create a second receiver.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (batteryReceiver != null) {
                registerReceiver(this.batteryReceiver, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                registerReceiver(this.batteryReceiver, new IntentFilter(
                        Intent.ACTION_SCREEN_OFF));
            }
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }

    }

    /**
     * A single unregister call removes the receiver for both filters added in onStart, which keeps
     * registration paired with the start and stop lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

}
