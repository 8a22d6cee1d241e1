/*
 * Shows a paged list of the latest songs from the server, loaded through FavouritesLoader, and
 * adds native ads when ads are enabled and the first list holds at least ten songs. onCreateView
 * builds the list and requests page 1; the endless scroll listener then requests each later page,
 * guarded by loading and noMoreSongs. Each non-empty result is appended to songs and advances
 * page; the first builds the adapter and later ones refresh it and may rebuild AppState.queue.
 * Tapping a song makes this list the play queue and starts PlayerService. An event bus
 * subscription refreshes the rows while the fragment is started.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FavouritesAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.interfaces.FavouritesCallback;
import app.interfaces.ItemClickListener;
import app.item.Album;
import app.item.Playlist;
import app.item.Song;
import app.task.FavouritesLoader;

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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show songs sort by Latest
 */
public class LatestFragment extends Fragment {

    private RecyclerView songList;
    private ApiHelper musicHelper;
    private FavouritesAdapter adapter;
    private ArrayList<Song> songs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * sortType is compared with AppState.listType to decide whether the shared play queue was
     * built from this list.
     */
    private String errorMessage, sortType = "lat";
    private SearchView searchView;
    private NativeAdsManager nativeAdsManager;
    /**
     * The next page to request. It starts at 1 and goes up by one after each non-empty result, so
     * after pages 1 and 2 have loaded it is 3.
     */
    private int page = 1;
    /**
     * noMoreSongs becomes true on the first empty page and then blocks further scroll loads.
     * fromCache is set only by the scroll listener and never set back to false here, so from the
     * first load-more on, showList refreshes the adapter instead of building a new one. loading
     * blocks overlapping scroll requests until a result arrives or the network check fails.
     */
    private Boolean noMoreSongs = false, fromCache = false, loading = false;

    public LatestFragment() {

    }

