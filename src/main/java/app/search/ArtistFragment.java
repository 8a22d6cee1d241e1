/*
 * Reads artist IDs and names from the media store into the static AppState.artists list on an
 * AsyncTask, then shows them in a grid, or an empty panel with a downloads button when the list
 * has nothing. A load can start from onCreateView when the page is already visible, or from
 * setUserVisibleHint once the view exists. The worker queries only while the shared list is empty,
 * so artists gathered for an earlier view are reused. A tap goes through ApiHelper.handleItemClick
 * to a listener that opens SongByOfflineActivity with that artist's id and name.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.interfaces.ItemClickListener;
import app.item.Artist;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByOfflineActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Shows the device's artists from the shared AppState.artists list in a three-column grid. The
 * list is loaded in the background at most once per view, and typing in the search box filters
 * it.
 */
public class ArtistFragment extends Fragment {

    /**
     * Null until the first load of the current view finishes; onCreateView resets it so each new
     * view builds its own.
     */
    private ArtistAdapter artistAdapter;
    private RecyclerView artistList;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * Built in onCreateView with the listener that turns a grid position into an artist screen.
     */
    private ApiHelper selectionHandler;
    private SearchView searchView;
    /**
     * Empty until onCreateView fills it from a string resource, so the empty panel only shows a
     * message after that.
     */
    private String emptyMessage = "";
    /**
     * Becomes true only in setupAdapter and false again in each onCreateView.
     */
    private Boolean dataLoaded = false;


    /**
     * Runs on the AsyncTask worker thread and appends one Artist per cursor row to the shared
     * list. Any exception is printed and swallowed, so rows added before it stay in the list and
     * onPostExecute still runs.
     */
    private void loadArtists() {
        try {
            if (getActivity() != null) {
                // Queries the external-storage artists table for just the _ID and ARTIST columns,
                // with no selection or sort order.
                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The numeric ID becomes text, so an _ID of 42 is stored as "42".
                            String myArtistId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                            String myArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                            // The last two constructor arguments are the four-character text
                            // "null", not null references.
                            AppState.artists.add(new Artist(myArtistId,myArtistName,"null","null"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ArtistFragment newInstance(int page) {
        return new ArtistFragment();
    }


    /**
     * The adapter is built once per view, and it wraps the shared list itself rather than a copy.
     * Setting dataLoaded stops later visibility changes from starting another load.
     */
    private void setupAdapter() {
        //add adapter here
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), AppState.artists);
            artistList.setAdapter(artistAdapter);
            dataLoaded = true;
        }
        // Runs even when the adapter already existed, so the grid and empty panel follow the
        // list's current size.
        updateEmptyView();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // A false hint only reaches the superclass call; it never cancels or hides anything.
        if(isVisibleToUser) {
          // artistList is assigned only in onCreateView, so this skips loading before the layout exists.
          if(artistList!=null && !dataLoaded){
              new ArtistLoadTask().execute();
          }
        }

        // The superclass is told after any load has been started.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The choice depends on the size of AppState.artists, not on what the search filter currently
     * shows.
     */
    public void updateEmptyView() {
        if (AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several empty panels in the
            // container.
            emptyContainer.removeAllViews();
            // Uses getContext(), so the fragment must still be attached when this runs.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = emptyView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);
            // Of the panel's three buttons only the downloads one stays visible.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items already in the menu before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field so the query listener can check whether the box is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering happens only while the search box is open and an adapter exists; text
            // typed before the first load finishes is ignored.
            if(artistAdapter!=null && !searchView.isIconified()){
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }

            // Returning true marks every text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // The click listener reads the item at the tapped position from the adapter, so it relies
        // on the adapter being built.
        selectionHandler=new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position,String actionType) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        // Read here because getString needs an attached context.
        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        artistList = view.findViewById(R.id.rv_cat);
        // Three cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        // actionType is passed as "", and the click handler in onCreateView ignores it.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                selectionHandler.handleItemClick(position,"");
            }
        }));
        // A new view gets its own adapter; a tab made visible before its view existed loads now.
        artistAdapter = null;
        dataLoaded = false;
        // Without this, a page that was visible before its view existed would never load, since
        // setUserVisibleHint skips when artistList is null.
        if (getUserVisibleHint()) {
            new ArtistLoadTask().execute();
        }
        // Lets onCreateOptionsMenu add the search item for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Shows the spinner, fills the shared list off the main thread if it is empty, then builds the
     * adapter and hides the spinner.
     */
    class ArtistLoadTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // Hiding both the grid and the empty panel leaves only the spinner on screen during
            // the load.
            emptyContainer.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // A list filled by an earlier view skips the query, so the task goes straight to
            // onPostExecute.
            if(AppState.artists.size()==0) {
                loadArtists();
            }
            // The result is not used; onPostExecute ignores its argument.
            return null;
        }


        @Override
        protected void onPostExecute(String data) {
            // When getActivity() returns null, the adapter is not created and the spinner stays visible.
            if (getActivity() != null) {
               setupAdapter();
                // The spinner is hidden only after setupAdapter has chosen between grid and empty
                // panel.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
