/*
 * Lists albums that match a search query in a two-column grid and fetches them from the server one
 * page at a time. The query is read from the shared AppState.searchQuery, so the first load in
 * onCreateView uses the query that was last stored there, and a submit from the action-bar search
 * view resets paging and fetches again. Each fetch runs through AlbumListTask. Its reply either
 * appends albums to mAlbumArray, marks the end of the results, or leaves an errorMessage that
 * showEmptyOrResults turns into an empty-state view. Scrolling near the end asks for the next
 * page, guarded by endReached and loading.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.MainActivity;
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

public class AlbumSearchFragment extends Fragment {


    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    private RecyclerView albumRecycler;


    /**
     * Holds one of three resource strings: no albums, no connection or server error.
     * showEmptyOrResults picks its layout by comparing against these strings, so this must be set
     * before that method runs with an empty list.
     */
    private String errorMessage;
    private ArrayList<Album> mAlbumArray;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Next page to request, starting at 1. It rises only after a non-empty reply, so a page that
     * failed or came back empty is asked for again on retry; two good replies leave it at 3.
     */
    private int page = 1;
    /**
     * Set once a page returns no albums, which stops onLoadMore from requesting more; only a newly
     * submitted query clears it.
     */
    private Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load and decides whether setupAdapter builds a
     * new adapter or refreshes the existing one.
     */
    private Boolean reload = false;
    /**
     * Raised only by onLoadMore and lowered when a reply or the offline branch finishes, so at
     * most one scroll-triggered load is pending at a time.
     */
    private Boolean loading = false;
    /** Counts the submitted queries; a reply to an earlier one is dropped. */
    private int searchCount = 0;

    private ApiHelper searchHelper;


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newQuery) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // An offline submit only shows a toast and leaves the current results and the stored
            // query untouched.
            if(searchHelper.isNetworkAvailable()) {
                // Resetting reload to false makes the first reply for the new query build a fresh
                // adapter instead of only notifying the old one.
                page = 1;
                reload = false;
                endReached = false;
                searchCount++;
                // Spaces become %20 before the query is stored, so "blue sky" is kept as
                // "blue%20sky", and buildRequest receives that form.
                query = query.replace(" ", "%20");
                AppState.searchQuery = query;
                // Emptying the list makes onStart treat the coming load as a first page and show
                // the full-screen progress bar.
                mAlbumArray.clear();
                if(mAlbumAdapter != null)
                    mAlbumAdapter.notifyDataSetChanged();
                loadAlbums();
            }
            else
                Toast.makeText(AlbumSearchFragment.this.getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return true;
        }
    };



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
    }



    private void loadAlbums() {
        if(searchHelper.isNetworkAvailable()) {
            // Snapshot of searchCount for this request, compared with the live counter when the
            // reply arrives.
            final int search = searchCount;
            new AlbumListTask(new AlbumListCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only for the first page; later pages load
                    // while the grid stays visible.
                    if(mAlbumArray.size() == 0) {
                        mAlbumArray.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String authStatus, String msg, final ArrayList<Album> results) {
                    // Returning here also leaves loading and the progress bar as they are.
                    if(search != searchCount)
                        return;
                    if(AlbumSearchFragment.this.getActivity() != null) {
                        if(status.equals("1")) {
                            // An authStatus of "-1" under a success status is reported as
                            // unauthorized access, and no albums are added.
                            if(authStatus.equals("-1"))
                                searchHelper.showError(AlbumSearchFragment.this.getString(R.string.error_unauth_access), msg);
                            else {
                                if(results.size() != 0) {
                                    page++;
                                    mAlbumArray.addAll(results);
                                    setupAdapter();
                                }
                                else {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);


                                    // The first page of a query can come back empty before
                                    // setupAdapter has ever created mAlbumAdapter; the exception
                                    // is printed and the empty view is still shown.
                                    try{
                                        mAlbumAdapter.hideFooter();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    showEmptyOrResults();
                                }
                            }
                        }
                        else {

                            // Any status other than "1" counts as a server error. The list keeps
                            // the albums it already holds, so with earlier pages loaded the grid
                            // stays visible.
                            errorMessage = getString(R.string.err_server);
                            showEmptyOrResults();
                        }
                        // The progress bar and loading are reset only while getActivity() returns non-null.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, searchHelper.buildRequest("song_search", page, "", "", AppState.searchQuery, "album", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
        }
        else {
            // No task starts here, and loading is cleared so that a later scroll can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyOrResults();
            loading = false;
        }
    }

    /**
     * On the first load of a query, a new AlbumAdapter is built over mAlbumArray and the results
     * are shown. On scroll-triggered loads only the existing adapter is notified, because it
     * already wraps the list that onEnd appended to.
     */
    private void setupAdapter() {

        if(!reload) {
            mAlbumAdapter = new AlbumAdapter(getActivity(), mAlbumArray, true);
            albumRecycler.setAdapter(mAlbumAdapter);
            showEmptyOrResults();
        }
        else {
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when albums exist. Otherwise it replaces the empty region's content with the
     * error view chosen by errorMessage, wiring Retry back to loadAlbums and the other two buttons
     * to the downloads and offline-music screens.
     */
    public void showEmptyOrResults() {
        if(mAlbumArray.size() > 0) {
            albumRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            albumRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Old children are removed first so that repeated calls leave a single error view.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = null;
            // These three branches match every message this class assigns. Each layout must
            // contain tv_empty_msg and the three buttons looked up below.
            if(errorMessage.equals(getString(R.string.err_no_albums_found))) {
                mView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                mView = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))) {
                mView = inflater.inflate(R.layout.layout_err_server, null);
            }


            TextView errText = mView.findViewById(R.id.tv_empty_msg);
            errText.setText(errorMessage);

            mView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry reuses the current page and query, so after an offline first load it
                    // requests page 1 again.
                    loadAlbums();
                }
            });

            mView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(downloadIntent);
                }
            });

            mView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent offlineMusicintent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(offlineMusicintent);
                }
            });


            emptyLayout.addView(mView);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(
                R.layout.fragment_albums, container, false);


        /************* CALLBACKS ******************/
        ItemClickListener searchItemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent singleCatIntent = new Intent(getActivity(), SongByCatActivity.class);
                singleCatIntent.putExtra("type", getString(R.string.albums));
                singleCatIntent.putExtra("id", mAlbumAdapter.getItem(position).getId());
                singleCatIntent.putExtra("name", mAlbumAdapter.getItem(position).getName());
                startActivity(singleCatIntent);
            }
        };

        searchHelper = new ApiHelper(getActivity(), searchItemListener);


        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        mAlbumArray = new ArrayList<>();

        emptyLayout = mView.findViewById(R.id.fl_empty);
        progressBar = mView.findViewById(R.id.pb_albums);
        albumRecycler = mView.findViewById(R.id.rv_albums);


        /************************** RECYCLERVIEW CODE ********************************/

        GridLayoutManager mLayoutManager =   new GridLayoutManager(getActivity(), 2);
        albumRecycler.setLayoutManager(mLayoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        // The listener's own page argument is not used; requests always go out for this fragment's
        // page field.
        albumRecycler.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!AlbumSearchFragment.this.endReached && !AlbumSearchFragment.this.loading){
                    AlbumSearchFragment.this.loading = true;
                    // A zero delay runs the load on a later pass of the main message loop instead
                    // of inside the scroll callback. Because loading is already set, scroll events
                    // that arrive in between are ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlbumSearchFragment.this.reload = true;
                            loadAlbums();
                        }
                    }, 0);
                }

            }
        });

        // Touch positions are passed to searchHelper with an empty type string.
        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, "");
            }
        }));

        loadAlbums();
        // Without this call onCreateOptionsMenu is not invoked, so no search view would be wired
        // to queryListener.
        setHasOptionsMenu(true);
        return mView;
    }
}
