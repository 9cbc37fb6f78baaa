/*
 * Shows a remote privacy-policy page in an embedded WebView below a custom title bar whose back
 * button closes the screen. onCreate sets up the window, back button, title font and status bar,
 * then configures the WebView and starts the load. The status bar is colored by API level: a
 * window color from API 21, otherwise a tinted placeholder view sized by getStatusBarHeight. A
 * failed load swaps the web view for a no-connection message.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.TextFontApplier;

public class ActivityPolicyView extends AppCompatActivity {
    private WebView webView;
    private FrameLayout backButton;

    /**
     * The listener is attached only to the back button. Any other id falls to the default branch
     * and does nothing.
     */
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
        // Called only below API 21, so this runs on API 19 and 20. The status bar view is sized
        // to fill the space the translucent status bar frees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            // The height goes into the view's existing LayoutParams with no setLayoutParams call.
            // This works because onCreate reaches here before the first layout pass, which then
            // uses the new height.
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
        // From API 23, the light status bar flag gives dark icons, so the bar can be white. Before
        // that it stays opaque black.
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

    public int getStatusBarHeight() {
        int result = 0;
        // The platform's status_bar_height dimen is looked up by name at runtime. If the lookup
        // returns 0, the height stays 0 and the tinted placeholder collapses to nothing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);
        initBackButton();
        initTitle();
        initStatusBar();

        this.webView = (WebView) findViewById(R.id.policy_view);
        // JavaScript is enabled so the loaded page's scripts can run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the content at the view's edge and take no layout width.
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page is hidden and the no-connection text shown.
                webView.setVisibility(View.GONE);
                findViewById(R.id.tv_no_connection).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The clicked URL is loaded in this same view and true is returned, so links are
                // followed inside this screen rather than passed to another app.
                view.loadUrl(url);
                return true;
            }
        };
        this.webView.setWebViewClient(webViewClient);
        // File access is turned off so this WebView cannot load file: URLs from the device.
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.loadUrl("https://www.policy-page.example/posts/privacy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
