/*
 * Shows the battery saver screen: a tab strip over a ViewPager whose pages come from
 * BatterySaverPagerAdapter, with back and settings buttons, status bar styling and optional banner
 * ads. onCreate sets the layout, then sets up the tabs, title font, status bar and ads in that
 * order. The tab host and the pager are linked both ways, so swiping and tapping stay in step.
 * Results from started activities are passed on to every fragment in the support manager, and
 * leaving always reports RESULT_OK to the caller.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batterysaver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.activity.ActivitySettingBatterySaver;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.AdsUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.ads.NativeAdManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.materialtab.BatterySaverPagerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.materialtab.MaterialTabHost;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

import com.google.android.gms.ads.AdView;
import com.rey.material.widget.FrameLayout;

public class ActivityBatterySaver extends AppCompatActivity implements ActionBar.TabListener{
    private MaterialTabHost tabHost;
    private BatterySaverPagerAdapter tabAdapter;
    private ViewPager viewPager;
    private FrameLayout backButton;
    private PowerDoctorDbHelper settingsStore;
    private FrameLayout settingButton;
    private AdView adView;
    private RelativeLayout fbAdContainer;
    private android.widget.FrameLayout adContainer;
    /**
     * Created only when ads may be shown, so it stays null otherwise and onDestroy checks for
     * that.
     */
    NativeAdManager adLoader;
    private String TAG = ActivityBatterySaver.class.getSimpleName();

    public void tintStatusBarView(View statusBarView, int tintColor) {
        // Has an effect only from KitKat on, and initStatusBar calls it only below Lollipop. It
        // makes the bar translucent and fills the placeholder view behind it at the bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBarView.getLayoutParams().height = statusBarHeight;
            statusBarView.setBackgroundColor(tintColor);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves both header buttons by checking the clicked view's id.
            switch (view.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_setting:
                    openSettings();

                    break;
            }
        }
    };
    public void initAds(){
        // When ads are not allowed, no views are bound, nothing is loaded and adLoader stays null.
        if (AdsUtils.canShowAds(getApplicationContext())) {
            adView = (AdView) findViewById(R.id.ads_am_view);
            fbAdContainer = (RelativeLayout) findViewById(R.id.ads_fb_view);
            adContainer = (android.widget.FrameLayout) findViewById(R.id.view_ads);
            adLoader =  new NativeAdManager(getApplicationContext(), TAG);
            // All three ad views are handed to the loader before loadAds is called.
            adLoader.setBannerAdViews(adView,fbAdContainer,adContainer);
            adLoader.loadAds();
        }

    }

    public void initTabs(){

        backButton = (FrameLayout)findViewById(R.id.btn_back);
        settingButton = (FrameLayout)findViewById(R.id.btn_setting);

        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);

        tabHost = (MaterialTabHost)findViewById(R.id.tab_host);
        tabHost.alignTabsLeft();
        tabHost.setNewBackgroundColor(getResources().getColor(R.color.color_white));
        tabHost.setIndicatorColor(getResources().getColor(R.color.color_cyan_1));
        tabHost.setLayoutId(R.layout.tab_widget_battery_saver);
        tabAdapter = new BatterySaverPagerAdapter(getSupportFragmentManager());
        // Adds one title tab per adapter page, in page order, so tab index i always matches page
        // i.
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            tabHost.addTitleTab(tabAdapter.getPageTitleResId(i));

        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabAdapter);
        // Swipes report to the tab host so its indicator follows, and the tab listener below moves
        // the pager on taps, keeping both in step.
        viewPager.setOnPageChangeListener(tabHost);

        tabHost.setOnTabChangeListener(new MaterialTabHost.TabChangeListener() {
            @Override
            public void onTabSelected(int tab) {
                viewPager.setCurrentItem(tab);

            }
        });
        // Keeps up to two pages on each side of the current one alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);

    }
    public void initTitle(){
        new TextFontApplier(getApplicationContext()).applyTitleFont((TextView) findViewById(R.id.title_name));

    }

    public void initStatusBar(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Marshmallow and later use dark icons on a white bar, Lollipop a black bar, and older
            // versions tint the placeholder view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            tintStatusBarView(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        ImageView backIcon = (ImageView) findViewById(R.id.icon_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));


        backIcon = (ImageView) findViewById(R.id.icon_setting);
        backIcon.setColorFilter(getResources().getColor(R.color.color_cyan_1));


    }
    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 if the platform dimension is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Tab changes are handled by the MaterialTabHost listener set up in initTabs, so these
     * ActionBar callbacks do nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment in the support manager gets every result, including the one from the
        // settings screen started with request code 2, so each fragment must check the code
        // itself.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openSettings(){
        Intent intent = new Intent(getApplicationContext(),ActivitySettingBatterySaver.class);
        // Request code 2 marks the settings screen's result when it comes back through
        // onActivityResult.
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        // The caller always receives RESULT_OK with an empty intent.
        setResult(Activity.RESULT_OK,returnIntent);
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        settingsStore = new PowerDoctorDbHelper(getApplicationContext());
        initTabs();
        initTitle();
        initStatusBar();
        initAds();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // adLoader is null when ads were not allowed, which is why it is checked here.
        if(adLoader!=null) {
            adLoader.destroy();
        }

        Runtime.getRuntime().gc();

    }

}
