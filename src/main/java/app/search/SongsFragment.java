/*
 * Loads songs a page at a time from the server into the songs list the SongsTab base shares with
 * its adapter. load skips overlapping or offline requests. request sends the current page with the
 * method and id arguments, defaulting to all_songs. result appends the page, advances the page
 * number and ends paging on an empty reply. Both the scroll listener and refresh go through load.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.interfaces.FavouritesCallback;
import app.item.Song;
import app.task.FavouritesLoader;

import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Songs from the server, a page at a time on scroll: all songs, or (arguments "method", "id", "list")
 * the songs of a category, album, artist or banner.
 */
public class SongsFragment extends OfflineMusicActivity.SongsTab {

    protected int page = 1;
    /**
     * loading blocks a second request until result runs; noMore stops scroll-triggered loads after
     * an empty page.
     */
    protected boolean noMore, loading;

    public SongsFragment() {
        listType = "all";
        online = retry = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        list.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                if (!noMore) load();
            }
        });
        return view;
    }

    @Override
    protected void refresh() {
        // Only an empty list reloads, so returning to the tab keeps the pages already fetched.
        if (songs.isEmpty()) load();
    }

    protected void load() {
        if (loading) return;
        if (!helper.isNetworkAvailable()) {
            show(getString(R.string.err_internet_not_conn));
            return;
        }
        // Set before request so a scroll event during the call cannot start another one.
        loading = true;
        request();
    }

    protected void request() {
        new FavouritesLoader(new FavouritesCallback() {
            @Override
            public void onStart() {
                started();
            }

            @Override
            public void onResult(String status, String code, String msg, ArrayList<Song> items) {
                result(status, code, msg, items);
            }
        }, helper.buildRequest(args.getString("method", "all_songs"), page, "", args.getString("id", ""), "", "", "", "", "",
                "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
    }

    protected void started() {
        // The full-screen progress shows only for the first page; later pages load behind the
        // existing rows.
        if (songs.isEmpty()) {
            list.setVisibility(View.GONE);
            box.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a page; an empty one ends the paging. */
    protected void result(String status, String code, String msg, ArrayList<Song> items) {
        // A detached fragment has no activity for getString, so the reply is dropped.
        if (getActivity() == null) return;
        loading = false;
        progress.setVisibility(View.GONE);
        String error = getString(R.string.err_server);
        // Codes -1 and -2 are checked before status, so they take precedence even when status is
        // 1.
        if (code.equals("-1")) {
            helper.showError(getString(R.string.error_unauth_access), msg);
        } else if (code.equals("-2")) {
            helper.showServerMessage(msg);
        } else if (status.equals("1")) {
            error = getString(R.string.err_no_songs_found);
            noMore = items.isEmpty();
            // For example, page 1 returns 20 songs and page becomes 2; page 2 returns none, so
            // noMore becomes true and page stays 2.
            if (!noMore) page++;
            songs.addAll(items);
            adapter.notifyDataSetChanged();
        }
        show(error);
    }
}
