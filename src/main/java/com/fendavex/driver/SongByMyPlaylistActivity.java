/*
 * Shows the songs of one playlist in an OfflineMusicActivity.SongsTab, reusing the parent's
 * fragment setup but filling the tab's arguments from the Playlist passed as extra "item";
 * online() tells the tab which kind of playlist it is.
 */
package com.fendavex.driver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.item.Playlist;

/**
 * The songs of one of my (online) playlists, extra "item".
 */
public class SongByMyPlaylistActivity extends SongByCatActivity {

    protected Playlist playlist;

    protected boolean online() {
        return true;
    }

    @Override
    protected void init() {
        // The playlist must be set before super.init(), because super.init() calls content(),
        // which reads its id.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        super.init();
        // Set after super.init(), which titles the screen from the "name" extra.
        setTitle(playlist.getName());
    }

    @Override
    protected Fragment content(Bundle args, String type, String id) {
        args.putString("pid", playlist.getId());
        args.putBoolean("online", online());
        args.putString("list", "playlist" + online() + playlist.getId());
        return new OfflineMusicActivity.SongsTab();
    }
}
