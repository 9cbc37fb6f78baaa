/*
 * Drives the ads of one screen. The caller sets containers, ad unit ids and layouts, calls
 * loadAds, and forwards resume, pause and destroy from its own lifecycle. The native ad asks AdMob
 * only from Facebook's onError, while the AdMob banner loads alongside it. Every fill goes through
 * show, which does nothing once destroy has set the destroyed flag, so callbacks that arrive after
 * the screen is gone change no views.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads one screen's native ad (Facebook first, AdMob when Facebook has none) and its AdMob banner
 * into the containers given. The containers stay hidden (GONE) until an ad is filled.
 */
public class NativeAdManager {
    /** Told when the user taps the native ad. */
    public interface NativeAdClickListener {
        void onAdClicked();
    }

    private final Context context;
    private final String tag;
    private FrameLayout amNativeContainer;
    private NativeAdLayout fbNativeContainer;
    private View nativeAdsView;
    private AdView amBanner;
    private RelativeLayout fbBannerContainer;
    private View bannerAdsView;
    /**
     * These are resource ids, not the id strings; getString resolves them at load time, so
     * setAdUnitIds must be called before loadAds.
     */
    private int amAdUnitRes;
    private int fbPlacementRes;
    private int fbLayoutRes;
    private int amLayoutRes;
    private NativeAdClickListener clickListener;
    /**
     * Kept so that destroy can release the Facebook native ad.
     */
    private NativeAd fbNativeAd;
    /**
     * Set once by destroy and never cleared. show and loadAmNativeAd check it, so callbacks
     * arriving after destroy do nothing.
     */
    private boolean destroyed;

    public NativeAdManager(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /** Containers of the native ad; adsView (may be null) is the card around them. */
    public void setAdContainers(FrameLayout amContainer, NativeAdLayout fbContainer, View adsView) {
        this.amNativeContainer = amContainer;
        this.fbNativeContainer = fbContainer;
        this.nativeAdsView = adsView;
    }

    /** Views of the banner; adsView (may be null) is the frame around them. */
    public void setBannerAdViews(AdView amBanner, RelativeLayout fbContainer, View adsView) {
        this.amBanner = amBanner;
        this.fbBannerContainer = fbContainer;
        this.bannerAdsView = adsView;
    }

    /** String resources of the AdMob ad unit id and the Facebook placement id. */
    public void setAdUnitIds(int amAdUnitRes, int fbPlacementRes) {
        this.amAdUnitRes = amAdUnitRes;
        this.fbPlacementRes = fbPlacementRes;
    }

    /** Layouts a filled Facebook / AdMob native ad is inflated from (0: the container as is). */
    public void setLayouts(int fbLayoutRes, int amLayoutRes) {
        this.fbLayoutRes = fbLayoutRes;
        this.amLayoutRes = amLayoutRes;
    }

    public void setOnAdClickListener(NativeAdClickListener listener) {
        this.clickListener = listener;
    }

    /** Loads the native ad and the banner, for whichever containers were set. */
    public void loadAds() {
        // The native path runs if either container is set. loadFbNativeAd always reads
        // fbPlacementRes, so a valid placement resource is needed even when only the AdMob
        // container exists.
        if (amNativeContainer != null || fbNativeContainer != null) {
            // Everything is hidden first, so nothing shows until a new request fills.
            hide(amNativeContainer, fbNativeContainer, nativeAdsView);
            loadFbNativeAd();
        }
        if (amBanner != null) {
            // The banner stays GONE until the listener's a() callback shows it.
            hide(amBanner, fbBannerContainer, bannerAdsView);
            amBanner.setAdListener(new AdListenerAdapter(context) {
                @Override
                public void a() {
                    super.a();
                    // layoutRes 0 shows the banner view as it is, with nothing inflated into it.
                    show(amBanner, 0, bannerAdsView);
                }
            });
            amBanner.loadAd(new AdRequest.Builder().a());
        }
    }

    private void loadFbNativeAd() {
        fbNativeAd = new NativeAd(context, context.getString(fbPlacementRes));
        fbNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook error moves straight on to AdMob; Facebook is not retried.
                Log.i(tag, "Facebook native ad: " + adError.getErrorMessage() + ", trying AdMob");
                loadAmNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // On a fill, fbLayoutRes is inflated into the Facebook container and the card is
                // made visible.
                show(fbNativeContainer, fbLayoutRes, nativeAdsView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (clickListener != null) {
                    clickListener.onAdClicked();
                }
            }
        });
        fbNativeAd.loadAd();
    }

    private void loadAmNativeAd() {
        // Returns if the screen was destroyed while Facebook was loading, or if the caller gave
        // only a Facebook container.
        if (destroyed || amNativeContainer == null) {
            return;
        }
        new AdLoader.Builder(context, context.getString(amAdUnitRes))
                .withAdListener(new AdListenerAdapter(context) {
                    @Override
                    public void a() {
                        super.a();
                        // Only the AdMob container is shown; the Facebook one stays GONE from
                        // loadAds.
                        show(amNativeContainer, amLayoutRes, nativeAdsView);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().a());
    }

    /**
     * Shared fill step. With a layout id, the container's children are cleared before inflating so
     * a repeated fill does not stack two layouts; inflate with attachToRoot true adds the layout
     * to the container.
     */
    private void show(ViewGroup container, int layoutRes, View adsView) {
        if (destroyed || container == null) {
            return;
        }
        if (layoutRes != 0) {
            container.removeAllViews();
            LayoutInflater.from(context).inflate(layoutRes, container, true);
        }
        container.setVisibility(View.VISIBLE);
        if (adsView != null) {
            adsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips nulls because callers pass whichever of the optional views were set.
     */
    private static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forwarded from the host's onResume; only the AdMob banner receives it.
     */
    public void resume() {
        if (amBanner != null) {
            amBanner.resume();
        }
    }

    public void pause() {
        if (amBanner != null) {
            amBanner.pause();
        }
    }

    public void destroy() {
        // Set before the ads are released, so show ignores any callbacks that arrive during or
        // after release.
        destroyed = true;
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (amBanner != null) {
            amBanner.destroy();
        }
        // Dropping the listener stops later taps from reaching the host.
        clickListener = null;
    }
}
