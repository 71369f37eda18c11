/*
 * Example app run as a Robolectric test. In onCreate, ExampleActivity sets the app id and config
 * server address, then calls initApplication. run waits for the config sync to land and prints the
 * synced VIDEO union type. showAds then calls each ad kind in the order an app would, printing
 * every callback.
 */
package com.jh.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jh.configmanager.DAUNetConfig;
import com.jh.listenser.*;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The example app: an Activity that does a caller's part and prints each callback it receives.
 * Start the stand-in server first, then run it with: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    public static class ExampleActivity extends Activity
            implements DAUBannerListener, DAUInterstitialListener, DAUSplashListener, DAUVideoListener, DAUNativeListener {
        final DAUAdzManager ads = DAUAdzManager.getInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ads.appId = "demo";
            // Set before initApplication, since that call starts the server sync.
            DAUNetConfig.configServerUrl = "http://127.0.0.1:" + DAUConstant.Reprot_Server_Port;
            ads.initApplication(getApplication());
        }

        void showAds() {
            print("banner");
            ads.initBanner(this, this);
            ads.showBanner(1);
            print("interstitial");
            ads.initInterstitial(this, this);
            ads.loadInterstitial();
            ads.showInterstitial("example");
            // Closes the interstitial just shown, firing onCloseAd.
            ads.onBackPressed();
            print("splash");
            ads.showSplash(findViewById(android.R.id.content), this, this);
            ads.removeSplash(this);
            print("video");
            ads.initVideo(this, this);
            // setVideoRequest and setVideoBack bracket the shown video; each sends a numbered
            // report.
            ads.setVideoRequest();
            ads.showVideo();
            // Closes the video: reward, close, then the next video loads.
            ads.onBackPressed();
            ads.setVideoBack();
            print("native feed");
            ads.requestNativeAds("NATIVE", 2, this, this);
        }

        void print(String line) {
            System.out.println(line);
        }

        public void onReceiveAdSuccess() { print("  onReceiveAdSuccess"); }
        /**
         * The ads here are TextViews whose text names network and kind, e.g. ADMOB feed.
         */
        public void onReceiveAdSuccess(List<View> ads) { print("  onReceiveAdSuccess: " + ads.size() + " x " + ((TextView) ads.get(0)).getText()); }
        public void onReceiveAdFailed(String error) { print("  onReceiveAdFailed: " + error); }
        public void onShowAd() { print("  onShowAd"); }
        public void onClickAd() { print("  onClickAd"); }
        public void onCloseAd() { print("  onCloseAd"); }
        public void onVideoRewarded() { print("  onVideoRewarded"); }
    }

    @Test
    public void run() throws Exception {
        // setup runs onCreate, which starts the sync.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Thread.sleep(1000); // the config sync answers on Volley's threads
        // Runs the Volley response delivered to the main looper, which merges the server's slots.
        shadowOf(Looper.getMainLooper()).idle();
        activity.print("VIDEO synced to adzUnionType " + activity.ads.adzConfigs.get("VIDEO").adzUnionType);
        activity.showAds();
        Thread.sleep(1000); // the reports are sent on their own threads
    }
}
