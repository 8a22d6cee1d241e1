/*
 * Shows a paged, two-column grid of all albums from the server and opens the songs of a tapped
 * album. loadAlbums starts an AlbumListTask for the current pageNumber. Its callback appends each
 * non-empty page to the shared albums list and advances the page. An empty page, a server failure
 * or a missing network goes to showEmptyState, which inflates a matching error panel with retry
 * and offline buttons. The endless scroll listener asks for later pages, gated by isLoading and
 * noAlbumsFound; the first page builds the adapter and later pages only refresh it. Submitting a
 * search query opens AlbumSearchFragment on top.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByCatActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EndlessScrollListener;
import com.fendavex.utils.RecyclerItemClickListener;

import app.adapter.AlbumAdapter;
import app.task.AlbumListTask;
import app.interfaces.AlbumListCallback;
import app.interfaces.ItemClickListener;
import app.item.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    /**
     * Handles network checks, request building and error display; its click listener turns a grid
     * position into a SongByCatActivity launch.
     */
    private ApiHelper musicHelper;

    /**
     * Page to request next. It starts at 1 and grows by one only after a page returns albums, so a
     * failed or empty load asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * Set once a page comes back empty; from then on the scroll listener stops requesting pages.
     */
    private Boolean noAlbumsFound = false;
    /**
     * Stays false until the scroll listener runs a load; showAlbums uses it to tell the first
     * page, which needs a new adapter, from later pages that only refresh it.
     */
    private Boolean loadMore = false;
    /**
     * Blocks overlapping page requests; set by the scroll listener and cleared when a load ends or
     * finds no network.
     */
    private Boolean isLoading = false;
    /**
     * Holds one of three error strings; showEmptyState compares it against them to pick a layout,
     * so it must be set before that method runs on an empty list.
     */
    private String errorMessage;

    /**
     * Backing list handed to the adapter; each page is appended here in place.
     */
    private ArrayList<Album> albums;
    private AlbumAdapter albumAdapter;

    private GridLayoutManager gridLayoutManager;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView albumsRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // Grid clicks come back here through handleItemClick; the position indexes the adapter, so
        // it must point at an album row.
        musicHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The footer row spans both columns so it sits alone below the grid, while each album
        // takes one column; with spanCount 2, a footer position returns 2 and album positions
        // return 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return albumAdapter.isFooter(i) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        albumsRecycler.setLayoutManager(gridLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        // Touches are passed to musicHelper with an empty type, so the listener given to ApiHelper
        // above opens the album.
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicHelper.handleItemClick(position, "");
            }
        }));
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isLoading is set before posting, so further scroll events are ignored until
                // onEnd, or a load without a network, clears it.
                if (!noAlbumsFound && !isLoading) {
                    isLoading = true;
                    // Posting with zero delay runs the load on a later pass of the main loop
                    // rather than inside the scroll callback.
                    Handler handler = new Handler();
                    Runnable runnableCode = new Runnable() {
                        @Override
                        public void run() {
                            // Setting loadMore before the request makes showAlbums refresh the
                            // current adapter instead of replacing it.
                            loadMore = true;
                            loadAlbums();
                        }
                    };
                    handler.postDelayed(runnableCode, 0);
                }
            }
        });

        // The first page loads as soon as the view exists; loadMore is still false, so its result
        // creates the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already in the menu, so only the search item from menu_search
        // remains.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(searchListener);
    }

    private void loadAlbums() {
        if (musicHelper.isNetworkAvailable()) {
            AlbumListTask albumListTask = new AlbumListTask(new AlbumListCallback() {
                @Override
                public void onStart() {
                    // Only a load with an empty list hides the grid and shows the spinner; later
                    // pages keep the grid visible while they fetch.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String message, String code, ArrayList<Album> albumList) {
                    // The fragment may be detached by the time the request finishes; getString
                    // needs an attached fragment, so the result is dropped then.
                    if (getActivity() != null) {
                        // Any result other than "1" is treated as a server error.
                        if (result.equals("1")) {
                            // A message of "-1" is reported as unauthorized access, leaving the
                            // list and the page number as they were.
                            if (message.equals("-1")) {
                                musicHelper.showError(getString(R.string.error_unauth_access), code);
                            } else {
                                // For example, if page 1 returns 20 albums, pageNumber becomes 2,
                                // the list holds 20 and the next scroll asks for page 2.
                                if (albumList.size() != 0) {
                                    pageNumber++;
                                    albums.addAll(albumList);
                                    showAlbums();
                                } else {
                                    noAlbumsFound = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // The adapter exists only after a non-empty page, so on an
                                    // empty first page this call throws and the exception is just
                                    // logged.
                                    try {
                                        albumAdapter.hideFooter();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every outcome while attached, so the spinner hides and the
                        // scroll listener may request again.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, musicHelper.buildRequest("album_list", pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            albumListTask.execute(String.valueOf(pageNumber));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            isLoading = false;
        }
    }

    /**
     * Called after each non-empty page.
     */
    private void showAlbums() {
        if (!loadMore) {
            albumAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumAdapter);
            // Switches from the spinner or error panel to the grid now that the list has items.
            showEmptyState();
        } else {
            // The list was appended in place, so a full refresh is enough for the new rows to
            // appear.
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any albums at all keep the grid visible, even if a later page failed, so the error panel
     * shows only when nothing has loaded.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Dropping the old panel keeps repeated retries from stacking error views.
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // After a missing network, for example, errorMessage equals err_internet_not_conn, so
            // the internet layout is inflated.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            // Each of the three layouts is expected to hold the message view and the three buttons
            // looked up below.
            TextView textView = emptyView.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reuses the current pageNumber; with an empty list no page has added
                    // albums yet, so it is still 1.
                    loadAlbums();
                }
            });

            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloads and the offline library stay reachable without a network.
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(emptyView);
        }
    }

    // Search view listener
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query reaches the search screen through shared static state, with spaces written
            // as %20; "blue sky" becomes "blue%20sky".
            AppState.searchQuery = s.replace(" ", "%20");
            Fragment fragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back stack depth;
            // with an empty back stack that is index 0.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            // Adding instead of replacing keeps the hidden fragment and its loaded list, which
            // return when the back stack entry is popped.
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; a search starts
            // only on submit.
            return false;
        }
    };
}
