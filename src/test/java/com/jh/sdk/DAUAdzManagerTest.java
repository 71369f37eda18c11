/*
 * Drives DAUAdzManager through each ad kind the way an app does and checks the resulting
 * callbacks, views and server traffic. One StubServer runs for the whole class, and its printed
 * lines are captured in printed. Every test gets a fresh activity and records callbacks in calls
 * through Listener. await polls async work, and tearDown resets the singleton and server address
 * so tests stay independent.
 */
package com.jh.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jh.config.*;
import com.jh.configmanager.DAUNetConfig;
import com.jh.listenser.*;
import com.jh.manager.*;
import com.jh.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each job as an app calls it, with the shipped AdzConfig.json and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DAUAdzManagerTest {
    /**
     * Static because the server outlives single tests; the video test searches it for the report
     * lines.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static HttpServer server;

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final DAUAdzManager ads = DAUAdzManager.getInstance();
    /**
     * Each callback adds a word or the error text, so a test compares the whole sequence with one
     * list.
     */
    final List<String> calls = new ArrayList<String>();
    final Listener listener = new Listener();

    class Listener implements DAUBannerListener, DAUInterstitialListener, DAUSplashListener, DAUVideoListener, DAUNativeListener {
        public void onReceiveAdSuccess() { calls.add("success"); }
        public void onReceiveAdSuccess(List<View> ads) { calls.add(ads.size() + " " + text(ads.get(0))); }
        public void onReceiveAdFailed(String error) { calls.add(error); }
        public void onShowAd() { calls.add("show"); }
        public void onClickAd() { calls.add("click"); }
        public void onCloseAd() { calls.add("close"); }
        public void onVideoRewarded() { calls.add("reward"); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("src/test/resources/server"), DAUConstant.Reprot_Server_Port, new PrintStream(printed, true));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void tearDown() {
        DAUAdzManager.getInstance().onDestroy();
        DAUNetConfig.configServerUrl = "";
    }

    /** Polls, running what Volley hands to the main thread, until the condition holds or 5 s pass. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 tries of 50 ms give the 5 s limit; idling after each sleep lets main-thread delivery
        // run before the next check.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when time ran out.
        assertTrue(condition.getAsBoolean());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Address and appId go in before initApplication because that call starts the sync.
     */
    void initWithServer() {
        DAUNetConfig.configServerUrl = "http://127.0.0.1:" + DAUConstant.Reprot_Server_Port;
        ads.appId = "demo";
        ads.initApplication(activity.getApplication());
    }

    @Test
    public void initApplicationLoadsTheShippedConfigAndCopiesIt() {
        ads.initApplication(activity.getApplication());

        assertEquals(5, ads.adzConfigs.size());
        assertTrue(ads.adzConfigs.get("NATIVE") instanceof DAUNativeConfig);
        assertTrue(ads.adzConfigs.get("SPLASH") instanceof DAUSplashConfig);
        assertEquals("gdt-splash-1", ads.adzConfigs.get("SPLASH").adzId);
        assertEquals(2, ads.adzConfigs.get("SPLASH").adzUnionType);
        // Also checks the loaded file was copied under the package name in the public Downloads
        // directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getPackageName() + "/AdzConfig.json").isFile());
    }

    @Test
    public void aMissingConfigFileGivesAnEmptyMap() {
        // getAssets throws, so the asset read fails and the map must end up empty.
        ads.loadLocalConfig(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        });
        assertTrue(ads.adzConfigs.isEmpty());
    }

    @Test
    public void initApplicationSyncsTheServerConfig() throws Exception {
        initWithServer();
        // VIDEO takes the server's id and union type, while BANNER still reads dbt-banner-1.
        await(() -> ads.adzConfigs.get("VIDEO").adzId.equals("gdt-video-2"));
        assertEquals(2, ads.adzConfigs.get("VIDEO").adzUnionType);
        assertEquals("dbt-banner-1", ads.adzConfigs.get("BANNER").adzId);
    }

    @Test
    public void onDestroyClearsAndStopsTheSync() throws Exception {
        initWithServer();
        // Destroying right after the request is queued must drop it: after 500 ms and idling,
        // neither the old nor the fresh instance has any slots, and getInstance now returns a new
        // object.
        ads.onDestroy();

        assertTrue(ads.adzConfigs.isEmpty());
        assertNull(ads.mDAUNetConfig);
        DAUAdzManager fresh = DAUAdzManager.getInstance();
        assertNotSame(ads, fresh);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.adzConfigs.isEmpty() && fresh.adzConfigs.isEmpty());
    }

    @Test
    public void routingAndLifecycleReachEachNetwork() {
        // getAdsManagerAdapter resolves a class name to that manager's singleton; a missing class,
        // or one that is not a manager, gives null.
        assertSame(DAUAdsManagerGDT.getInstance(), ads.getAdsManagerAdapter("com.jh.manager.DAUAdsManagerGDT"));
        assertNull(ads.getAdsManagerAdapter("com.jh.manager.Absent"));
        assertNull(ads.getAdsManagerAdapter("java.util.Calendar"));

        ads.initApplication(activity.getApplication());
        // Each lifecycle call must reach all three managers.
        assertStates("initApplication");
        ads.resume(activity);
        assertStates("resume");
        ads.pause(activity);
        assertStates("pause");
        ads.stop(activity);
        assertStates("stop");
        ads.onConfigurationChanged(activity, new Configuration());
        assertStates("configurationChanged");

        // Union type 7 matches no manager, so showSplash reaches none and no callback fires.
        ads.adzConfigs.get("SPLASH").adzUnionType = 7;
        ads.showSplash(new FrameLayout(activity), activity, listener);
        assertTrue(calls.isEmpty());
    }

    void assertStates(String state) {
        for (DAUAdsManagerBase manager : new DAUAdsManagerBase[] {
                DAUAdsManagerDBT.getInstance(), DAUAdsManagerAdmob.getInstance(), DAUAdsManagerGDT.getInstance()}) {
            assertEquals(state, manager.network.state);
        }
    }

    @Test
    public void bannerShowsAtTheTopOrBottomAndHides() {
        ads.initApplication(activity.getApplication());
        ads.initBanner(activity, listener);
        ads.showBanner(1);
        assertEquals("DBT banner", text(content().getChildAt(0)));
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams()).gravity);
        // Showing again replaces the top banner with one at the bottom, leaving a single child.
        ads.showBanner(2, true);
        assertEquals(1, content().getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams()).gravity);
        content().getChildAt(0).performClick();
        ads.hiddenBanner();
        assertEquals(0, content().getChildCount());
        // Two loads succeed, then the tap; hiding fires nothing.
        assertEquals(List.of("success", "success", "click"), calls);
    }

    @Test
    public void interstitialSlotsShareOneManagerAndCloseOnBackOrTap() {
        ads.initApplication(activity.getApplication());
        // Two extra ADMOB slots; INTERSTITAL3 has an empty id, so its load fails with a message.
        for (String code : new String[] {"INTERSTITAL2", "INTERSTITAL3"}) {
            DAUInterstitialConfig config = new DAUInterstitialConfig();
            config.adzCode = code;
            config.adzId = code.equals("INTERSTITAL2") ? "admob-inters-2" : "";
            config.adzUnionType = 1;
            ads.adzConfigs.put(code, config);
        }
        ads.initInterstitial(activity, listener);
        ads.loadInterstitial();
        assertTrue(ads.isInterstitialReady("home"));
        ads.showInterstitial("home");
        assertEquals("ADMOB interstitial", text(content().getChildAt(0)));
        // Back closes the first interstitial; the second is closed by a tap, after which no loaded
        // ad remains.
        ads.onBackPressed();
        ads.showInterstitial("home");
        content().getChildAt(0).performClick();
        assertFalse(ads.isInterstitialReady("home"));
        assertEquals(0, content().getChildCount());
        assertEquals(List.of("success", "success", "ADMOB interstitial: no ad id", "show", "close", "show", "close"), calls);
    }

    @Test
    public void splashShowsInItsContainerUntilRemoved() {
        ads.initApplication(activity.getApplication());
        FrameLayout container = new FrameLayout(activity);
        ads.showSplash(container, activity, listener);
        // The splash fills the given container, not the activity content.
        assertEquals("GDT splash", text(container.getChildAt(0)));
        container.getChildAt(0).performClick();
        ads.removeSplash(activity);
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("success", "show", "click", "close"), calls);
    }

    @Test
    public void videoRewardsOnCloseReloadsAndReports() throws Exception {
        initWithServer();
        // initVideo loads at once, so the video is ready without loadVideo.
        ads.initVideo(activity, listener);
        assertTrue(ads.isVideoReady());
        ads.setVideoRequest();
        ads.showVideo();
        assertFalse(ads.isVideoReady());
        // Back closes the video: reward, close, then the reload makes it ready again.
        ads.onBackPressed();
        assertTrue(ads.isVideoReady());
        ads.setVideoBack();
        assertEquals(List.of("success", "show", "reward", "close", "success"), calls);
        ads.setVideoRequest();
        // The counter is per report name, so videoBack sends num=1 and the second videoRequest
        // sends num=2; await waits until the server has printed both.
        await(() -> printed.toString().contains("report: appId=demo&adzId=dbt-video-1&report=videoBack&num=1")
                && printed.toString().contains("report: appId=demo&adzId=dbt-video-1&report=videoRequest&num=2"));
    }

    @Test
    public void nativeFeedHandsCountAdsOrAFailure() {
        ads.initApplication(activity.getApplication());
        // All three loads succeed, giving one callback with three ads.
        ads.requestNativeAds("NATIVE", 3, activity, listener);
        ads.adzConfigs.get("NATIVE").adzId = "";
        // With an empty id the first load fails, the loop stops, and only one failure is reported.
        ads.requestNativeAds("NATIVE", 3, activity, listener);
        assertEquals(List.of("3 ADMOB feed", "ADMOB feed: no ad id"), calls);
    }
}
