/*
 * Reports a search's start, then its status and the songs, artists and albums found.
 */
package app.listener;

import java.util.ArrayList;

import app.item.Album;
import app.item.Artist;
import app.item.Song;

public interface SongSearchListener {
    void onStart();

    void onResult(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
