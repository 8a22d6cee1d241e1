/*
 * Reports an album load's start, then its status, code, message and albums.
 */
package app.interfaces;

import java.util.ArrayList;

import app.item.Album;

public interface AlbumListCallback {
    void onStart();

    void onEnd(String status, String code, String msg, ArrayList<Album> albums);
}
