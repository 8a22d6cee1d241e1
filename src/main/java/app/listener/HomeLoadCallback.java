/*
 * Reports a home load's start, then its status, message, banners, albums, artists and trending
 * songs in one call.
 */
package app.listener;

import java.util.ArrayList;

import app.item.Album;
import app.item.Artist;
import app.item.Banner;
import app.item.Song;

public interface HomeLoadCallback {
    void onStart();

    void onEnd(String status, String msg, ArrayList<Banner> banners, ArrayList<Album> albums,
               ArrayList<Artist> artists, ArrayList<Song> trending);
}
