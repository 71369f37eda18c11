/*
 * Singleton manager whose AdNetwork is named GDT; all behaviour comes from DAUAdsManagerBase.
 */
package com.jh.manager;

/**
 * Hands the slots with adzUnionType for GDT to GDT's ad network.
 */
public class DAUAdsManagerGDT extends DAUAdsManagerBase {
    static final DAUAdsManagerGDT instance = new DAUAdsManagerGDT();

    DAUAdsManagerGDT() {
        super("GDT");
    }

    public static DAUAdsManagerGDT getInstance() {
        return instance;
    }
}
