/*
 * Searches artists by name and pages the results into a three-column grid, with an empty-state
 * panel for no data, no network or a server error. A query submitted from the toolbar SearchView
 * resets paging, stores the encoded query in AppState and calls loadArtists. loadArtists runs an
 * ArtistLoadTask whose listener appends results and then calls showArtists or showStatus.
 * Scrolling near the end of the grid calls loadArtists again for the next page, guarded by the
 * loading and noResults flags. Tapping a cell goes through ApiHelper to a listener that opens
 * ArtistAlbumsFragment for that artist. The page counter, result list and flags are shared by all
 * of these callbacks.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.music.interfaces.ArtistLoadListener;
import app.interfaces.ItemClickListener;
import app.item.Artist;
import app.task.ArtistLoadTask;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EndlessScrollListener;
import com.fendavex.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {

    // variables
    private ArrayList<Artist> artists;
    /**
     * Next result page to request. It is reset to 1 on each new query and advanced only when a
     * page returns items, so a first search returning 20 artists leaves it at 2 for the first
     * scroll load.
     */
    private int page = 1;

    /**
     * Text for the empty panel; showStatus also compares it against three string resources to
     * choose which layout to inflate.
     */
    private String statusMessage;

    // views
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;

    // adapters
    private ArtistAdapter adapter;

    // helpers
    private ApiHelper musicApi;

    // booleans
    private Boolean noResults = false;
    /**
     * False on the first page of a query, so showArtists builds a fresh adapter; scroll loads set
     * it true so later pages only notify the existing adapter.
     */
    private Boolean refreshing = false;
    /**
     * Set before a scroll load is scheduled and cleared when a reply arrives or the network is
     * missing, so only one scroll load is pending at a time.
     */
    private Boolean loading = false;
    // counts the submitted queries; a reply to an earlier one is dropped
    private int searchCount = 0;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            if (musicApi.isNetworkAvailable()) {

                // Resets paging state so the new query starts from page 1 with a new adapter and
                // scroll loading enabled again.
                page = 1;
                refreshing = false;
                noResults = false;
                searchCount++;
                // Spaces are encoded as %20 before the query is stored for buildRequest; other
                // characters pass through unchanged.
                AppState.searchQuery = query.replace(" ", "%20");

                // Clearing the list first makes onStart show the spinner, since it checks for an
                // empty list.
                artists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                loadArtists();

            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    private void loadArtists() {

        if (musicApi.isNetworkAvailable()) {

            // Captures the query generation this request belongs to; if another search is
            // submitted before this reply arrives, the two counts differ and the reply is ignored.
            final int search = searchCount;
            new ArtistLoadTask(new ArtistLoadListener() {
                @Override
                public void onStart() {

                    // Only the first page shows the full-screen spinner; during scroll loads the
                    // list already has items and stays visible.
                    if (artists.size() == 0) {

                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onLoaded(String success, String code, String msg, ArrayList<Artist> data) {

                    if (search != searchCount) {
                        return;
                    }

                    // The reply can arrive after the fragment is detached, when getString and view
                    // updates would fail.
                    if (getActivity() != null) {

                        if (success.equals("1")) {

                            // A success of "1" with code "-1" is reported through
                            // ApiHelper.showError with the server message, and the list is left
                            // unchanged.
                            if (code.equals("-1")) {

                                // unauthorized access
                                musicApi.showError(getString(R.string.error_unauth_access), msg);

                            } else {

                                if (data.size() != 0) {

                                    page++;
                                    artists.addAll(data);
                                    showArtists();

                                } else {

                                    // An empty page ends scroll loading for this query. If earlier
                                    // pages exist, showStatus just keeps the list visible;
                                    // otherwise it shows the no-data panel.
                                    noResults = true;
                                    statusMessage = getString(R.string.err_no_artist_found);
                                    showStatus();

                                }
                            }

                        } else {

                            statusMessage = getString(R.string.err_server);
                            showStatus();

                        }

                        // Reached on every reply while attached, including errors, so the spinner
                        // hides and scroll loading can resume.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }, musicApi.buildRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();

        } else {

            statusMessage = getString(R.string.err_internet_not_conn);
            showStatus();
            loading = false;

        }
    }

    /**
     * On a first page a new adapter is attached and showStatus swaps the list into view. On later
     * pages the shared artists list already holds the new items, so a notify is enough.
     */
    private void showArtists() {

        if (!refreshing) {

            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);

            showStatus();

        } else adapter.notifyDataSetChanged();

    }

    // method to show message like error or empty data message
    public void showStatus() {

        // The panel is shown only when the list is empty, so any loaded item wins over an error
        // message.
        if (artists.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {

            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;

            // The layout is chosen by matching statusMessage exactly against the three resource
            // strings, so statusMessage must hold one of them for a layout to be inflated.
            if (statusMessage.equals(getString(R.string.err_no_artist_found)))
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (statusMessage.equals(getString(R.string.err_internet_not_conn)))
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            else if (statusMessage.equals(getString(R.string.err_server)))
                layout = inflater.inflate(R.layout.layout_err_server, null);

            TextView text = layout.findViewById(R.id.tv_empty_msg);
            text.setText(statusMessage);

            // Retry reuses the current page and query, so after a failed first load it requests
            // page 1 again.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadArtists();
                }
            });

            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextScreen = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(nextScreen);
                }
            });

            layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextScreen = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(nextScreen);
                }
            });

            emptyContainer.addView(layout);
        }
    }

    // create menu to be displayed in toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Clearing first drops items the activity added, so only the search menu shows while this
        // fragment is active.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submissions from this view drive queryListener; text changes return false and are left
        // to the SearchView's default handling.
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Created before loadArtists runs at the end of this method, because loading checks the
        // network through it. Item clicks reach this listener with the tapped position as the
        // index into artists.
        musicApi = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int index, String type) {

                Fragment nextFragment = new ArtistAlbumsFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("item", artists.get(index));
                nextFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Hides the fragment whose position in the manager's list equals the back stack
                // size, taken as the one currently on screen. The albums fragment is then added
                // over it under the same tag and back stack name.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, nextFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        // The list and views are set up before the first loadArtists call because its onStart
        // callback uses them.
        artists = new ArrayList<>();
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_cat);

        recyclerView = rootView.findViewById(R.id.rv_cat);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItems) {
                // noResults stops loading after an empty page, and loading stops a second request
                // while one is pending. currentPage and totalItems are not used; the page field
                // decides what is requested.
                if (!noResults && !loading) {
                    loading = true;

                    // The load is posted to run after the current scroll callback returns rather
                    // than inside it, and marks the request as a follow-on page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                musicApi.handleItemClick(position, "");
            }
        }));

        // The initial load uses whatever query is already in AppState.searchQuery, starting at
        // page 1.
        loadArtists();

        setHasOptionsMenu(true);

        return rootView;

    }

}
