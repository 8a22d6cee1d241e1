/*
 * Reports a song load's start, then its status, code, message and songs.
 */
package app.interfaces;

import java.util.ArrayList;

import app.item.Song;

public interface FavouritesCallback {
    void onStart();

    void onResult(String status, String code, String msg, ArrayList<Song> songs);
}
