/*
 * Video callbacks; on close the reward comes before close, then reloading begins.
 */
package com.jh.listenser;

public interface DAUVideoListener {
    void onReceiveAdSuccess();
    void onReceiveAdFailed(String error);
    void onShowAd();
    void onCloseAd();
    void onVideoRewarded();
}
