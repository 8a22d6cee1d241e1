/*
 * Shows a paged three-column grid of artists loaded from the server, and adds the next page each
 * time the list scrolls near its end. onCreateView builds the grid, gives ApiHelper a listener
 * that opens an ArtistAlbumsFragment for a position, and starts the first load. loadArtists,
 * showArtists and updateView share the fields page, exhausted, refreshing, loading and
 * errorMessage. A nonempty reply advances page and appends artists, an empty reply sets exhausted,
 * and a failure sets errorMessage so that updateView can pick an error layout. Submitting a search
 * stacks an ArtistSearchFragment on top of the current fragment.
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
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.adapter.ArtistAdapter;
import app.task.ArtistLoadTask;
import app.music.interfaces.ArtistLoadListener;
import app.interfaces.ItemClickListener;
import app.item.Artist;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EndlessScrollListener;
import com.fendavex.utils.RecyclerItemClickListener;

public class ArtistListFragment extends Fragment {


    private RecyclerView recycler;
    private ArtistAdapter adapter;
    private ArrayList<Artist> artists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private GridLayoutManager layoutManager;
    private ApiHelper helper;
    private String errorMessage;
    /**
     * Next page to request. It starts at 1 and rises by one only after a reply that holds artists,
     * so a failed or empty load asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once a reply comes back with no artists; after that onLoadMore stops starting loads.
     */
    private Boolean exhausted = false;
    /**
     * While false, showArtists builds a new adapter. The scroll runnable sets it to true, so
     * scroll-triggered pages only notify the existing adapter.
     */
    private Boolean refreshing = false;
    /**
     * Guards against overlapping scroll loads. onLoadMore sets it, and onLoaded clears it whenever
     * getActivity() is non-null.
     */
    private Boolean loading =false;

    /**
     * With a network, starts an ArtistLoadTask for the current page. Without one, it shows the
     * no-internet layout and clears loading so that a later scroll can try again.
     */
    private void loadArtists(){

        if (helper.isNetworkAvailable()){
            new ArtistLoadTask(new ArtistLoadListener() {
                @Override
                public void onStart() {
                    // Shows the spinner only while nothing has loaded yet, so later pages load
                    // with the grid still visible.
                    if (artists.size() == 0){
                        artists.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onLoaded(String success, String err_code, String msg, ArrayList<Artist> artists_) {
                     // When getActivity() is null the result is dropped, and no field or view changes.
                     if (getActivity() != null) {
                        if (success.equals("1")){
                            // An err_code of "-1" means unauthorized access. It shows msg through
                            // helper.showError and leaves page and the list unchanged.
                            if (err_code.equals("-1")){
                                helper.showError(getString(R.string.error_unauth_access),msg);
                            }else {
                                // An empty page ends paging. updateView shows the no-data layout
                                // only if the list is still empty. For example, if pages 1 and 2
                                // returned artists and page 3 is empty, page stays 3 and the grid
                                // stays visible.
                                if (artists_.size() == 0){
                                    exhausted = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    updateView();
                                }else {
                                    // Advanced before showing, so a reply for page 1 makes page 2
                                    // the next request.
                                    page= page+1;
                                    artists.addAll(artists_);
                                    showArtists();
                                }
                            }
                        }else {
                            // Any success value other than "1" is treated as a server error.
                            errorMessage = getString(R.string.err_server);
                            updateView();
                        }
                        // Runs for every outcome above, including unauthorized, so the spinner
                        // never stays up and scrolling can trigger a new load.
                        progressBar.setVisibility(View.GONE);
                        loading =false;
                    }
                }
            },helper.buildRequest("artist_list",page,"","","","","","","","","","","","","","","",null))
                    .execute(String.valueOf(page));
        }else {
            // Set before updateView, which needs errorMessage to choose the no-internet layout.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateView();
            loading = false;
        }
    }

    /**
     * The first load creates the adapter over the shared artists list. Later loads have already
     * appended to that same list, so a notify is enough.
     */
    private void showArtists() {
        if (!refreshing){
            adapter = new ArtistAdapter(getActivity(),artists);
            recycler.setAdapter(adapter);
            updateView();
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * With any artists, shows the grid. Otherwise it rebuilds the empty area, and removeAllViews
     * keeps repeated calls from stacking error layouts.
     */
    public void updateView(){

        if (artists.size() > 0){
            recycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {

            recycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            View view = null;
            LayoutInflater inflater =(LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Chooses by comparing text with string resources, so errorMessage must equal exactly
            // one of these three strings.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))){
                view =inflater.inflate(R.layout.layout_err_nodata,null);
            }else if (errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view =inflater.inflate(R.layout.layout_err_internet,null);
            }else if (errorMessage.equals(getString(R.string.err_server))){
                view =inflater.inflate(R.layout.layout_err_server,null);
            }

            TextView mMessage = view.findViewById(R.id.tv_empty_msg) ;
            mMessage.setText(errorMessage);

            View btnTry =view.findViewById(R.id.btn_empty_try) ;
            // Retry calls loadArtists again with the current page value.
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });

            View btnDownloads =view.findViewById(R.id.btn_empty_downloads) ;
            btnDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            View btnMusicLib =view.findViewById(R.id.btn_empty_music_lib) ;
            btnMusicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyLayout.addView(view);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the existing items first, so the menu holds only what menu_search inflates.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Stores the query in the shared AppState.searchQuery with spaces encoded; "new wave"
            // becomes "new%20wave". The new fragment gets no arguments.
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new ArtistSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment at position getBackStackEntryCount() in getFragments(). With no
            // back-stack entries that is index 0, and after one stacked add it is index 1.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
            // Recorded on the back stack, so Back removes the search fragment and shows the hidden
            // one again.
            ft.addToBackStack(getString(R.string.search_artist));

            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returns false, so typing is left to SearchView's default handling; only submit acts.
            return false;
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        // Given a position, the listener opens ArtistAlbumsFragment for that artist with the same
        // hide-and-add pattern, and sets the action bar title.
        helper=new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String type) {

                Fragment fragment=new ArtistAlbumsFragment();
                Bundle args=new Bundle();
                // pos indexes artists, which holds every loaded page in order. The Artist is
                // passed as the serializable "item" argument.
                args.putSerializable("item", artists.get(pos));
                fragment.setArguments(args);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        // Created before the first loadArtists call, which reads its size in onStart.
        artists = new ArrayList<>();

        progressBar = root.findViewById(R.id.pb_cat);
        emptyLayout = root.findViewById(R.id.fl_empty);

        recycler = root.findViewById(R.id.rv_cat);
        // Three columns per row. Items the adapter marks as full span take getSpanCount() columns; all
        // others take one.
        layoutManager=new GridLayoutManager(getActivity(), 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return (adapter.isFullSpan(i)? layoutManager.getSpanCount() : 1);
            }
        });
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemClick(View v, final int pos) {
                // Recycler taps are forwarded to the helper with an empty type string.
                helper.handleItemClick(pos,"");
            }
        }));
        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!exhausted){
                    if (!loading){
                        loading = true;
                        // A zero delay posts the load to a later turn of the message loop instead
                        // of running it inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing =true;
                                loadArtists();
                            }
                        },0);
                    }
                }
            }
        });
        // The first load runs with refreshing still false, so showArtists creates the adapter.
        loadArtists();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return root;

    }

}
