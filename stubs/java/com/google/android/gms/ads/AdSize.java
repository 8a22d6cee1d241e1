// Stand-in for Google Mobile Ads (play-services-ads), not served from Maven Central: it never fills.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
