/*
 * Reports an artist load's start, then its status, code, message and artists.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.item.Artist;

public interface ArtistLoadListener {
    void onStart();

    void onLoaded(String status, String code, String msg, ArrayList<Artist> artists);
}
