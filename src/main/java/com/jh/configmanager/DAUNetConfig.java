/*
 * Fetches the app's slot configuration with a Volley GET and merges it into DAUAdzManager's shared
 * adzConfigs map. ReqRotaConfig queues the request. onConfig receives the answer body, parses it
 * with DAULocalConfig.parseConfig and merges it. It then compares the body with the last one
 * stored in SharedPreferences to decide whether to notify the listener. onDestroy cancels
 * outstanding requests and stops the queue.
 */
package com.jh.configmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;

import org.json.JSONException;

/**
 * Syncs DAUAdzManager's adzConfigs from the config server, which answers as AdzConfig.json.
 */
public class DAUNetConfig {
    /** The config server's address, set by the app; it answers GET /<appId>.json. */
    public static String configServerUrl = "";

    public interface ConfigChangeListener {
        void onConfigChange();
    }

    Context context;
    String appId;
    RequestQueue requestQueue;
    ConfigChangeListener configChangeListener;

    public DAUNetConfig(Context context, String appId, RequestQueue requestQueue) {
        this.context = context;
        this.appId = appId;
        this.requestQueue = requestQueue;
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        configChangeListener = listener;
    }

    public void ReqRotaConfig() {
        if (configServerUrl.isEmpty()) {
            DAULogger.LogDForConfig("no config server address, config not synced");
            return;
        }
        requestQueue.add(new StringRequest(configServerUrl + "/" + appId + ".json",
                response -> onConfig(response),
                error -> DAULogger.LogDForConfig("config request failed : " + error)));
    }

    /**
     * The answer's slots always replace those loaded before. Only an answer that differs from
     * the last one kept is kept and reported to the ConfigChangeListener.
     */
    void onConfig(String response) {
        try {
            // Parsing finishes before putAll, so an unreadable answer leaves the map untouched;
            // slots the answer does not name keep their earlier values.
            DAUAdzManager.getInstance().adzConfigs.putAll(DAULocalConfig.parseConfig(response));
        } catch (JSONException e) {
            DAULogger.LogDForConfig("config answer unreadable : " + e);
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("DAUNetConfig", Context.MODE_PRIVATE);
        // Compared as raw text, so the same slots with different spacing or key order count as a
        // change.
        if (response.equals(preferences.getString("lastConfig", null))) {
            return;
        }
        preferences.edit().putString("lastConfig", response).apply();
        if (configChangeListener != null) {
            configChangeListener.onConfigChange();
        }
    }

    public void onDestroy() {
        // The filter accepts every request, so all queued ones are cancelled before the queue
        // stops.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }
}
