// Stand-in for Google Mobile Ads (play-services-ads), not served from Maven Central: it never fills.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    public void loadAds(AdRequest request, int count) {
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
