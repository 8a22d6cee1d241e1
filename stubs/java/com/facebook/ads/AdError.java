// Stand-in for Facebook Audience Network (audience-network-sdk), not served from Maven Central: it never fills.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
