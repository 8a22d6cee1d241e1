package com.fendavex.driver;

import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * The device's songs of an album or artist (extras "type", "id", "name").
 */
public class SongByOfflineActivity extends SongByCatActivity {

    @Override
    protected Fragment content(Bundle args, String type, String id) {
        args.putString("sel", getString(R.string.albums).equals(type) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID);
        args.putString("id", id);
        args.putString("list", "off" + type + id);
        return new OfflineMusicActivity.SongsTab();
    }
}
