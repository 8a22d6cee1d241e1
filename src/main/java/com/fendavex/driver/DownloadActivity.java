/*
 * Lists downloaded songs by pairing files in the app's external "temp" folder with download
 * records from DownloadStore, and plays one when tapped. Loading starts only once storage
 * permission is held: onCreate starts DownloadTask directly when it is, otherwise
 * onRequestPermissionsResult starts it after a grant. The task clears the list and shows the
 * progress bar on the UI thread, fills downloadedSongs in the background, then builds the
 * SongAdapter and empty view back on the UI thread. A tap copies the list into the shared AppState
 * queue when needed, and the ItemClickListener given to playbackHelper starts PlayerService. A
 * search action filters the adapter once it exists.
 */
package com.fendavex.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import app.adapter.SongAdapter;
import app.interfaces.DownloadAdapterListener;
import app.interfaces.ItemClickListener;
import app.item.Song;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    //Adapter
    private SongAdapter songAdapter;
    /**
     * Filled by loadDownloadedSongs off the UI thread and cleared in onPreExecute; the adapter
     * built in setupSongAdapter reads this same list.
     */
    private ArrayList<Song> downloadedSongs;

    //Offline
    private DownloadStore musicStore;

    //Views
    private RecyclerView songList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private ApiHelper playbackHelper;

    /**
     * Stored in AppState.listType to tell whether the current play queue was already built from
     * this screen.
     */
    private String sourceKey = "download";
    private SearchView searchView;

    //Search listner
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newQuery) {
            if (songAdapter != null) {
                // Filtering runs only while the search view is expanded, so query changes reported
                // while it is iconified leave the list as it is.
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newQuery);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        // Returning false leaves submit handling to the SearchView, because results already update
        // on each change.
        @Override
        public boolean onQueryTextSubmit(String query) {
            //Do nothing
            return false;
        }
    };
    /**
     * Filled from string resources in onCreate and shown by updateEmptyView when no downloaded
     * file matched.
     */
    private String emptyMessage = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into content_frame instead of being set with
        // setContentView, and toolbar is a field inherited from BaseActivity.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.activity_song_by_cat, frameLayout);

        toolbar.setTitle(getString(R.string.downloads));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        musicStore = new DownloadStore(this);

        // The ItemClickListener passed to ApiHelper starts PlayerService with
        // "action.ACTION_PLAY", ignoring the position and type it receives.
        playbackHelper = new ApiHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(DownloadActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        downloadedSongs = new ArrayList<>();
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        songList = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // When permission is missing, checkStoragePermission has already requested it, and loading
        // is left to onRequestPermissionsResult.
        if (checkStoragePermission()) {
            new DownloadTask().execute();
        }

    }

    /**
     * Called from doInBackground, off the UI thread. Each file named after a stored download's id
     * ("<id>.<ext>") is paired with that download, which receives the file's path.
     * Unmatched files are skipped, and downloads with no file are not listed.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> downloads = musicStore.getDownloads();
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // resulting exception is caught below and the list stays empty.
            File folder = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
            final File[] files = folder.listFiles();
            // listFiles returns null when the folder does not exist, which leaves downloadedSongs
            // empty.
            if (files != null) {
                // Match each file in the temp folder to the stored download it is named after
                for (final File fileEntry : files) {
                    for (int i = 0; i < downloads.size(); i++) {
                        // Appending "." makes the id match only a whole name prefix: id "42"
                        // matches "42.mp3" but not "421.mp3". The break stops at the first
                        // matching download, and a download matching two files is added once per
                        // file.
                        if (fileEntry.getName().startsWith(downloads.get(i).getId() + ".")) {
                            Song song = downloads.get(i);
                            song.setFilePath(fileEntry.getAbsolutePath());
                            downloadedSongs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute, after the list has been filled, and builds a new
     * adapter on every run of DownloadTask.
     */
    private void setupSongAdapter() {
        songAdapter = new SongAdapter(this, downloadedSongs, new DownloadAdapterListener() {
            @Override
            public void onDataChanged() {

            }


            @Override
            public void onItemClick(int position) {
                //Setup the queue of songs to be played
                AppState.playOnline = false;
                // Rebuild the queue when it came from another source or no longer matches. Otherwise the existing
                // queue is kept and position indexes into it.
                if (!AppState.listType.equals(sourceKey) || !AppState.queue.equals(downloadedSongs)) {
                    // List.equals compares element by element, so the same songs in a different
                    // order also count as a mismatch and trigger a rebuild.
                    AppState.queue.clear();
                    AppState.queue.addAll(downloadedSongs);
                    AppState.listType = sourceKey;
                    // Raised only when the queue is rebuilt; reusing the existing queue leaves the
                    // flag untouched.
                    AppState.queueChanged = true;
                }
                //Update the clicked song to active
                AppState.playPosition = position;
                // The position is stored in AppState before this call, so playback started from it
                // sees the new index.
                playbackHelper.handleItemClick(position, "");
            }

            @Override
            public void onDownloadFailed(int position, Exception e, int responseCode, int dataState) {

            }
        }, "downloads");
        songList.setAdapter(songAdapter);
        updateEmptyView();
    }

    /**
     * When nothing was found, only the music-library button remains active, opening
     * OfflineMusicActivity; the retry and downloads buttons are hidden.
     */
    public void updateEmptyView() {
        if (downloadedSongs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            //hide the data layout
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            //Inflate no data layout
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            View emptyTry = emptyLayout.findViewById(R.id.btn_empty_try);
            emptyTry.setVisibility(View.GONE);
            View emptyDownload = emptyLayout.findViewById(R.id.btn_empty_downloads);
            emptyDownload.setVisibility(View.GONE);
            View emptyLibButton = emptyLayout.findViewById(R.id.btn_empty_music_lib);
            emptyLibButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(DownloadActivity.this, OfflineMusicActivity.class);
                    startActivity(myIntent);
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public Boolean checkStoragePermission() {
        // From Android Q on, read access is checked; below Q, write access is checked, and below M
        // it counts as granted because runtime permissions do not exist there. Requests are only
        // reached on M or later and use code 1, which onRequestPermissionsResult matches. A false
        // return means a request is pending, not that access was refused.
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            // Permission is already available
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // Permission is already available
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || VERSION.SDK_INT < VERSION_CODES.M) {
                return true;
            }
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // If Permission is missing, request for permission
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        //Show the search item when there is room and let it collapse
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked; an empty grantResults, as when the request is
        // cancelled, is treated as a denial and shows the toast.
        boolean permissionAccepted = false;
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                permissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionAccepted) {
                    //Update the files
                    new DownloadTask().execute();
                }
            }

            if (!permissionAccepted) {
                // Error message to display asking for permission
                String infoMessage = getResources().getString(R.string.err_cannot_use_features);
                Toast.makeText(this, infoMessage, Toast.LENGTH_SHORT).show();
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The String type parameters are unused: no arguments are passed, no progress is published and
     * the result is always null.
     */
    class DownloadTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... arg0) {
            loadDownloadedSongs();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden only after setupSongAdapter returns, so if it throws, the
            // bar stays visible.
            try {
                //Set up the song adapter
                setupSongAdapter();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

            // Clearing here on the UI thread keeps a rerun of the task from adding the same songs
            // twice.
            downloadedSongs.clear();

            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

    }

}