    /**
     * Requests the current page, or goes straight to the internet error state when there is no
     * network. Results are appended, so the loading flag is what keeps the scroll path from
     * requesting the same page twice.
     */
    private void loadSongs() {
        //check internet connection first
        if (musicHelper.isNetworkAvailable()) {
            new FavouritesLoader(new FavouritesCallback() {
                @Override
                public void onStart() {
                    //show progress bar when api call is started
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String result, String resultCode, String message, ArrayList<Song> items) {
                    // Results are dropped unless getActivity() is non-null, so no strings or views are
                    // touched in that case.
                    if (getActivity() != null) {
                        //check the json status
                        if (result.equals("1")) {
                            //check if userSession id expired
                            if (resultCode.equals("-1") || resultCode.equals("-2")) {
                                // Code -2 shows the server's own message and -1 shows the
                                // unauthorized-access error. Neither one changes songs, page or
                                // the empty view.
                                if (resultCode.equals("-2")) {
                                    musicHelper.showServerMessage(message);
                                } else {
                                    musicHelper.showError(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                //successful
                                if (items.size() != 0) {
                                    songs.addAll(items);
                                    // Only a load-more whose list already feeds the shared queue
                                    // rebuilds it. For example, with 20 songs queued from here and
                                    // 20 more arriving, the queue is cleared and refilled with all
                                    // 40. A Playlist event with empty fields is then posted to
                                    // subscribers.
                                    if (fromCache && AppState.listType.equals(sortType)) {
                                        AppState.queue.clear();
                                        AppState.queue.addAll(songs);
                                        //notify subscribers of the updated queue
                                        try {
                                            EventBusHelper.getInstance().post(new Playlist("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Advanced only after a non-empty page, so a failed or empty
                                    // request asks for the same page next time.
                                    page++;
                                    showList();
                                } else {
                                    //no songs found message
                                    noMoreSongs = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        //hide progressBar when api call is done
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, musicHelper.buildRequest("latest", page, "", "", "", "", "", "",
                    "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
        } else {
            //internet not connected
            //update error status
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Clearing loading here lets the next scroll to the bottom try again.
            loading = false;
        }
    }

    /**
     * Requests five native ads for the adapter. AppState.adNetwork equal to "admob" chooses the
     * AdLoader path, and any other value chooses the NativeAdsManager path. It is called only when
     * showList builds a new adapter, so later pages add no further ads.
     */
    private void loadAds() {
        //load ads if enabled
        if (AppState.adsEnabled && songs.size() >= 10) {
            //check the ads provider admob or facebook
            if (AppState.adNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppState.nativeAdUnitId);
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        try {
                            // Each ad is handed to the adapter as soon as it loads; any exception
                            // from the adapter is printed and that ad is skipped.
                            adapter.addNativeAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                builder.build().loadAds(adRequest, 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), AppState.nativeAdUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The whole manager goes to the adapter when it reports its ads loaded.
                        // onAdError is empty, so a failed request leaves the list without ads.
                        adapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    private void showList() {
        // A request that did not come from the scroll listener builds a new adapter over songs and
        // may load ads; a load-more only calls notifyDataSetChanged.
        if (!fromCache) {
            //intialize adapter if there not previously loaded
            adapter = new FavouritesAdapter(getActivity(), songs, new FavouritesAdapterListener() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int index) {
                    // The queue is replaced only when it was not built from this list. For
                    // example, with the queue taken from another list type, tapping row 3 replaces
                    // the queue with songs, sets listType to "lat", flags queueChanged and sets
                    // playPosition to 3. A second tap here keeps the queue and only moves
                    // playPosition.
                    AppState.playOnline = true;
                    if (!AppState.listType.equals(sortType)) {
                        AppState.queue.clear();
                        AppState.queue.addAll(songs);
                        AppState.listType = sortType;
                        AppState.queueChanged = true;
                    }
                    AppState.playPosition = index;
                    musicHelper.handleItemClick(index, "");
                }
            }, "online");
            songList.setAdapter(adapter);
            showEmptyState();
            loadAds();
        } else {
            //songs loaded already notify the adapter
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Paired with the unregister in onStop; both must stay so the bus drops its reference to this
     * fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        //add event bus listener
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    //refresh the list when the sticky event arrives
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // Sticky delivery means an Album posted while this fragment was stopped arrives on the
        // next register in onStart. Removing it afterwards stops it from being delivered again on
        // every later onStart. If no adapter exists yet, the exception is printed and the event is
        // still removed.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //delete sticky event
        EventBusHelper.getInstance().removeStickyEvent(album);
    }

    /**
     * Chooses the empty layout by comparing errorMessage with the three error strings, so
     * errorMessage must hold one of them whenever this runs with an empty list. Try again calls
     * loadSongs with the current page; the other two buttons open downloads and the offline
     * library.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so only one empty view is ever attached.
            emptyContainer.removeAllViews();
            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView text_msg = emptyView.findViewById(R.id.tv_empty_msg);
            text_msg.setText(errorMessage);
            //try again button
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            //go to downloads
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });
            //go to offline songs
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(i);
                }
            });

            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Filtering is skipped until the adapter exists and while searchView.isIconified() is true.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, leaving only the search item inflated below.
        menu.clear();
        //initialize search button
        inflater.inflate(R.menu.menu_search, menu);
        //full width search view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Collapsed (iconified) until tapped because of COLLAPSE_ACTION_VIEW, and the search
        // listener filters only while it is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        //add search listener
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        musicHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                //start playback in the player service
                getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction("action.ACTION_PLAY"));
            }
        });
        // A new list for each view; loadSongs, showList and the item click all work on this
        // instance.
        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass its scrolling to an enclosing
        // scrolling parent.
        songList.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);
        /*load more songs if current scroll list has reached bottom*/
        songList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // The listener's page argument is not used; the request reads the field page
                // instead. loading is set before posting, so further scroll events cannot queue a
                // second request.
                if (!noMoreSongs && !loading) {
                    loading = true;
                    // A zero delay still runs the load on a later pass of this thread's message
                    // loop, outside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fromCache = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        //load songs
        loadSongs();
        return view;
    }


}
