/*
 * Unlike the real ad SDKs, which fetch an ad over the network and call back later, load answers at
 * once, before it returns.
 */
package com.jh.network;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the DBT, AdMob and GDT ad SDKs and their ad servers, which are not rebuilt here.
 * It fills a request for a slot's ad id with a placeholder View: one solid colour per ad kind,
 * with white text naming the network and the kind. An empty ad id fails with a message.
 */
public class AdNetwork {
    static final Map<String, Integer> COLORS = Map.of("banner", 0xFF1565C0, "interstitial", 0xFF6A1B9A,
            "splash", 0xFF2E7D32, "video", 0xFFC62828, "feed", 0xFF5D4037);

    final String name;

    /** The lifecycle state that the app last gave the network. */
    public String state;

    public AdNetwork(String name) {
        this.name = name;
    }

    public void load(Context context, String kind, String adId, Consumer<View> onLoaded, Consumer<String> onFailed) {
        if (adId.isEmpty()) {
            onFailed.accept(name + " " + kind + ": no ad id");
            return;
        }
        TextView ad = new TextView(context);
        ad.setText(name + " " + kind);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(COLORS.get(kind));
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(120);
        onLoaded.accept(ad);
    }
}
