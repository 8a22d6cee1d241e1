/*
 * Keeps a set of ticked songs alongside ItemAdapter's rows. bind sets each row's checkbox from the
 * set. A tap flips the song's membership and redraws that row. The getters read the set in
 * whole-list order.
 */
package app.core.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.fendavex.driver.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.adapter.ItemAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.item.Song;

/** Song rows with a tick; a tap toggles it and calls onItemClick. */
public class SelectableSongAdapter extends ItemAdapter<Song> {

    /**
     * Membership uses Song's equals and hashCode, which Song leaves as object identity, so only
     * the same instances from the list match.
     */
    private final HashSet<Song> selected = new HashSet<>();
    private final FavouritesAdapterListener listener;

    public SelectableSongAdapter(Context context, ArrayList<Song> songs, FavouritesAdapterListener listener) {
        super(songs, R.layout.row_song, R.drawable.ph_song, false);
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
    protected void bind(View row, final Song song, final int position) {
        CheckBox tick = row.findViewById(R.id.cb_select);
        tick.setVisibility(View.VISIBLE);
        tick.setChecked(selected.contains(song));
        row.setOnClickListener(v -> {
            // remove returns false when the song was not ticked, so this one line toggles it.
            if (!selected.remove(song)) selected.add(song);
            notifyItemChanged(position);
            listener.onItemClick(position);
        });
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The ticked songs in list order. */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : list) if (selected.contains(song)) songs.add(song);
        return songs;
    }

    public void setAllSelected(boolean all) {
        selected.clear();
        // Select-all takes the whole list, not only the shown rows, so it ignores an active
        // filter.
        if (all) selected.addAll(list);
        notifyDataSetChanged();
    }
}
