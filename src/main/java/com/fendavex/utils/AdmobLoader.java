/*
 * Holds a context so that load() can start the AdMob SDK through MobileAds.initialize, with no
 * completion listener.
 */
package com.fendavex.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the AdMob network.
 */
public class AdmobLoader {

    private final Context context;

    public AdmobLoader(Context context) {
        this.context = context;
    }

    public void load() {
        MobileAds.initialize(context);
    }
}
