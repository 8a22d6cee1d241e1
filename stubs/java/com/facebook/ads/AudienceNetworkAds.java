// Stand-in for Facebook Audience Network (audience-network-sdk), not served from Maven Central: it never fills.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
