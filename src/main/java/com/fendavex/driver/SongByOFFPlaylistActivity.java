/*
 * The same playlist screen with online() false, plus a menu. "Add songs" opens
 * Add2OfflinePlaylistActivity and "edit" opens SelectSongActivity with type "edit" and the tab's
 * current song list; both get the playlist id as "pid".
 */
package com.fendavex.driver;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The songs of an offline playlist (extra "item"); songs can be added to it or removed (edit).
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    @Override
    protected boolean online() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other item goes to the parent's handling.
        if (id != R.id.menu_add_songs && id != R.id.menu_edit) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(this, id == R.id.menu_edit ? SelectSongActivity.class : Add2OfflinePlaylistActivity.class);
        intent.putExtra("pid", playlist.getId());
        if (id == R.id.menu_edit) {
            intent.putExtra("type", getString(R.string.edit));
            // The fragment in fl_song_by is the SongsTab that content() added, and the songs
            // passed are the ones it holds at the time of the tap.
            intent.putExtra("array", ((OfflineMusicActivity.SongsTab) getSupportFragmentManager().findFragmentById(R.id.fl_song_by)).songs);
        }
        startActivity(intent);
        return true;
    }
}
