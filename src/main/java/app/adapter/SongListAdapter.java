/*
 * Card rows of song titles and artists drawn by ItemAdapter, with each tap forwarded to the
 * listener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.fendavex.driver.R;

import java.util.ArrayList;

import app.interfaces.FavouritesAdapterListener;
import app.item.Song;

/** Horizontal song cards; a tap calls the listener's onItemClick. */
public class SongListAdapter extends ItemAdapter<Song> {

    private final FavouritesAdapterListener listener;

    public SongListAdapter(Context context, ArrayList<Song> songs, FavouritesAdapterListener listener) {
        super(songs, R.layout.row_card, R.drawable.ph_song, false);
        this.listener = listener;
    }

    @Override
    protected String name(Song song) {
        return song.getTitle();
    }

    @Override
    protected String sub(Song song) {
        return song.getArtist();
    }

    @Override
    protected void bind(View row, Song song, final int position) {
        // Reports the shown position, not the index in the whole list, so while a filter is active
        // the number refers to the filtered rows.
        row.setOnClickListener(v -> listener.onItemClick(position));
    }
}
