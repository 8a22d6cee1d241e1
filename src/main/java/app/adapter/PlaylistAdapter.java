/*
 * Binds each playlist row to two actions through the caller's listener and a DownloadStore. A tap
 * forwards the row's position. Delete removes the playlist from storage and from both the full and
 * filtered lists.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.fendavex.driver.R;
import com.fendavex.utils.DownloadStore;

import java.util.ArrayList;

import app.interfaces.FavouritesAdapterListener;
import app.item.Playlist;

/** Playlist grid cells, each with a delete button; a tap calls onItemClick with the shown position. */
public class PlaylistAdapter extends ItemAdapter<Playlist> {

    private final DownloadStore store;
    private final FavouritesAdapterListener listener;
    /**
     * Forwarded unchanged to every deletePlaylist call.
     */
    private final boolean online;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, FavouritesAdapterListener listener, Boolean online) {
        super(playlists, R.layout.row_grid, R.drawable.ph_playlist, false);
        store = new DownloadStore(context);
        this.listener = listener;
        this.online = online;
    }

    @Override
    protected String name(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    protected void bind(View row, final Playlist playlist, final int position) {
        row.setOnClickListener(v -> listener.onItemClick(position));
        View delete = row.findViewById(R.id.iv_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            store.deletePlaylist(playlist.getId(), online);
            // Both lists are updated because, while a filter is active, shown is a separate list;
            // removing from only one would leave the playlist visible or bring it back on the next
            // filter.
            list.remove(playlist);
            shown.remove(playlist);
            notifyDataSetChanged();
            listener.onDataChanged();
        });
    }
}
