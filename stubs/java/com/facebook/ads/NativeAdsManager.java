// Stand-in for Facebook Audience Network (audience-network-sdk), not served from Maven Central: it never fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers "no fill" later on the main thread, as a real request would answer. */
    public void loadAds() {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdError(AdError.NO_FILL));
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
