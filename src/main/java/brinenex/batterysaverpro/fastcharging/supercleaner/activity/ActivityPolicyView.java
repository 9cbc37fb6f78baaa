package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

/**
 * Shows the privacy policy page in a WebView. If loading fails, a "no connection" message replaces
 * the page.
 */
public class ActivityPolicyView extends AppCompatActivity {
    private WebView webView;
    private FrameLayout backButton;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    return;
                default:
                    return;
            }
        }
    };

    public void tintStatusBarView(View statusBarView, int color) {
        // Called only below API 21, so this runs on API 19 and 20. 67108864 is
        // FLAG_TRANSLUCENT_STATUS, and the status bar view is sized to fill the space it frees.
        if (Build.VERSION.SDK_INT >= 19) {
            // translucent status bar
            getWindow().setFlags(67108864, 67108864);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.setBackgroundColor(color);
        }
    }

    public void initBackButton() {
        this.backButton = (FrameLayout) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this.backClickListener);
    }

    public void initTitle() {
        new TextFontApplier(getApplicationContext()).applyTitleFont((TextView) findViewById(R.id.title_name));
    }

    public void initStatusBar() {
        // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. From API 23, flag 8192 (light
        // status bar) gives dark icons, so the bar can be white (-1). Before that it stays opaque
        // black (-16777216).
        if (Build.VERSION.SDK_INT >= 21) {
            Window win = getWindow();
            win.addFlags(Integer.MIN_VALUE);
            if (Build.VERSION.SDK_INT >= 23) {
                win.getDecorView().setSystemUiVisibility(8192);
                win.setStatusBarColor(-1);
            } else {
                win.setStatusBarColor(-16777216);
            }
        } else {
            tintStatusBarView(findViewById(R.id.statusBarBackground), -16777216);
        }
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_cyan_1));
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and the height then stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE (1) has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_privacy_policy);
        initBackButton();
        initTitle();
        initStatusBar();

        this.webView = (WebView) findViewById(R.id.policy_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // 33554432 is SCROLLBARS_OUTSIDE_OVERLAY.
        this.webView.setScrollBarStyle(33554432);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // GONE (8) hides the page and VISIBLE (0) shows the no-connection text.
                webView.setVisibility(8);
                findViewById(R.id.tv_no_connection).setVisibility(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView. Returning true keeps the default handling
                // from passing it elsewhere.
                view.loadUrl(url);
                return true;
            }
        };
        this.webView.setWebViewClient(webViewClient);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.loadUrl("https://www.policy-page.example/posts/privacy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
