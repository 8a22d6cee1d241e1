/*
 * Requests one AdMob interstitial with the unit id from AppState and calls the listener's onLoaded
 * when it arrives; the loaded ad itself is neither kept nor shown here.
 */
package com.fendavex.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.music.interfaces.AdListener;

/**
 * Loads an interstitial where ads are on and tells the listener when one is ready.
 */
public class AdLoader {

    private final Context context;
    private final AdListener listener;

    public AdLoader(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAds() {
        // With ads off, nothing is requested and the listener is never called.
        if (AppState.adsEnabled) {
            InterstitialAd.load(context, AppState.interstitialAdUnitId, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Only success is handled, so on a failed load the listener hears
                            // nothing.
                            listener.onLoaded();
                        }
                    });
        }
    }
}
