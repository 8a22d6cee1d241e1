/*
 * Shows the signed-in user's favourite songs fetched page by page from the server, with native ads
 * mixed in. loadSongs sends a get_favourite_post request for the current page through
 * FavouritesLoader; each non-empty result is appended, advances page and goes to showList, which
 * builds the adapter the first time and only refreshes it afterwards. EndlessScrollListener
 * triggers later pages, guarded by loading and reachedEnd, and sets reloading so later results
 * also refresh the shared AppState queue when it came from this list. Errors, no network and an
 * empty first page go through updateEmptyState, whose retry button calls loadSongs again.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.PlayerService;
import com.fendavex.driver.R;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EndlessScrollListener;
import com.fendavex.utils.EventBusHelper;

import app.adapter.FavouritesAdapter;
import app.task.FavouritesLoader;
import app.interfaces.FavouritesAdapterListener;
import app.interfaces.FavouritesCallback;
import app.interfaces.ItemClickListener;
import app.item.Album;
import app.item.Playlist;
import app.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouritesFragment extends Fragment
{
    /**
     * Null until the first non-empty page arrives; showList creates it while reloading is false.
     */
    private FavouritesAdapter adapter;

    /**
     * All favourites loaded so far, in page order; the adapter reads it, and AppState.queue is
     * copied from it.
     */
    private ArrayList<Song> songs;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;

    private ApiHelper playbackManager;

    private SearchView searchView;

    /**
     * Must equal one of the three error strings when updateEmptyState runs with no songs, since
     * that method picks its layout by this text.
     */
    private String emptyMessage;

    /**
     * Kept as a field so onAdsLoaded can hand the same manager to the adapter.
     */
    private NativeAdsManager adsManager;

    private String listType = "fav";

    /**
     * Next server page to request; starts at 1 and rises by one only after a page returns songs,
     * so a failed or empty request leaves it on the same page.
     */
    private int page = 1;

    /**
     * Set once a page comes back empty; stops further scroll-triggered loads.
     */
    private Boolean reachedEnd = false;
    /**
     * False until the first scroll-triggered load, then true for good: showList then refreshes the
     * existing adapter instead of building a new one, and results may update the shared queue.
     */
    private Boolean reloading = false;
    /**
     * Set when a scroll load is scheduled and cleared when its result arrives or no network is
     * found, so scroll events do not schedule a second load while one is pending.
     */
    private Boolean loading = false;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public FavouritesFragment()
    {

    }

    /**
     * Without network, shows the no-connection view instead of requesting. The request carries the
     * current page and AppState.user's id, so a user must be set before this runs.
     */
    private void loadSongs()
    {
        if(playbackManager.isNetworkAvailable())
        {
            FavouritesLoader favouritesLoader = new FavouritesLoader(new FavouritesCallback()
            {
                @Override
                public void onResult(String success, String code, String msg, ArrayList<Song> songs)
                {
                    if(getActivity() != null)
                    {
                        if(success.equals("1"))
                        {
                            // A success flag of "1" with code "-1" is shown as unauthorized access
                            // with the server's message, and nothing is added.
                            if(code.equals("-1"))
                            {
                                playbackManager.showError(getString(R.string.error_unauth_access),msg);
                            }
                            else
                            {
                                // songs here is this page's result; the field is reached through
                                // FavouritesFragment.this.
                                if(songs.size() != 0)
                                {
                                    FavouritesFragment.this.songs.addAll(songs);
                                    // After a scroll load, if the player queue was built from this
                                    // list, it is replaced with the whole list so it includes the
                                    // new page.
                                    if(reloading && AppState.listType.equals(listType))
                                    {
                                        AppState.queue.clear();
                                        AppState.queue.addAll(FavouritesFragment.this.songs);
                                        try {
                                            // Posts a Playlist built from empty values once the
                                            // queue is replaced; a failure to post is only logged.
                                            EventBusHelper.getInstance().post(new Playlist("","",null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    page = page + 1;
                                    showList();
                                }
                                else
                                {
                                    // Example: if page 3 comes back empty, reachedEnd stops scroll
                                    // loads and updateEmptyState keeps the list visible because
                                    // songs is not empty; only an empty first page shows the
                                    // no-data view.
                                    reachedEnd = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                }
                            }
                        }
                        else
                        {
                            // Any success value other than "1" shows the server error view.
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        // Runs for every outcome while attached, hiding the spinner and letting
                        // the next scroll load start.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart()
                {
                    // The spinner replaces the views only while nothing is loaded; later pages
                    // load with the list still visible.
                    if(FavouritesFragment.this.songs.size() == 0)
                    {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },playbackManager.buildRequest("get_favourite_post",page,"","","","song","","","","","","","","","", AppState.user.getId(),"",null));

            favouritesLoader.execute();
        }
        else
        {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * Called only when the adapter is built, and requests ads only if ads are on and at least 10
     * songs are loaded. Example: a first page of 8 songs gets no ads, and later scroll-loaded
     * pages do not call this again.
     */
    private void loadAds()
    {
        if(AppState.adsEnabled && songs.size() >= 10)
        {
            if(AppState.adNetwork.equals("admob"))
            {
                // AdMob native ads
                AdLoader.Builder builder = new AdLoader.Builder(requireContext(),AppState.nativeAdUnitId);
                // Each ad is handed to the adapter as it loads; errors there are only logged.
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener()
                {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad)
                    {
                        try {
                            adapter.addNativeAd(ad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                AdLoader adLoader = builder.build();
                // Asks for up to 5 native ads in one request.
                adLoader.loadAds(new AdRequest.Builder().build(),5);
            }
            else
            {
                // Facebook Ads Initialization
                adsManager = new NativeAdsManager(getActivity(), AppState.nativeAdUnitId, 5);

                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });

                // Initiate a request to load ads
                adsManager.loadAds();
            }
        }
    }

    /**
     * While reloading is false this builds the adapter over songs, sets list or empty view and
     * requests ads; after a scroll load it only tells the existing adapter the list grew.
     */
    private void showList()
    {
        if(!reloading)
        {
            adapter = new FavouritesAdapter(getActivity(), songs, new FavouritesAdapterListener()
            {
                @Override
                public void onItemClick(int position)
                {
                    AppState.playOnline = true;
                    // The queue is rebuilt only when it came from another list; while it came from
                    // this list, loadSongs copies each scroll-loaded page into it.
                    if(!AppState.listType.equals(listType))
                    {
                        AppState.queue.clear();
                        AppState.queue.addAll(songs);
                        AppState.listType = listType;
                        AppState.queueChanged = true;
                    }
                    AppState.playPosition = position;
                    playbackManager.handleItemClick(position,"");
                }

                @Override
                public void onDataChanged()
                {

                }
            },"online");
            recyclerView.setAdapter(adapter);

            updateEmptyState();

            loadAds();
        }
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so an Album posted before the fragment started still arrives. adapter is null until
     * the first page shows, and the resulting exception is only logged. Removing the event stops
     * it being delivered again at the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album)
    {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.getInstance().removeStickyEvent(album);
    }

    public void updateEmptyState()
    {
        if(songs.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // Picks the layout by comparing emptyMessage with the three error strings; any other
            // text leaves view null.
            if(emptyMessage.equals(getString(R.string.err_no_songs_found)))
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            else if(emptyMessage.equals(getString(R.string.err_internet_not_conn)))
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            else if(emptyMessage.equals(getString(R.string.err_server)))
                view = layoutInflater.inflate(R.layout.layout_err_server, null);

            TextView empty_msg_tv = view.findViewById(R.id.tv_empty_msg);
            empty_msg_tv.setText(emptyMessage);

            // Retry requests the same page again, since page was not advanced by the failed
            // attempt.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadSongs();
                }
            });

            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);

        // Show the search action in the toolbar if there is room
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Get the actionview to be expanded
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // No adapter exists before the first page arrives; the change is still reported
            // handled.
            if(adapter == null)
                return true;
            if(!searchView.isIconified())
            {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        playbackManager = new ApiHelper(getActivity(), new ItemClickListener()
        {
            @Override
            public void onItemClick(int position, String type)
            {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_latest);

        recyclerView = view.findViewById(R.id.rv_latest);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Keeps the list out of nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = view.findViewById(R.id.fl_empty);

        // The page argument of onLoadMore hides the field and is not used; the field page decides
        // what loadSongs fetches.
        EndlessScrollListener onScrollListener = new EndlessScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                if(!reachedEnd && !loading)
                {
                    loading = true;
                    // Posted with zero delay so loadSongs runs on the main thread after the
                    // current scroll callback returns, not inside it.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        // The first load runs with reloading false, so its result builds the adapter.
        loadSongs();

        return view;
    }
}
