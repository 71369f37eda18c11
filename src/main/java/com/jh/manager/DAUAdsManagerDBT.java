/*
 * Singleton manager whose AdNetwork is named DBT; all behaviour comes from DAUAdsManagerBase.
 */
package com.jh.manager;

/**
 * Hands the slots with adzUnionType for DBT to DBT's ad network.
 */
public class DAUAdsManagerDBT extends DAUAdsManagerBase {
    static final DAUAdsManagerDBT instance = new DAUAdsManagerDBT();

    DAUAdsManagerDBT() {
        super("DBT");
    }

    public static DAUAdsManagerDBT getInstance() {
        return instance;
    }
}
