/*
 * Holds the SDK version, the report server address values and an ad type enum, and sends report
 * payloads on background threads.
 */
package com.jh.sdk;

import com.jh.utils.EncodeUtil;
import com.pdragon.common.net.NetUtil;

public class DAUConstant {
    public static final double SDK_VER = 3.0;
    public static final String Reprot_Server_Domain = "uNmL55WYtJXZoR3bn9GduAXdzRWY";
    public static final String Reprot_Server_Ip = "203.0.113.10";
    public static final int Reprot_Server_Port = 7001;

    public enum ADS_TYPE {
        BANNER,
        INTERSTITIAL,
        SPLASH,
        FEED,
        VIDEO
    }

    /**
     * Each call starts a new thread, which decodes the domain with EncodeUtil and hands the
     * payload to NetUtil; the caller gets no result or error back.
     */
    public static void reportSever(final String param) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String domain = EncodeUtil.getBase64Decode(Reprot_Server_Domain);
                        NetUtil.sendDataByDbtClient(param, domain, Reprot_Server_Ip, Reprot_Server_Port);
                    }
                }).start();
    }
}
