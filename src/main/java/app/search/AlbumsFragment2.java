/*
 * Shows the albums from MediaStore's external audio album table in a two-column grid, using the
 * shared AppState.albumList as the data. onCreateView sets up the grid and starts a LoadAlbumsTask
 * if the fragment is already visible; otherwise setUserVisibleHint starts it once the view exists.
 * The task shows the progress bar and queries MediaStore on a background thread, but only while
 * the shared list is empty. It then binds an AlbumAdapter to that list and chooses between the
 * grid and the empty view. The search box filters the adapter, and tapping an album opens
 * SongByOfflineActivity for it.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter;
import app.interfaces.ItemClickListener;
import app.item.Album;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByOfflineActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Fragment to show all offline albums
 */
public class AlbumsFragment2 extends Fragment {

    private RecyclerView albumList;
    private ApiHelper musicHelper;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set from err_no_albums_found in onCreateView before that method starts any load, so
     * showEmptyState always has the real text by the time it runs.
     */
    private String emptyMessage = "";
    /**
     * Assigned only in onCreateOptionsMenu; the search listener calls isIconified on it, so it
     * must exist before any query text arrives.
     */
    private SearchView searchView;
    /**
     * Set once the adapter exists; stops setUserVisibleHint from starting another load.
     */
    private Boolean loaded = false;

    public AlbumsFragment2() {

    }

    /**
     * Reads every album row with one query and appends one Album per row to AppState.albumList. It
     * does not clear the list first, which is why LoadAlbumsTask calls it only when the list is
     * empty. Nothing changes when the fragment has no activity or the query returns a null cursor,
     * and a cursor with no rows adds nothing.
     */
    private void loadAlbums() {
        if (getActivity() != null) {
            Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            // No selection, arguments or sort order are given, so every row comes back in the
            // provider's default order.
            Cursor cur = getActivity().getContentResolver().query(albumUri, projection, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    // -1 marks the indexes as not yet looked up. They are fetched on the first row
                    // only, because every row of one cursor has the same columns.
                    int idColumn = -1, nameColumn = -1, artistColumn = -1;
                    do {
                        if (idColumn == -1) {
                            //initialize index values
                            idColumn = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
                            nameColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                            artistColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                        }
                        // The id is turned into text for Album and parsed back to a long for the
                        // art lookup; for example, id 42 becomes "42" and then 42L.
                        String albumId = String.valueOf(cur.getLong(idColumn));
                        String albumName = cur.getString(nameColumn);
                        String artUrl = musicHelper.getAlbumArt(Long.parseLong(albumId)).toString();
                        String artistName = cur.getString(artistColumn);

                        //create new album object and add to list
                        AppState.albumList.add(new Album(albumId, albumName, artUrl, artUrl, artistName));


                    } while (cur.moveToNext());
                }
                // Closed only on the non-null branch, after the last row has been read or when the
                // cursor had no rows.
                cur.close();
            }
        }
    }

    public static AlbumsFragment2 newInstance(int sectionNumber) {
        return new AlbumsFragment2();
    }

    /**
     * Adapter is created once per view and bound to the shared list; later calls only refresh
     * visibility.
     */
    private void showAlbums() {
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), AppState.albumList, false);
            albumList.setAdapter(adapter);
            // Set here on the main thread, so a setUserVisibleHint call after this point does not
            // start a second task.
            loaded = true;
        }
        showEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Needs albumList to be non-null, which only happens once onCreateView has run. Before
        // that, the visible case is handled by the getUserVisibleHint check in onCreateView.
        if (isVisibleToUser && albumList != null && !loaded) {
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);

    }

    public void showEmptyState() {
        // Any album in the shared list shows the grid; with none, the empty layout is rebuilt on
        // each call.
        if (AppState.albumList.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {

            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls leave exactly one empty view in the container.
            emptyContainer.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView text_msg = emptyView.findViewById(R.id.tv_empty_msg);
            text_msg.setText(emptyMessage);
            //hide try again button
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            //go to downloads
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });
            //hide offline songs button
            emptyView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Submit returns false so the SearchView keeps its default submit handling, and every text
     * change is reported as handled by returning true.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering is skipped until the adapter exists and while searchView.isIconified() is true.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever the menu already holds, so it ends up with only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        //full width search view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        //add search listener
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener given to ApiHelper opens SongByOfflineActivity. It passes the id and name
        // of the adapter's item at the given position, with the albums label as the type.
        this.musicHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        albumList = view.findViewById(R.id.rv_albums);
        // Two albums per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(manager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so it does not
        // re-measure itself on each update.
        albumList.setHasFixedSize(true);
        // The tapped position goes straight to handleItemClick.
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicHelper.handleItemClick(position,"");
            }
        }));
        // A new view gets its own adapter; a tab made visible before its view existed loads now.
        adapter = null;
        loaded = false;
        if (getUserVisibleHint()) {
            new LoadAlbumsTask().execute();
        }
        // Lets this fragment contribute its menu, so onCreateOptionsMenu runs.
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * Runs the MediaStore query off the main thread. onPreExecute and onPostExecute run on the
     * main thread before and after it and make all the view changes.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // A non-empty shared list is reused as is, so a new view or a repeat visit binds the
            // existing albums without querying again.
            if (AppState.albumList.size() == 0) {
                loadAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // Views are updated only if getActivity() is non-null when the query finishes.
            if (getActivity() != null) {
                showAlbums();
                // Hidden only after showAlbums has chosen between the grid and the empty view.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides both content views so that only the progress bar shows during the load.
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }


}
