/*
 * Reuses SongAdapter's song rows while adapting its DownloadAdapterListener to a
 * FavouritesAdapterListener. Clicks and data changes are forwarded. A failed download only shows a
 * short toast and does not reach the caller. It also accepts native ads and an ads manager, and
 * each one triggers a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.fendavex.driver.R;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import app.interfaces.DownloadAdapterListener;
import app.interfaces.FavouritesAdapterListener;
import app.item.Song;

/** Song rows as {@link SongAdapter} draws them; it also keeps the native ads delivered to the list. */
public class FavouritesAdapter extends SongAdapter {

    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    public FavouritesAdapter(final Context context, ArrayList<Song> songs, final FavouritesAdapterListener listener, String mode) {
        super(context, songs, new DownloadAdapterListener() {
            @Override
            public void onItemClick(int position) {
                listener.onItemClick(position);
            }

            @Override
            public void onDataChanged() {
                listener.onDataChanged();
            }

            // The position, exception, response code and data state are all dropped; the user sees
            // only the download_failed text.
            @Override
            public void onDownloadFailed(int position, Exception e, int responseCode, int dataState) {
                Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }, mode);
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
        notifyDataSetChanged();
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        notifyDataSetChanged();
    }
}
