// Stand-in for Google Mobile Ads (play-services-ads), not served from Maven Central: it never fills.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
