// Stand-in for Google Mobile Ads (play-services-ads), not served from Maven Central: it never fills.
package com.google.android.gms.ads;

public class LoadAdError {
}
