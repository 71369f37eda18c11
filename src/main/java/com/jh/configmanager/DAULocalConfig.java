/*
 * Turns AdzConfig.json text into a map from slot code to a typed slot config. loadConfig reads the
 * whole asset and hands it to parseConfig, which DAUNetConfig also uses for server answers.
 * newConfig maps each slot's ADS_TYPE to its config subclass. The single instance holds no state.
 */
package com.jh.configmanager;

import android.content.Context;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.sdk.DAUConstant;
import com.jh.utils.DAULogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class DAULocalConfig {
    static final DAULocalConfig instance = new DAULocalConfig();

    public static DAULocalConfig getInstance() {
        return instance;
    }

    /**
     * Reads assets/AdzConfig.json. Returns null when the file is missing or unreadable.
     */
    public Map<String, DAUAdzBaseConfig> loadConfig(Context context) {
        // Every failure here is caught below, whether a missing asset, an empty file or malformed
        // JSON, so callers must handle null; try-with-resources closes the asset stream.
        try (Scanner scanner = new Scanner(context.getAssets().open("AdzConfig.json"), "UTF-8")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            return parseConfig(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            DAULogger.LogDForConfig("AdzConfig.json not read : " + e);
            return null;
        }
    }

    /**
     * Each key is a slot code; its adzType, a DAUConstant.ADS_TYPE name, picks the config class.
     * A slot with an unknown adzType is skipped.
     */
    static Map<String, DAUAdzBaseConfig> parseConfig(String json) throws JSONException {
        Map<String, DAUAdzBaseConfig> configs = new HashMap<String, DAUAdzBaseConfig>();
        JSONObject slots = new JSONObject(json);
        Iterator<String> codes = slots.keys();
        while (codes.hasNext()) {
            String code = codes.next();
            // A value that is not an object, or a slot lacking adzType, adzId or adzUnionType,
            // throws JSONException out of the method, so one bad slot rejects the whole text.
            JSONObject slot = slots.getJSONObject(code);
            DAUAdzBaseConfig config;
            try {
                // valueOf is case-sensitive; e.g. adzType POPUP throws IllegalArgumentException,
                // and only that slot is skipped.
                config = newConfig(DAUConstant.ADS_TYPE.valueOf(slot.getString("adzType")));
            } catch (IllegalArgumentException e) {
                DAULogger.LogDForConfig("unknown adzType of " + code);
                continue;
            }
            config.adzCode = code;
            config.adzId = slot.getString("adzId");
            config.adzUnionType = slot.getInt("adzUnionType");
            configs.put(code, config);
        }
        return configs;
    }

    static DAUAdzBaseConfig newConfig(DAUConstant.ADS_TYPE type) {
        switch (type) {
            case BANNER:
                return new DAUBannerConfig();
            case INTERSTITIAL:
                return new DAUInterstitialConfig();
            case SPLASH:
                return new DAUSplashConfig();
            case VIDEO:
                return new DAUVideoConfig();
            default:
                return new DAUNativeConfig();
        }
    }
}
