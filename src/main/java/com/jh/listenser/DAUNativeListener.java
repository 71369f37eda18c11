/*
 * Native feed callback: either all requested views, or one failure message.
 */
package com.jh.listenser;

import android.view.View;

import java.util.List;

public interface DAUNativeListener {
    void onReceiveAdSuccess(List<View> ads);
    void onReceiveAdFailed(String error);
}
