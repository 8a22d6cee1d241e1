package com.fendavex.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the backup ad network, used where the server names a network other than AdMob.
 */
public class BackupAdLoader {

    private final Context context;

    public BackupAdLoader(Context context) {
        this.context = context;
    }

    public void load() {
        AudienceNetworkAds.initialize(context);
    }
}
