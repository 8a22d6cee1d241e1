/*
 * Shows the offline playlists from DownloadStore in a two-column grid and lets the user pick where
 * songs should come from for the playlist named by the "pid" extra. Each choice opens
 * SelectSongActivity with that id and a "type" extra. The local and recent tiles send only the
 * type, and a playlist tile also sends its own id as "play_id". After the first resume, every
 * return to this screen reloads the playlists, so changes made in SelectSongActivity appear here.
 * When there are no playlists, an empty layout links to DownloadActivity.
 */
package com.fendavex.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.item.Playlist;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.DownloadStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    //Data
    DownloadStore playlistStore;
    String playlistId = "";
    /**
     * Backing list handed to playlistAdapter, so it is always refilled in place and never
     * reassigned, keeping adapter and click lookups on the same object.
     */
    ArrayList<Playlist> playlists;
    //Set after the first resume
    Boolean resumed = false;
    RecyclerView playlistList;
    PlaylistAdapter playlistAdapter;
    FrameLayout emptyContainer;
    LinearLayout localLayout, recentLayout;
    Toolbar toolbar;
    ApiHelper windowHelper;

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);
        // getStringExtra returns null when the launching intent has no "pid" extra, replacing the
        // "" default, and that null is then forwarded to every SelectSongActivity launch.
        playlistId = getIntent().getStringExtra("pid");
        playlistStore = new DownloadStore(this);
        windowHelper = new ApiHelper(this);
        windowHelper.setStatusColor(getWindow());
        windowHelper.setNavigationColor(getWindow());

        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.getPlaylists(false));

        emptyContainer = findViewById(R.id.fl_empty);
        localLayout = findViewById(R.id.ll_local);
        recentLayout = findViewById(R.id.ll_recent);
        playlistList = findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        // Local and recent tiles differ only in the "type" string resource they send; neither
        // sends "play_id".
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                myIntent.putExtra("pid", playlistId);
                myIntent.putExtra("type", getString(R.string.songs));
                startActivity(myIntent);
            }
        });

        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                myIntent.putExtra("pid", playlistId);
                myIntent.putExtra("type", getString(R.string.recent));
                startActivity(myIntent);
            }
        });

        // Clicks map adapter positions straight into playlists; onDataChanged is left empty, so
        // changes reported by the adapter do not trigger a reload here.
        playlistAdapter = new PlaylistAdapter(this, playlists, new FavouritesAdapterListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                Intent myIntent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                myIntent.putExtra("pid", playlistId);
                myIntent.putExtra("type", getString(R.string.playlist));
                // position indexes the list the adapter was built with, so positions match as long as
                // that list is changed only in place.
                myIntent.putExtra("play_id", playlists.get(position).getId());
                startActivity(myIntent);
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);

        // Playlists were loaded synchronously above, so the empty or list state can be decided
        // before the first frame.
        updateEmptyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles between the grid and a freshly inflated no-data layout; old children of
     * emptyContainer are removed first so repeated calls from onResume never stack several empty
     * layouts. Of the layout's three buttons, only the downloads button stays visible and active.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            //Hide data layout
            emptyContainer.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);

            //Get no data empty layout
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(getString(R.string.err_no_playlist_found));
            View emptyTry = emptyLayout.findViewById(R.id.btn_empty_try);
            emptyTry.setVisibility(View.GONE);
            View emptyDownload = emptyLayout.findViewById(R.id.btn_empty_downloads);
            emptyDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Add2OfflinePlaylistActivity.this, DownloadActivity.class);
                    startActivity(myIntent);
                }
            });
            View emptyLibButton = emptyLayout.findViewById(R.id.btn_empty_music_lib);
            emptyLibButton.setVisibility(View.GONE);

            emptyContainer.addView(emptyLayout);
        }
    }

    /**
     * onCreate already loaded the playlists, so the first resume only sets the flag; later resumes
     * reload from DownloadStore.
     */
    @Override
    protected void onResume() {
        if (resumed) {
            //Refresh the playlist adapter
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            // A full notifyDataSetChanged is used because the list is cleared and rebuilt, so no
            // per-item change ranges are known.
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            resumed = true;
        }
        super.onResume();
    }

}
