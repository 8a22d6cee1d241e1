/*
 * Reuses SongsFragment's paging and result handling, but fetches each page with a song_search
 * request for AppState.searchQuery and the current user's id. Submitting a query stores it
 * globally, empties the list and restarts paging from page 1.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.item.Album;
import app.item.Artist;
import app.item.Song;
import app.listener.SongSearchListener;
import app.task.SongSearchTask;

import com.fendavex.driver.R;
import com.fendavex.utils.AppState;

import java.util.ArrayList;

/**
 * Songs found for AppState.searchQuery, paged; a submitted search starts a new one.
 */
public class SongSearchFragment extends SongsFragment {

    public SongSearchFragment() {
        listType = "search_songs";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.search_songs);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void request() {
        new SongSearchTask(new SongSearchListener() {
            @Override
            public void onStart() {
                started();
            }

            @Override
            public void onResult(String status, ArrayList<Song> items, ArrayList<Artist> artists, ArrayList<Album> albums) {
                // Status is passed as the code as well, so result's -1 and -2 branches fire on
                // those statuses; the artists and albums are dropped.
                result(status, status, "", items);
            }
        }, helper.buildRequest("song_search", page, "", "", AppState.searchQuery, "song", "", "", "", "", "", "", "", "", "",
                AppState.user.getId(), "", null)).execute();
    }

    @Override
    protected boolean submit(String query) {
        AppState.searchQuery = query;
        songs.clear();
        // Notifying right after clearing keeps the adapter from binding positions that no longer
        // exist.
        adapter.notifyDataSetChanged();
        page = 1;
        // Resetting noMore reopens paging that an empty page closed for the previous query.
        noMore = false;
        load();
        return true;
    }
}
