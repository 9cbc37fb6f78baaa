/*
 * Shows a charge-history screen: a pie of three charge counts with the total in its center, rows
 * about the last charge, and a three-page pager of per-day charts under a date label. onCreate
 * binds views, applies fonts and window colors, and sets up the pager and the pie. Each onResume
 * then reads the counts and last-charge values from the "config" SharedPreferences and redraws the
 * pie. Tapping a slice shows its percentage and color icon in the center, and clearing the
 * selection restores the total. onDestroy releases the ad manager, if one was made, and closes the
 * database helper.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryHistoryDates;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.facebook.ads.NativeAdLayout;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import me.relex.circleindicator.CircleIndicator;

public class ActivityBatteryUsage extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnChartValueSelectedListener {

    /**
     * Log tag, also passed to NativeAdManager as its name.
     */
    private String tag = "ActivityBatteryUsage";

    private PieChart chart;

    private TextView chartCenterText;
    private ImageView chartColorIcon;
    private com.rey.material.widget.RelativeLayout backButton;
    private com.rey.material.widget.FrameLayout moreButton;
    private CircleIndicator indicator;
    private TextView dateView;
    private TextView healthyView;
    private TextView normalView;
    private TextView overView;
    private TextView lastFullView;
    private TextView modeView;
    private TextView durationView;
    private TextView quantityView;
    private PagerAdapter pagerAdapter;
    private PowerDoctorDbHelper statsCollector;
    private ViewPager viewPager;
    private SharedPreferences prefs;

    /**
     * Charge counts that loadPreferences reads from the keys "status_full", "status_normal" and
     * "status_over". updatePieChart and both selection callbacks derive every percentage from
     * these three fields.
     */
    private int fullCount = 0;
    private int normalCount = 0;
    private int overCount = 0;

    /**
     * Shared by the back and more buttons and dispatched on view id; any other id is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_more:
                    openPowerUsageSummary(ActivityBatteryUsage.this);
                    break;

                case R.id.btn_back:
                    ActivityBatteryUsage.this.onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Set system-bars color on Lollipop.
     */
    private void setupWindow() {
        // From Lollipop on, the window paints the status bar itself. On Marshmallow and later it
        // is white with dark icons, using the light-status-bar flag that exists only from that
        // level; between the two levels it is black. Below Lollipop the layout's
        // statusBarBackground view is painted black instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            }
            else {
                window.setStatusBarColor(Color.BLACK);
            }

        } else {
            applyStatusBarColor(findViewById(R.id.statusBarBackground),
                    Color.BLACK);
        }

        // The back icon is tinted cyan on every API level, after the branch.
        ImageView backIcon = (ImageView)findViewById(R.id.ic_back);
        backIcon.setColorFilter((getResources().getColor(R.color.color_cyan_1)));
    }

    private void updatePieChart() {

        int totalCount = fullCount + normalCount + overCount;

        // The three ints add up before the "" turns the sum into text, so counts 5, 3 and 2 show
        // "10", not "532".
        chartCenterText.setText(fullCount + normalCount + overCount + "");

        // Example: full 5, normal 3 and over 2 give a total of 10, with normal 30.0, over 20.0 and
        // healthy 100 - 20 - 30 = 50.
        float normalWeight = normalCount * 100f/totalCount;
        float overWeight = overCount * 100f/totalCount;
        // Healthy is the remainder after truncating the other two, not a share of fullCount, so
        // any truncation loss lands in it: counts 1, 1, 1 give 33, 33 and 34. With no records the
        // divisions give NaN, (int)NaN is 0, and healthy becomes 100.
        float healthyWeight = 100 - (int)overWeight - (int)normalWeight;

        // Any slice under 2 is raised to 2 so it stays visible. The three values can then sum past
        // 100, and the pie draws each one by its share of their sum. With no records the slices
        // are 2, 100 and 2.
        if ((int)healthyWeight < 2) healthyWeight = 2f;
        if ((int)normalWeight < 2) normalWeight = 2f;
        if ((int)overWeight < 2) overWeight = 2f;

        ArrayList<PieEntry> entries = new ArrayList<>();

        // X values 0, 1 and 2 identify the slices for onValueSelected. The entry order must match
        // the color order below: normal, healthy, over.
        PieEntry entry1 = new PieEntry((int)normalWeight);
        entry1.setX(0);

        PieEntry entry2 = new PieEntry((int)healthyWeight);
        entry2.setX(1);

        PieEntry entry3 = new PieEntry((int)overWeight);
        entry3.setX(2);

        entries.add(entry1);
        entries.add(entry2);
        entries.add(entry3);


        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(getResources().getColor(R.color.color_battery_charge_normal));
        colors.add(getResources().getColor(R.color.color_battery_charge_healthy));
        colors.add(getResources().getColor(R.color.color_battery_charge_over));

        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        chart.setData(data);

        // Clears any slice still selected from before the reload.
        chart.highlightValues(null);

        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        chart.invalidate();
    }

    private void loadAds() {
        // Ads
        if (AdsUtils.canShowAds(this.getApplicationContext())) {
            fbAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amAdContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            adsLayout = (RelativeLayout) findViewById(R.id.view_ads);

            adManager = new NativeAdManager(this.getApplicationContext(), tag);
            adManager.setAdContainers(amAdContainer, fbAdContainer, adsLayout);
            adManager.setAdUnitIds(R.string.am_native_ads, R.string.fb_native_ads);

            try {
                adManager.loadAds();
            } catch (Exception ex) {
                Log.i("usage.debug", "Exception = " + ex.getMessage());
            }
        }
    }

    private FrameLayout amAdContainer;
    private NativeAdLayout fbAdContainer;
    private RelativeLayout adsLayout;
    NativeAdManager adManager;

    public void applyStatusBarColor (View statusBar, int color){
        // Below KitKat nothing happens. From KitKat on, the status bar turns translucent, and the
        // given view is sized to the status-bar height and painted with color so it sits behind
        // the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }


    private void loadPreferences(){
        fullCount = prefs.getInt("status_full", 0);
        normalCount = prefs.getInt("status_normal", 0);
        overCount = prefs.getInt("status_over", 0);
        // A zero count leaves the view's current text unchanged.
        if (fullCount != 0) healthyView.setText(fullCount + "");
        if (normalCount != 0) normalView.setText(normalCount + "");
        if (overCount != 0) overView.setText(overCount + "");

        String lastFullDate;
        // A missing "last_full" key gives a Date of -1 ms. The row is filled only when the date
        // key is not "no_record": it shows just the time when the date is today, and the date for
        // any other day.
        Date lastFullTime = new Date(prefs.getLong("last_full", -1));
        lastFullDate = BatteryHistoryDates.getDateKey(lastFullTime);
        if (!lastFullDate.equals("no_record")) {
            if (!lastFullDate.equals(BatteryHistoryDates.getTodayText())){
                lastFullView.setText(BatteryHistoryDates.formatDate(lastFullTime));
            }
            else {
                lastFullView.setText(BatteryHistoryDates.formatTime(lastFullTime));
            }
        }

        // Each of these three rows falls back to the no-charger-record text when its key is
        // missing.
        modeView.setText(prefs.getString("last_charging_mode", getString(R.string.du_no_charger_record)));
        durationView.setText(prefs.getString("duration", getString(R.string.du_no_charger_record)));
        quantityView.setText(prefs.getString("quantity", getString(R.string.du_no_charger_record)));
    }

    /**
     * Bind views.
     */
    public void bindViews() {
        chart = (PieChart) findViewById(R.id.chart_battery_charge_count);
        chartCenterText = (TextView) findViewById(R.id.tv_chart_battery_charge_count);
        chartColorIcon = (ImageView) findViewById(R.id.img_chart_item_color);
        backButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_back);
        moreButton =(com.rey.material.widget.FrameLayout) findViewById(R.id.btn_more);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        viewPager = (ViewPager) findViewById(R.id.chart);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        dateView = (TextView) findViewById(R.id.date);
        healthyView = (TextView) findViewById(R.id.value_info_healthy);
        normalView = (TextView) findViewById(R.id.value_info_normal);
        overView = (TextView) findViewById(R.id.value_info_over);
        lastFullView = (TextView) findViewById(R.id.value_last_full);
        modeView = (TextView) findViewById(R.id.value_mode);
        durationView = (TextView) findViewById(R.id.value_duration);
        quantityView = (TextView) findViewById(R.id.value_quantity);

        // prefs is assigned here, so bindViews must run before onResume calls loadPreferences.
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Starts on today, which matches the pager's initial page 2.
        dateView.setText(BatteryHistoryDates.getTodayText());
    }

    public static void openPowerUsageSummary(Context context) {
        try {
            // Any exception while resolving or starting the settings screen is caught and dropped.
            final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

            PackageManager pm = context.getPackageManager();
            // The activity is started only after the intent resolves, so where nothing resolves a
            // press does nothing.
            if (pm != null) {
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                if (resolveInfo != null) {
                    // Start to show settings of Battery
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * Apply Fonts.
     */
    public void applyTextStyles() {
        TextFontApplier fontApplier = new TextFontApplier(getApplicationContext());
        fontApplier.applyLabelFont(chartCenterText);
        fontApplier.applyTitleFont((TextView) findViewById(R.id.title_monitor));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.last_charge));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.last_3_days_charge));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.tv_more));

        fontApplier.applyFont((TextView) findViewById(R.id.label_last_full));
        fontApplier.applyFont((TextView) findViewById(R.id.value_last_full));
        fontApplier.applyFont((TextView) findViewById(R.id.label_mode));
        fontApplier.applyFont((TextView) findViewById(R.id.value_mode));
        fontApplier.applyFont((TextView) findViewById(R.id.label_duration));
        fontApplier.applyFont((TextView) findViewById(R.id.value_duration));
        fontApplier.applyFont((TextView) findViewById(R.id.label_quantity));
        fontApplier.applyFont((TextView) findViewById(R.id.value_quantity));


        fontApplier.applyFont((TextView) findViewById(R.id.battery_trend));
        fontApplier.applyFont((TextView) findViewById(R.id.date));
        fontApplier.applyFont((TextView) findViewById(R.id.label_info_healthy));
        fontApplier.applyFont((TextView) findViewById(R.id.label_info_full));
        fontApplier.applyFont((TextView) findViewById(R.id.label_info_over));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.value_info_healthy));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.value_info_normal));
        fontApplier.applyTitleFont((TextView) findViewById(R.id.value_info_over));
    }

    /**
     * Returns status-bar height (in pixels).
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    public void setupPieChart() {
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(60f);
        chart.setTransparentCircleRadius(65f);
        // The total and the percentages are shown in the separate chartCenterText view, so the
        // chart's own center text and entry labels are turned off.
        chart.setDrawCenterText(false);
        chart.setDrawEntryLabels(false);

        chart.setRotationAngle(0);
        // disable rotation of the chart by touch
        chart.setRotationEnabled(false);
        // With the listener set below, a tap on a slice reaches onValueSelected and a tap that
        // clears it reaches onNothingSelected.
        chart.setHighlightPerTapEnabled(true);

        // add a selection listener
        chart.setOnChartValueSelectedListener(this);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Runs after super.onBackPressed, so the slide and fade apply to leaving this screen.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_usage);

        statsCollector = new PowerDoctorDbHelper(getApplicationContext());

        // Order matters. bindViews sets chart, viewPager, indicator and prefs, which
        // setupViewPager, setupPieChart and the later onResume all use. applyTextStyles also needs
        // chartCenterText from bindViews.
        loadAds();
        bindViews();
        applyTextStyles();
        setupWindow();
        setupViewPager();
        setupPieChart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            adManager.destroy();
        }

        if (statsCollector != null) {
            statsCollector.closeDatabase();
            statsCollector = null;
        }

        Runtime.getRuntime().gc();
    }

    @Override
    public void onNothingSelected() {
        // Puts the total count back in the center and hides the slice color icon.
        chartCenterText.setText(fullCount + normalCount + overCount + "");
        chartColorIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so the counts and last-charge rows follow the current
        // preferences; the pie is then redrawn from those counts.
        loadPreferences();
        updatePieChart();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (e == null)
            return;

        int totalCount = fullCount + normalCount + overCount;

        // These percentages are not clamped, so a slice drawn at the minimum of 2 can read lower:
        // 1 over-charge in 100 draws as 2 but shows "1%". With no records, normal and over show
        // "0%" and healthy shows "100%".
        float normalWeight = normalCount * 100f/totalCount;
        float overWeight = overCount * 100f/totalCount;

        chartColorIcon.setVisibility(View.VISIBLE);
        switch((int)e.getX()) {

            case 0:
                chartCenterText.setText((int)normalWeight + "" + "%");
                chartColorIcon.setImageResource(R.drawable.shape_status_normal);
                break;

            case 1:
                // Uses the same remainder rule as updatePieChart; the subtraction runs on ints
                // before "" makes it text.
                chartCenterText.setText(100 - (int)overWeight - (int)normalWeight + "" + "%");
                chartColorIcon.setImageResource(R.drawable.shape_status_healthy);
                break;

            case 2:
                chartCenterText.setText((int)overWeight + ""+"%");
                chartColorIcon.setImageResource(R.drawable.shape_status_over);
                break;
        }

    }

    private void setupViewPager() {
        pagerAdapter = new UsagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on today, the last page. An offscreen limit of 2 keeps both neighbours
        // of any page alive, so with three pages none are torn down while swiping.
        viewPager.setCurrentItem(2);
        viewPager.setOffscreenPageLimit(2);

        // The indicator dots follow the pager, and the listener added next keeps dateView in step
        // with the page.
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions follow the adapter's page order: 0 is before yesterday, 1 is yesterday and 2
        // is today.
        switch (position) {
            case 0:
                dateView.setText(BatteryHistoryDates.getBeforeYesterdayText());
                break;

            case 1:
                dateView.setText(BatteryHistoryDates.getYesterdayText());
                break;

            case 2:
                dateView.setText(BatteryHistoryDates.getTodayText());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Creates a new day-chart fragment for each of the three pages on request, in the same order
     * as the dates in onPageSelected.
     */
    class UsagePagerAdapter extends FragmentPagerAdapter {

        public UsagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 return null. getCount returning 3 keeps callers within range.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = BeforeYesterdayFragment.newInstance();
                    break;

                case 1:
                    fragment = YesterdayUsageFragment.newInstance();
                    break;

                case 2:
                    fragment = TodayUsageFragment.newInstance();
                    break;

                default: break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem.
            return 3;
        }
    }
}
