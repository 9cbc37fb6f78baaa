/*
 * Screen that hosts the app manager tabs. onCreate inflates the layout, starts banner ads when
 * allowed, builds a MaterialTabHost and a ViewPager fed by one AppsPagerAdapter, styles the status
 * bar and title, then asks for storage write permission if it is missing. The tab host and pager
 * are wired both ways, so swiping moves the indicator and tapping a tab moves the pager. Activity
 * results and permission results are passed on to every attached fragment, which does the actual
 * work with them. The status bar styling is applied again on every resume.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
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
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;
import brinenex.batterysaverpro.fastcharging.supercleaner.materialtab.AppsPagerAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.materialtab.MaterialTabHost;

import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * The Activity that houses the app manager tabs.
 */
public class ActivityAppsManager extends AppCompatActivity implements ActionBar.TabListener {
    public static boolean refreshPending = false, resumePending = false;
    NativeAdManager adManager;
    private FrameLayout btnBack;
    private MaterialTabHost tabHost;
    private AppsPagerAdapter pagerAdapter;
    private PowerDoctorDbHelper appsDataStore;
    private ViewPager viewPager;
    private AdView adView;
    private RelativeLayout fbAdContainer;
    private FrameLayout adContainer;

    private String adTag = "ActivityAppsManager";
    /**
     * Shared click handler that only reacts to btn_back, routing it through onBackPressed so the
     * exit animation also applies.
     */
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
            }
        }
    };

    private void setupStatusBar() {
        // Three paths: API 23 and up draws a white bar with dark icons, API 21–22 draws a black
        // bar, and older devices get a translucent bar with a black placeholder view beneath it.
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
            tintStatusBar(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        ImageView iconBack = (ImageView) findViewById(R.id.img_back);
        // The back icon is tinted on every call, including each resume.
        iconBack.setColorFilter(getResources().getColor(R.color.color_orange_1));

    }

    public void tintStatusBar(View statusBarPlaceHolder, int color) {
        // Below KitKat nothing is changed and the placeholder keeps its layout height and color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            // Sizing the placeholder to the real status bar height keeps content from sliding
            // under the translucent bar.
            statusBarPlaceHolder.getLayoutParams().height = statusBarHeight;
            statusBarPlaceHolder.setBackgroundColor(color);
        }
    }

    public void setupAds() {

        // When ads may not be shown, adManager stays null, which onDestroy checks for.
        if (AdsUtils.canShowAds(getApplicationContext())) {

            adView = (AdView) findViewById(R.id.ads_am_view);
            fbAdContainer = (RelativeLayout) findViewById(R.id.ads_fb_view);
            adContainer = (FrameLayout) findViewById(R.id.view_ads);
            adManager = new NativeAdManager(this.getApplicationContext(), adTag);

            // The views are handed over before loadAds so that loaded banners have somewhere to
            // appear.
            adManager.setBannerAdViews(adView, fbAdContainer, adContainer);
            adManager.loadAds();
        }
    }

    public void setupTabs() {
        btnBack = (FrameLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);
        tabHost = (MaterialTabHost) findViewById(R.id.tab_host);

        tabHost.alignTabsLeft();
        tabHost.setNewBackgroundColor(getResources().getColor(R.color.color_white));
        tabHost.setIndicatorColor(getResources().getColor(R.color.color_orange_1));
        tabHost.setLayoutId(R.layout.tab_widget_app_manager);
        pagerAdapter = new AppsPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // One tab per adapter page, in page order, so tab index and page index match; both
            // listeners below rely on this.
            tabHost.addTitleTab(pagerAdapter.getPageTitleResId(i));
        }

        // set up view pager
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The tab host receives page-change events and moves its indicator as the user swipes.
        viewPager.setOnPageChangeListener(tabHost);

        tabHost.setOnTabChangeListener(new MaterialTabHost.TabChangeListener() {

            @Override
            public void onTabSelected(int position) {

                // Tapping a tab moves the pager to the page with the same index.
                viewPager.setCurrentItem(position);
            }

        });

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not destroy their fragments' views.
        viewPager.setOffscreenPageLimit(3);

    }

    public void setupTitle() {

        TextFontApplier fontApplier = new TextFontApplier(getApplicationContext());
        TextView titleName = (TextView) findViewById(R.id.title_name);
        fontApplier.applyTitleFont(titleName);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is not found, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // super is not called; every fragment the manager holds receives the result and has to
        // check requestCode itself.
        List<Fragment> list = getSupportFragmentManager().getFragments();

        for (int i = 0; i < list.size(); i++)
            list.get(i).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so this transition replaces the default animation of the finishing
        // activity.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come first, because the setup methods below all find their views in this layout.
        setContentView(R.layout.activity_apps_manager);


        appsDataStore = new PowerDoctorDbHelper(getApplicationContext());

        setupAds();
        setupTabs();

        setupStatusBar();

        setupTitle();

        // check if the app has received the WRITE_EXTERNAL_STORAGE
        // permission and ask for it otherwise
        if (!AppUtils.hasStoragePermission(getApplicationContext()))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            // Released only when setupAds created it.
            adManager.destroy();
        }

        // Only requests a garbage collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to every fragment lets the storage request made in onCreate with request code
        // 2 reach the tabs.
        List<Fragment> list = getSupportFragmentManager().getFragments();

        for (Fragment f : list)
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reapplies the status bar flags and back icon tint each time the screen returns to the
        // front.
        setupStatusBar();
    }
}
