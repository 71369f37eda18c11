/*
 * Holds the ad configuration per slot code and routes each ad format to one of three ad manager
 * classes, loaded by reflection. initApplication fills adzConfigs from the local config, starts
 * the network config sync, copies the bundled AdzConfig.json to public storage, then initializes
 * every manager that can be loaded. The init methods for banner, interstitial and video, and
 * showSplash, pick a manager from the slot's adzUnionType and keep it in a field. Later show, load
 * and ready calls go to that field and do nothing while it is null. Lifecycle calls go to all
 * three managers in the same fixed order.
 */
package com.jh.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.configmanager.DAUNetConfig;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.pdragon.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DAUAdzManager {
    /**
     * Created lazily by getInstance and set back to null by onDestroy, so the next getInstance
     * after a destroy builds a new manager whose fields start out empty.
     */
    static DAUAdzManager instance;

    /**
     * Null until startSynNetConfig runs, and null again after onDestroy; stopSynNetConfig stops it
     * but keeps the reference.
     */
    DAUNetConfig mDAUNetConfig;

    /**
     * Keys into adzConfigs; native slots use the caller's adzCode instead of a constant here.
     */
    final static String BANNER_CODE = "BANNER"; 
    final static String INTERSTITAL_CODE = "INTERSTITAL"; 
    final static String INTERSTITAL2_CODE = "INTERSTITAL2"; 
    final static String INTERSTITAL3_CODE = "INTERSTITAL3"; 
    final static String SPLASH_CODE = "SPLASH"; 
    final static String VIDEO_CODE = "VIDEO"; 

    /**
     * Fully qualified class names that getAdsManagerAdapter resolves at runtime; a class that is
     * not on the classpath just yields null, and the caller skips it.
     */
    final static String DBT_MANAGER = "com.jh.manager.DAUAdsManagerDBT";
    final static String ADMOB_MANAGER = "com.jh.manager.DAUAdsManagerAdmob";
    final static String GDT_MANAGER = "com.jh.manager.DAUAdsManagerGDT";

    /**
     * Each of these stays null until its init method finds a matching config, and the related
     * show, load and ready calls are no-ops until then.
     */
    DAUAdsManagerBase bannerManger = null;
    DAUAdsManagerBase intersManger = null;
    DAUAdsManagerBase splashManger = null;

    DAUAdsManagerBase videoManger = null;

    /**
     * Read once, when startSynNetConfig passes it to DAUNetConfig, so it must be set before
     * initApplication for the network request to use it.
     */
    public String appId = "";
    public String adsUpMoreDtl = "0";

    /**
     * Replaced as a whole by loadLocalConfig, and never left null by it; a lookup for an unknown
     * code returns null, which the init methods treat as "not configured".
     */
    public Map<String,DAUAdzBaseConfig> adzConfigs = new HashMap<String, DAUAdzBaseConfig>();


    /**
     * Double-checked locking, so the lock is only taken while no instance exists yet.
     */
    public static DAUAdzManager getInstance() {
        if(instance == null) {
            synchronized (DAUAdzManager.class) {
                if(instance == null) {
                    instance = new DAUAdzManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化配置、联网对象和各广告管理器。
     */
    public void initApplication(Application context) {
        //加载本地配置作为初始配置
        loadLocalConfig(context);
        // Runs after the local config is loaded, so the init methods have a config even before the
        // network answers.
        startSynNetConfig(context);
        copyLocalConfig(context);

        startSynNumUtil(context);

        // Each manager gets the Application context; a manager whose class cannot be loaded is
        // skipped without error.
        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.initApplication(context);
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.initApplication(context);
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.initApplication(context);
        }
    }
    private void startSynNumUtil(Application context){
        NumUtil.getInstance().initUtil(context);
    }

    /**
     * 加载本地配置。
     */
    void loadLocalConfig(Context context) {

        // loadConfig may return null; an empty map is used instead, so later get calls on
        // adzConfigs do not throw.
        adzConfigs = DAULocalConfig.getInstance().loadConfig(context);
        if(adzConfigs == null) {
            DAULogger.LogDForConfig("没有配置本地配置文件");
            adzConfigs = new HashMap<String, DAUAdzBaseConfig>();
        }
    }

    private void copyLocalConfig(Context context) {
        try {
            // The target is a folder named after the app package inside the public Downloads
            // directory; mkdir creates only this last level.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),UserApp.getAppPkgName(context));
            if(!dir.exists()){
                dir.mkdir();
            }
            // Any failure here, such as a missing asset or no write access to storage, ends in the
            // catch block and is only logged; adzConfigs does not depend on this copy.
            InputStream is = context.getAssets().open("AdzConfig.json");
            try (is) {
                File file = new File(dir.getAbsoluteFile(), "AdzConfig.json");
                // createNewFile returns false when the file already exists, but FileOutputStream
                // truncates it anyway, so each run overwrites the earlier copy.
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Copies in chunks of up to 1024 bytes; for example, a 2500-byte asset is
                    // written as 1024, 1024 and then 452 bytes.
                    byte[] buffer = new byte[1024];
                    int byteCount=0;
                    while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            DAULogger.LogDForConfig("本地配置文件拷贝异常 e : " + e);
        }

    }

    /**
     * 开始接收配置。
     */
    void startSynNetConfig(Context context) {
        // A new Volley queue is built on each call, on the application context so that no Activity
        // is held.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mDAUNetConfig = new DAUNetConfig(context.getApplicationContext(),appId,requestQueue);
        mDAUNetConfig.ReqRotaConfig();
        // A config change reloads the video ad, but only if initVideo has already set videoManger;
        // otherwise loadVideo does nothing.
        mDAUNetConfig.setConfigChangeListener(new DAUNetConfig.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                loadVideo();
            }
        });
    }


    /**
     * 结束AdManager的一些普通业务。
     */
    public void onDestroy() {
        // Clears shared state and stops the network config. The managers themselves are not told
        // here; stop() does that.
        NumUtil.getInstance().clear();
        if(adzConfigs != null) {
            adzConfigs.clear();
        }
        if(mDAUNetConfig != null) {
            mDAUNetConfig.onDestroy();
            mDAUNetConfig = null;
        }
        // Callers that still hold the old object keep using it; only getInstance sees the reset.
        instance = null;

    }

    public void stopSynNetConfig() {
        if(mDAUNetConfig != null) {
            mDAUNetConfig.onDestroy();
        }
    }

    /**
     * Calls a public static no-argument getInstance on the named class. Any exception (class not
     * found, no such method, wrong return type) is swallowed and null is returned. The lookup is
     * repeated on every call, so the result depends entirely on that class's own getInstance.
     */
    public DAUAdsManagerBase getAdsManagerAdapter(String adapterClassName) {
        DAUAdsManagerBase base = null;
        try {

            Method method = Class.forName(adapterClassName).getMethod("getInstance");
            base = (DAUAdsManagerBase) method.invoke(null);
        } catch (Exception e) {
            // 该广告管理器不可用
        }

        return base;
    }


    /**
     * Same order as the other lifecycle fan-outs: DBT_MANAGER, ADMOB_MANAGER, GDT_MANAGER.
     */
    public void resume(Context context) {
        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.resume(context);
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.resume(context);
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.resume(context);
        }
    }

    public void pause(Context context) {
        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.pause(context);
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.pause(context);
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.pause(context);
        }
    }

    /**
     * The network config sync is stopped before the managers are stopped.
     */
    public void stop(Context context) {
        stopSynNetConfig();
        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.stop(context);
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.stop(context);
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.stop(context);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.onConfigurationChanged(context, newConfig);
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.onConfigurationChanged(context, newConfig);
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.onConfigurationChanged(context, newConfig);
        }
    }

    /**
     * Return values from the managers are ignored, and this method returns false in every case.
     */
    public boolean onBackPressed() {

        DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
        if(manager != null) {
            manager.onBackPressed();
        }
        manager = getAdsManagerAdapter(ADMOB_MANAGER);
        if(manager != null) {
            manager.onBackPressed();
        }
        manager = getAdsManagerAdapter(GDT_MANAGER);
        if(manager != null) {
            manager.onBackPressed();
        }
        return false;
    }
    public void initBanner(Context context, DAUBannerListener listener) {
        // The config must exist and be a DAUBannerConfig; anything else only logs.
        if(adzConfigs.get(BANNER_CODE) != null && adzConfigs.get(BANNER_CODE) instanceof DAUBannerConfig) {

            // adzUnionType 0, 1 and 2 map to DBT_MANAGER, ADMOB_MANAGER and GDT_MANAGER. Any other
            // value leaves bannerManger as it was, so an earlier manager may still be used.
            DAUBannerConfig adzConfig = (DAUBannerConfig) adzConfigs.get(BANNER_CODE);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    bannerManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    bannerManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    bannerManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }
            DAULogger.LogDByDebug(" bannerManger ： " + bannerManger);

            if(bannerManger != null) {
                bannerManger.initBanner(adzConfig,context,listener);
            }

        } else {
            DAULogger.LogDByDebug("服务器没有配置banner");
        }
    }

    /**
     * adPos is passed through unchanged; it has no effect until initBanner has set bannerManger.
     */
    public void showBanner(int adPos) {
        DAULogger.LogDByDebug("showBanner adPos : " + adPos);
        if(bannerManger != null) {
            bannerManger.showBanner(adPos);
        }
    }

    /**
     * Same as showBanner(int), but also passes isHighMemorySDK on to the manager.
     */
    public void showBanner(int adPos, boolean isHighMemorySDK) {
        DAULogger.LogDByDebug("showBanner adPos : " + adPos + " isHighMemorySDK : " + isHighMemorySDK);
        if(bannerManger != null) {
            bannerManger.showBanner(adPos, isHighMemorySDK);
        }
    }

    public void hiddenBanner() {
        if(bannerManger != null) {
            bannerManger.hiddenBanner();
        }
    }

    public void initInterstitial(Context context, DAUInterstitialListener listener) {

        // The three interstitial slots are checked in order, and each configured one reassigns
        // intersManger. Afterwards the field holds the manager of the last configured slot: for
        // example, with INTERSTITAL on type 0 and INTERSTITAL3 on type 2, load and show go to the
        // GDT_MANAGER instance. Each slot's own manager still receives its initInterstitial call.
        if(adzConfigs.get(INTERSTITAL_CODE) != null && adzConfigs.get(INTERSTITAL_CODE) instanceof DAUInterstitialConfig) {

            DAUInterstitialConfig adzConfig = (DAUInterstitialConfig) adzConfigs.get(INTERSTITAL_CODE);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    intersManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    intersManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    intersManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(intersManger != null) {
                DAULogger.LogDByDebug("服务器配置了 inters");
                intersManger.initInterstitial(adzConfig, context, listener);
            }

        }
        if(adzConfigs.get(INTERSTITAL2_CODE) != null && adzConfigs.get(INTERSTITAL2_CODE) instanceof DAUInterstitialConfig) {

            DAUInterstitialConfig adzConfig = (DAUInterstitialConfig) adzConfigs.get(INTERSTITAL2_CODE);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    intersManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    intersManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    intersManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(intersManger != null) {
                DAULogger.LogDByDebug("服务器配置了 inters 2");
                intersManger.initInterstitial(adzConfig, context, listener);
            }

        }
        if(adzConfigs.get(INTERSTITAL3_CODE) != null && adzConfigs.get(INTERSTITAL3_CODE) instanceof DAUInterstitialConfig) {

            DAUInterstitialConfig adzConfig = (DAUInterstitialConfig) adzConfigs.get(INTERSTITAL3_CODE);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    intersManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    intersManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    intersManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(intersManger != null) {
                DAULogger.LogDByDebug("服务器配置了 inters 3");
                intersManger.initInterstitial(adzConfig, context, listener);
            }

        }
    }

    public void loadInterstitial() {
        if(intersManger != null) {
            intersManger.loadInterstitial();
        }
    }

    /**
     * location is passed through to whichever manager intersManger last held.
     */
    public void showInterstitial(String location) {
        if(intersManger != null) {
            intersManger.showInterstitial(location);
        }
    }

    /**
     * Reports false when no interstitial manager has been chosen.
     */
    public boolean isInterstitialReady(String location) {
        return intersManger != null ? intersManger.isInterstitialReady(location) : false;
    }

    public void showSplash(ViewGroup container, final Context context, final DAUSplashListener dtapSplashListener) {
        showSplashDelay(container, context, dtapSplashListener);

    }

    /**
     * Chooses the manager and shows the splash in a single step. Unlike the other formats, a
     * missing config is also reported to the listener through onReceiveAdFailed.
     */
    private void showSplashDelay(ViewGroup container, final Context context, final DAUSplashListener dtapSplashListener) {
        if(adzConfigs != null && adzConfigs.get(SPLASH_CODE) != null && adzConfigs.get(SPLASH_CODE) instanceof DAUSplashConfig) {

            DAUSplashConfig adzConfig = (DAUSplashConfig) adzConfigs.get(SPLASH_CODE);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    splashManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    splashManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    splashManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(splashManger != null) {
                splashManger.showSplash(container, adzConfig, context, dtapSplashListener);
            }

        } else {
            DAULogger.LogDByDebug("服务器没有配置 splash");
            if(dtapSplashListener != null) {
                dtapSplashListener.onReceiveAdFailed("服务器没有配置 splash");
            }
        }
    }


    /**
     * Only reaches the manager chosen by the last showSplash call.
     */
    public void removeSplash(Context context) {
        if(splashManger != null) {
            splashManger.removeSplash(context);
        }
    }

    /**
     * Same mapping from adzUnionType as the other formats; the chosen manager is kept for
     * showVideo, isVideoReady and the report calls.
     */
    public void initVideo(Context context, DAUVideoListener listener) {
        if(adzConfigs.get(VIDEO_CODE) != null && adzConfigs.get(VIDEO_CODE) instanceof DAUVideoConfig) {

            DAUVideoConfig adzConfig = (DAUVideoConfig) adzConfigs.get(VIDEO_CODE);
            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    videoManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    videoManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    videoManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(videoManger != null) {
                videoManger.initVideo(adzConfig, context, listener);
            }

        } else {
            DAULogger.LogDByDebug("服务器没有配置 video");
        }
    }


    /**
     * Called only from the network config change listener set in startSynNetConfig.
     */
    private void loadVideo() {
        if(videoManger != null) {
            videoManger.loadVideo();
        }
    }

    public void showVideo() {
        if(videoManger != null) {
            videoManger.showVideo();
        }
    }

    /**
     * Reports false when no video manager has been chosen.
     */
    public boolean isVideoReady() {
        return videoManger != null ? videoManger.isVideoReady() : false;
    }

    /**
     * Forwards a video request report to the manager; nothing happens before initVideo.
     */
    public void setVideoRequest() {
        if(videoManger != null) {
            videoManger.reportVideoRequest();
        }
    }

    public void setVideoBack() {
        if(videoManger != null) {
            videoManger.reportVideoBack();
        }
    }

    /**
     * 请求原生
     * @param adzCode 广告位标识
     * @param count 一次请求原生数量
     * @param listener 回调
     */
    public void requestNativeAds(String adzCode, int count, Context context, DAUNativeListener listener) {

        // Any key in adzConfigs can name a native slot. The chosen manager is held in a local
        // variable only, so each request resolves it again.
        if(adzConfigs.get(adzCode) != null && adzConfigs.get(adzCode) instanceof DAUNativeConfig) {
            DAUAdsManagerBase manager = null;
            DAUNativeConfig adzConfig = (DAUNativeConfig) adzConfigs.get(adzCode);

            // 0 dbt 1, admob, 2 gdt
            switch (adzConfig.adzUnionType) {
                case 0:
                    manager = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
                    manager = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
                    manager = getAdsManagerAdapter(GDT_MANAGER);
                    break;
                default:
                    break;

            }

            if(manager != null) {
                manager.requestNativeAds(adzConfig, count, context, listener);
            }
        } else {
            DAULogger.LogDByDebug("服务器没有配置 : " + adzCode);
        }
    }


}
