/*
 * Callbacks a manager's banner fires on load, failure and tap.
 */
package com.jh.listenser;

public interface DAUBannerListener {
    void onReceiveAdSuccess();
    void onReceiveAdFailed(String error);
    void onClickAd();
}
