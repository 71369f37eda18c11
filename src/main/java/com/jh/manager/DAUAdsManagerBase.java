/*
 * Ad logic shared by the per-network managers: each kind of ad is loaded through the AdNetwork,
 * attached as a view, and its events are sent to that kind's listener. The matching init method
 * must run before show or load, because it stores the activity, config and listener those calls
 * use. Interstitials and videos share one full-screen slot, fullView with onFullClose. showFull
 * opens it, and a tap or onBackPressed closes it through closeFull. Lifecycle methods only record
 * a state name on the network.
 */
package com.jh.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.network.AdNetwork;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;
import com.jh.utils.NumUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * What the three network managers share: each keeps its slots and asks its own ad network.
 */
public abstract class DAUAdsManagerBase {
    public final AdNetwork network;

    Activity bannerActivity;
    DAUBannerConfig bannerConfig;
    DAUBannerListener bannerListener;
    View bannerView;

    Activity intersActivity;
    DAUInterstitialListener intersListener;
    /**
     * Keyed by adzCode, so several interstitial slots share this manager; linked maps keep
     * insertion order, which decides which loaded ad shows first.
     */
    final Map<String, DAUInterstitialConfig> intersConfigs = new LinkedHashMap<String, DAUInterstitialConfig>();
    final Map<String, View> intersViews = new LinkedHashMap<String, View>();

    View splashView;
    DAUSplashListener splashListener;

    Activity videoActivity;
    DAUVideoConfig videoConfig;
    DAUVideoListener videoListener;
    View videoView;

    /**
     * The one open interstitial or video and what to run when it closes; null while none is open.
     */
    View fullView;
    Runnable onFullClose;

    DAUAdsManagerBase(String networkName) {
        network = new AdNetwork(networkName);
    }

    public void initApplication(Context context) {
        network.state = "initApplication";
    }

    public void resume(Context context) {
        network.state = "resume";
    }

    public void pause(Context context) {
        network.state = "pause";
    }

    public void stop(Context context) {
        network.state = "stop";
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        network.state = "configurationChanged";
    }

    /**
     * Closes an open interstitial or video.
     */
    public void onBackPressed() {
        if (fullView != null) {
            closeFull();
        }
    }

    public void initBanner(DAUBannerConfig config, Context context, DAUBannerListener listener) {
        bannerConfig = config;
        bannerActivity = (Activity) context;
        bannerListener = listener;
    }

