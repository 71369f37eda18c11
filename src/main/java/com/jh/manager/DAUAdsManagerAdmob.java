/*
 * Singleton manager whose AdNetwork is named ADMOB; all behaviour comes from DAUAdsManagerBase.
 */
package com.jh.manager;

/**
 * Hands the slots with adzUnionType for ADMOB to ADMOB's ad network.
 */
public class DAUAdsManagerAdmob extends DAUAdsManagerBase {
    static final DAUAdsManagerAdmob instance = new DAUAdsManagerAdmob();

    DAUAdsManagerAdmob() {
        super("ADMOB");
    }

    public static DAUAdsManagerAdmob getInstance() {
        return instance;
    }
}
