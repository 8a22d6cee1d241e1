package com.fendavex.driver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.search.SongsFragment;

/**
 * The songs of a category, album, artist or banner (extras "type", "id", "name") from the server.
 * The other SongBy screens extend it with another list.
 */
public class SongByCatActivity extends SettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_song_by;
    }

    @Override
    protected void init() {
        setTitle(getIntent().getStringExtra("name"));
        if (getSupportFragmentManager().findFragmentById(R.id.fl_song_by) == null) {
            Bundle args = new Bundle();
            Fragment fragment = content(args, getIntent().getStringExtra("type"), getIntent().getStringExtra("id"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_song_by, fragment).commit();
        }
    }

    /** The list to show; fills its arguments. */
    protected Fragment content(Bundle args, String type, String id) {
        args.putString("method", getString(R.string.albums).equals(type) ? "song_by_album"
                : getString(R.string.artist).equals(type) ? "song_by_artist"
                : getString(R.string.banner).equals(type) ? "song_by_banner" : "song_by_cat");
        args.putString("id", id);
        args.putString("list", "cat" + type + id);
        return new SongsFragment();
    }
}