    /**
     * Shows the banner at the top for adPos 1, else at the bottom, in place of one already shown.
     */
    public void showBanner(int adPos) {
        // The old banner is removed only when a new ad arrives, so a failed load keeps the current
        // one and at most one banner is ever on screen.
        network.load(bannerActivity, "banner", bannerConfig.adzId, ad -> {
            hiddenBanner();
            bannerView = ad;
            ad.setOnClickListener(v -> bannerListener.onClickAd());
            bannerActivity.addContentView(ad, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, adPos == 1 ? Gravity.TOP : Gravity.BOTTOM));
            bannerListener.onReceiveAdSuccess();
        }, bannerListener::onReceiveAdFailed);
    }

    /**
     * isHighMemorySDK is ignored.
     */
    public void showBanner(int adPos, boolean isHighMemorySDK) {
        showBanner(adPos);
    }

    public void hiddenBanner() {
        removeView(bannerView);
        bannerView = null;
    }

    public void initInterstitial(DAUInterstitialConfig config, Context context, DAUInterstitialListener listener) {
        // Calling again with the same adzCode replaces that slot's config; the activity and
        // listener are shared by all slots, so the last call's values win.
        intersConfigs.put(config.adzCode, config);
        intersActivity = (Activity) context;
        intersListener = listener;
    }

    public void loadInterstitial() {
        for (DAUInterstitialConfig config : intersConfigs.values()) {
            // Slots already holding a loaded ad are skipped, so repeated calls do not load them
            // twice; each success or failure fires its own callback.
            if (!intersViews.containsKey(config.adzCode)) {
                network.load(intersActivity, "interstitial", config.adzId, ad -> {
                    intersViews.put(config.adzCode, ad);
                    intersListener.onReceiveAdSuccess();
                }, intersListener::onReceiveAdFailed);
            }
        }
    }

    /**
     * location is ignored; ready means any slot has a loaded ad.
     */
    public boolean isInterstitialReady(String location) {
        return !intersViews.isEmpty();
    }

    /**
     * Shows the first loaded interstitial; once closed, its slot must be loaded again.
     */
    public void showInterstitial(String location) {
        Iterator<View> loaded = intersViews.values().iterator();
        if (loaded.hasNext()) {
            showFull(intersActivity, loaded.next(), intersListener::onCloseAd);
            // Removing the shown ad lets loadInterstitial fetch that slot again, and
            // isInterstitialReady turns false once all loaded ads are used.
            loaded.remove();
            intersListener.onShowAd();
        }
    }

    public void showSplash(ViewGroup container, DAUSplashConfig config, Context context, DAUSplashListener listener) {
        splashListener = listener;
        // splashListener is kept so removeSplash can report the close; the view fills the caller's
        // container rather than the activity.
        network.load(context, "splash", config.adzId, ad -> {
            splashView = ad;
            ad.setOnClickListener(v -> listener.onClickAd());
            container.addView(ad, MATCH_PARENT, MATCH_PARENT);
            listener.onReceiveAdSuccess();
            listener.onShowAd();
        }, listener::onReceiveAdFailed);
    }

    public void removeSplash(Context context) {
        // Without a shown splash this does nothing, so onCloseAd fires at most once per shown
        // splash.
        if (splashView != null) {
            removeView(splashView);
            splashView = null;
            splashListener.onCloseAd();
        }
    }

    public void initVideo(DAUVideoConfig config, Context context, DAUVideoListener listener) {
        videoConfig = config;
        videoActivity = (Activity) context;
        videoListener = listener;
        // Loading starts at once, so the video can be ready before showVideo is called.
        loadVideo();
    }

    public void loadVideo() {
        // Does nothing while a loaded video is held.
        if (videoView == null) {
            network.load(videoActivity, "video", videoConfig.adzId, ad -> {
                videoView = ad;
                videoListener.onReceiveAdSuccess();
            }, videoListener::onReceiveAdFailed);
        }
    }

    public boolean isVideoReady() {
        return videoView != null;
    }

    /**
     * Closing the video gives the reward and loads the next one.
     */
    public void showVideo() {
        if (videoView != null) {
            showFull(videoActivity, videoView, () -> {
                videoListener.onVideoRewarded();
                videoListener.onCloseAd();
                loadVideo();
            });
            // Cleared while the video is open, so isVideoReady stays false until the reload on
            // close succeeds.
            videoView = null;
            videoListener.onShowAd();
        }
    }

    public void reportVideoRequest() {
        reportVideo("videoRequest");
    }

    public void reportVideoBack() {
        reportVideo("videoBack");
    }

    void reportVideo(String report) {
        // Needs NumUtil.initUtil to have run; num counts per report name, e.g. the second
        // videoRequest sends num=2.
        DAUConstant.reportSever("appId=" + DAUAdzManager.getInstance().appId + "&adzId=" + videoConfig.adzId
                + "&report=" + report + "&num=" + NumUtil.getInstance().addNum(report));
    }

    /**
     * Hands count ads to the listener, or the first failure.
     */
    public void requestNativeAds(DAUNativeConfig config, int count, Context context, DAUNativeListener listener) {
        List<View> ads = new ArrayList<View>();
        // ads.size() == i ends the loop once a load has not added its ad; e.g. count 3 with the
        // second load failing gives one failure callback and no third load.
        for (int i = 0; i < count && ads.size() == i; i++) {
            network.load(context, "feed", config.adzId, ads::add, listener::onReceiveAdFailed);
        }
        // Success fires only with all count ads, never with a partial list; count 0 gives success
        // with an empty list.
        if (ads.size() == count) {
            listener.onReceiveAdSuccess(ads);
        }
    }

    void showFull(Activity activity, View ad, Runnable onClose) {
        fullView = ad;
        onFullClose = onClose;
        // Tapping the ad closes it, just as onBackPressed does.
        ad.setOnClickListener(v -> closeFull());
        activity.addContentView(ad, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    void closeFull() {
        removeView(fullView);
        // Cleared before running the callback, so a callback that opens another full-screen ad
        // keeps its new fullView.
        fullView = null;
        onFullClose.run();
    }

    static void removeView(View view) {
        // A non-null view must still be attached, since its parent is cast to ViewGroup and used.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
