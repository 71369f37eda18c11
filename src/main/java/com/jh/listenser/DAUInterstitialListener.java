/*
 * Interstitial callbacks: the load result, then show and close events.
 */
package com.jh.listenser;

public interface DAUInterstitialListener {
    void onReceiveAdSuccess();
    void onReceiveAdFailed(String error);
    void onShowAd();
    void onCloseAd();
}
