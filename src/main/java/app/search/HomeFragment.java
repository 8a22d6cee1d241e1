/*
 * Builds the home screen. onCreateView wires four horizontal lists, a banner pager and an error
 * panel, then loadHomeData asks HomeLoader for banners, albums, artists and trending songs, while
 * the recent songs come from DownloadStore. Each result is appended to the fragment's lists, the
 * adapters are built, and updateSectionVisibility hides rows that have too few items. Song taps
 * write the shared AppState queue, listType and playPosition, then go through
 * ApiHelper.handleItemClick, whose listener set in onCreateView starts PlayerService, opens a
 * fragment or starts SongByCatActivity, depending on the type string. A Handler-posted Runnable
 * advances the banner pager, and the lifecycle methods and page-scroll events cancel and repost
 * it.
 */
package app.search;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.AlbumAdapter2;
import app.adapter.ArtistAdapter2;
import app.adapter.BannerAdapter;
import app.adapter.SongListAdapter;
import app.task.HomeLoader;
import app.interfaces.FavouritesAdapterListener;
import app.listener.HomeLoadCallback;
import app.interfaces.ItemClickListener;
import app.item.Album;
import app.item.Artist;
import app.item.Banner;
import app.item.Song;

import com.fendavex.driver.BaseActivity;
import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.PlayerService;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByCatActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.fendavex.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The host activity is cast to BaseActivity when the queue is first seeded and to MainActivity
 * when navigating, so a host that is not both throws ClassCastException at those points.
 */
public class HomeFragment extends Fragment {

    /**
     * Assigned near the end of onCreateView and posted from onEnd, onResume, the pager's scroll
     * listener and the task itself.
     */
    private Runnable autoSlideTask;
    private BannerAdapter bannerAdapter;
    /**
     * Holds the source tag of the row last tapped, "trend" or "recent". It is compared against
     * AppState.listType to decide whether the shared playlist is replaced.
     */
    private String lastSection = "";
    /**
     * Boxed flag starting at false. It becomes true when onEnd finds more than one banner, or when
     * the slide task first runs, and it gates the cancel and repost in onPause, onResume and
     * onDestroy. Nothing in this class sets it back to false.
     */
    private Boolean autoSlideActive = false;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment, the thread where pager changes are made.
     */
    private final Handler slideHandler = new Handler();

    /**
     * Labels for the "see all" actions; three of them open a full-list fragment and the recent one
     * switches the dashboard navigation.
     */
    private TextView
            artistAllText,
            songsAllText,
            recentAllText,
            albumsAllText;

    private RecyclerView
            artistList,
            songsList,
            recentList,
            albumsList;

    private LinearLayout
            homeLayout,
            trendingLayout,
            artistLayout,
            albumsLayout,
            recentLayout;

    /**
     * Created fresh on each successful load, each over its own backing list so that tap positions
     * index that list.
     */
    private SongListAdapter
            trendingAdapter,
            recentAdapter;

    private AlbumAdapter2 albumAdapter;
    private ArtistAdapter2 artistAdapter;

    /**
     * Created empty in onCreateView and filled only by appending in onEnd. The click handlers read
     * them by position, so they must hold the same items, in the same order, as their adapters.
     */
    private ArrayList<Song>
            recentItems,
            trendingItems;

    private ArrayList<Album> albumItems;
    private ArrayList<Banner> bannerItems;
    private ArrayList<Artist> artistItems;

    /**
     * Holds the last message put into the error panel; on success it is set to the no-artist text
     * but not displayed.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;

    /**
     * Does the network checks, request building, server messages, banner ads and tap routing; its
     * listener is the dispatcher built in onCreateView.
     */
    private ApiHelper playbackHelper;
    /**
     * Supplies the recent songs row when a load succeeds.
     */
    private DownloadStore localDataHelper;
    private EnchantedViewPager bannerPager;

    /**
     * Hosts the inflated error panel with retry, downloads and music library buttons; it is hidden
     * by onStart and shown again on errors.
     */
    private FrameLayout emptyContainer;
    private LinearLayout adLayout, adLayout2;

    /**
     * Must run after the lists are filled. For example, with 2 recent, 10 trending, 0 artist and 5
     * album items, the recent and artist rows are hidden and the trending and album rows shown.
     * The banner pager and the home layout are not touched here.
     */
    private void updateSectionVisibility() {

        // The recent row is only shown once it holds at least three songs.
        if (recentItems.size() < 3) {
            recentLayout.setVisibility(LinearLayout.GONE);
        } else {
            recentLayout.setVisibility(LinearLayout.VISIBLE);
        }
        if (trendingItems.size() == 0) {
            trendingLayout.setVisibility(LinearLayout.GONE);
        } else {
            trendingLayout.setVisibility(LinearLayout.VISIBLE);
        }
        if (artistItems.size() == 0) {
            artistLayout.setVisibility(LinearLayout.GONE);
        } else {
            artistLayout.setVisibility(LinearLayout.VISIBLE);
        }
        if (albumItems.size() == 0) {
            albumsLayout.setVisibility(LinearLayout.GONE);
        } else {
            albumsLayout.setVisibility(LinearLayout.VISIBLE);
        }

    }

    /**
     * Without a network, no request is made: the panel shows the no-internet text and the spinner
     * is hidden. With a network, onStart hides both the panel and the home layout and shows the
     * spinner, and onEnd decides what becomes visible again.
     */
    private void loadHomeData() {

        if (playbackHelper.isNetworkAvailable()) {

            HomeLoader loadHomeData = new HomeLoader(new HomeLoadCallback() {

                @Override
                public void onStart() {

                    emptyContainer.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onEnd(
                        String success,
                        String message,
                        ArrayList<Banner> banner,
                        ArrayList<Album> album,
                        ArrayList<Artist> artist,
                        ArrayList<Song> trending
                ) {

                    // When getActivity() returns null, every list, adapter and view update is skipped. The
                    // two banner ads below are still requested in either case.
                    if (getActivity() != null) {
                        // A success value of "1" fills all sections. "-2" shows the server's own
                        // message, and any other value shows the generic server error in the
                        // empty container. The home layout is only made visible on "1".
                        if (success.equals("1")) {

                            // Results are appended to the lists rather than replacing them; the
                            // recent list is read locally at this point, not taken from the server
                            // response.
                            bannerItems.addAll(banner);
                            albumItems.addAll(album);
                            artistItems.addAll(artist);
                            trendingItems.addAll(trending);
                            recentItems.addAll(localDataHelper.getRecentSongs(true, "15"));

                            // The trending songs seed the shared queue only when it is empty, and
                            // the first song's info is then loaded with the source "home". For
                            // example, an empty queue and 20 trending songs leave 20 songs queued
                            // and load song 0; a queue that already holds songs is left as it is.
                            if (AppState.queue.size() == 0 && trending.size() > 0) {
                                AppState.queue.addAll(trending);
                                ((BaseActivity) getActivity()).loadSongInfo(AppState.queue.get(0), "home");
                            }
                            updateSectionVisibility();

                            // The adapter is set on the pager before any page index is chosen,
                            // because the index checks below use the adapter's count.
                            bannerAdapter = new BannerAdapter(getActivity(), bannerItems);
                            bannerPager.setAdapter(bannerAdapter);

                            // When getCount() is above 2, the pager opens on item 1 instead of item 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            // Auto-sliding is only scheduled when getCount() is above 1; with a single
                            // banner nothing is posted and autoSlideActive stays false.
                            if (bannerAdapter.getCount() > 1) {
                                autoSlideActive = true;
                                // The pending copy is removed before posting, so only one slide is
                                // queued; this first slide waits 4 seconds, while later ones wait
                                // 3.
                                slideHandler.removeCallbacks(autoSlideTask);
                                slideHandler.postDelayed(autoSlideTask, 4000);
                            }
                            // Artist and album taps are routed by the RecyclerItemClickListener
                            // touch listeners added in onCreateView, not by these adapters.
                            artistAdapter = new ArtistAdapter2(artistItems);
                            artistList.setAdapter(artistAdapter);

                            trendingAdapter = new SongListAdapter(
                                    getActivity(), trendingItems,
                                    new FavouritesAdapterListener() {
                                        // A data change reported by the row's adapter triggers
                                        // nothing here.
                                        @Override
                                        public void onDataChanged() {

                                        }

                                        @Override
                                        public void onItemClick(int position) {

                                            // Without a network, the tap only shows a toast and
                                            // AppState is left unchanged.
                                            if (playbackHelper.isNetworkAvailable()) {
                                                // playOnline is set before the section check, so a
                                                // tap in the same section also marks online
                                                // playback.
                                                AppState.playOnline = true;
                                                lastSection = "trend";
                                                // The shared playlist is replaced only when the
                                                // tapped section differs from the current source.
                                                // Tapping again in the same section keeps the queue
                                                // and only moves playPosition. queueChanged marks
                                                // the replacement.
                                                if (!AppState.listType.equals(lastSection)) {
                                                    AppState.queue.clear();
                                                    AppState.queue.addAll(trendingItems);
                                                    AppState.listType = lastSection;
                                                    AppState.queueChanged = true;
                                                }
                                                AppState.playPosition = position;
                                                // The type R.string.songs sends this tap into the
                                                // dispatcher's first branch, which starts
                                                // PlayerService with ACTION_PLAY.
                                                playbackHelper.handleItemClick(position, getString(R.string.songs));

                                            } else {
                                                Toast.makeText(getActivity(),
                                                        getResources().getString(R.string.err_internet_not_conn),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                            songsList.setAdapter(trendingAdapter);


                            // The recent row's adapter wraps the locally read songs, so its
                            // positions index recentItems.
                            recentAdapter = new SongListAdapter(
                                    getActivity(),
                                    recentItems,
                                    new FavouritesAdapterListener() {
                                        @Override
                                        public void onDataChanged() {

                                        }

                                        @Override
                                        public void onItemClick(int position) {

                                            if (playbackHelper.isNetworkAvailable()) {
                                                // Follows the same flow as the trending row, with
                                                // the tag "recent". For example, after trending
                                                // playback (listType "trend"), tapping recent item 4
                                                // clears the queue, fills it with the recent songs,
                                                // sets listType and queueChanged, and plays position
                                                // 4.
                                                lastSection = "recent";
                                                AppState.playOnline = true;
                                                if (!AppState.listType.equals(lastSection)) {
                                                    AppState.queue.clear();
                                                    AppState.queue.addAll(recentItems);
                                                    AppState.listType = lastSection;
                                                    AppState.queueChanged = true;
                                                }
                                                AppState.playPosition = position;
                                                // The type R.string.recent selects the dispatcher's
                                                // second branch, which also sends ACTION_PLAY.
                                                playbackHelper.handleItemClick(position, getString(R.string.recent));
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        getResources().getString(R.string.err_internet_not_conn),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                            recentList.setAdapter(recentAdapter);


                            // Album row taps later read albumItems by position to build the
                            // SongByCatActivity extras.
                            albumAdapter = new AlbumAdapter2(albumItems);
                            albumsList.setAdapter(albumAdapter);

                            // The home layout is made visible only after every adapter has been
                            // attached.
                            homeLayout.setVisibility(LinearLayout.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else if (success.equals("-2")) {
                            // On "-2", the error panel and the home layout both stay hidden from
                            // onStart, so only the server message is shown.
                            playbackHelper.showServerMessage(message);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            // The empty container shows the error, with retry.
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The progress bar is hidden for every result code, but only while getActivity() is
                        // non-null.
                        progressBar.setVisibility(View.GONE);
                    }
                    playbackHelper.showBannerAd(adLayout);
                    playbackHelper.showBannerAd(adLayout2);
                }
            }, playbackHelper.buildRequest("home_new", 0, "",
                    "", "", "", "",
                    "", "", "", "",
                    "", "", "", "",
                    AppState.user.getId(), "", null));

            // The loader is started only after its callback and request are both built.
            loadHomeData.execute();

        } else {

            // The offline branch sets its message and visibility directly, without going through
            // the loader's callbacks.
            errorMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {

        // Removing the pending slide here means the banner stops moving until onResume reschedules it.
        if (autoSlideActive) {
            try {
                slideHandler.removeCallbacks(autoSlideTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Once auto-slide is on, a slide is reposted 3 seconds after returning; before a load that
        // found two or more banners, nothing is scheduled.
        if (autoSlideActive) {
            try {
                slideHandler.removeCallbacks(autoSlideTask);
                slideHandler.postDelayed(autoSlideTask, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    /**
     * Typing alone does nothing; only a submitted query opens search.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Only spaces are encoded: "love song" becomes "love%20song", and every other
            // character is stored as typed.
            AppState.searchQuery = query.replace(" ", "%20");

            Fragment fragment = new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment tagged home is hidden and the search fragment is added with the search
            // tag and back-stack name, so Back pops the search and shows home again.
            tx.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            tx.add(R.id.fragment, fragment, getString(R.string.search));
            tx.addToBackStack(getString(R.string.search));
            tx.commit();

            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any existing items are cleared before the search menu is inflated, so this menu replaces
        // the activity's items instead of adding to them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search view can collapse into its icon and is shown in the bar when there is room.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. playbackHelper, the empty lists and every view the load callbacks
        // touch are set up before loadHomeData is called.
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        // Compares the type passed to handleItemClick against string resources; a type that
        // matches none of the five branches does nothing.
        playbackHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The playlist and position are already written to AppState before
                // handleItemClick, so the songs and recent branches only send ACTION_PLAY.
                if (type.equals(getString(R.string.songs))) {
                    Intent i = new Intent(getActivity(), PlayerService.class);
                    i.setAction("action.ACTION_PLAY");
                    getActivity().startService(i);
                } else if (type.equals(getString(R.string.recent))) {
                    Intent i = new Intent(getActivity(), PlayerService.class);
                    i.setAction("action.ACTION_PLAY");
                    getActivity().startService(i);
                } else if (type.equals(getString(R.string.artist))) {
                    // The tapped artist is passed as a Serializable under "item". The fragment at
                    // the index equal to the back-stack depth is hidden, ArtistAlbumsFragment is
                    // added under the albums tag, and the action bar title is changed to match.
                    Fragment fragment = new ArtistAlbumsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", artistItems.get(position));
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, fragment, getString(R.string.albums)).addToBackStack(getString(R.string.albums)).commit();

                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // Opens the category song list with type, id and name extras. The banner
                    // branch below does the same with bannerItems, so the position must index the
                    // matching list.
                    Intent i = new Intent(getActivity(), SongByCatActivity.class);
                    i.putExtra("type", getString(R.string.albums));
                    i.putExtra("id", albumItems.get(position).getId());
                    i.putExtra("name", albumItems.get(position).getName());
                    startActivity(i);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent i = new Intent(getActivity(), SongByCatActivity.class);
                    i.putExtra("type", getString(R.string.banner));
                    i.putExtra("id", bannerItems.get(position).getId());
                    i.putExtra("name", bannerItems.get(position).getName());
                    startActivity(i);
                }
            }
        });
        // Reads locally stored songs for the recent row.
        localDataHelper = new DownloadStore(getActivity());
        adLayout = v.findViewById(R.id.ll_adView);
        adLayout2 = v.findViewById(R.id.ll_adView2);

        recentItems = new ArrayList<>();
        artistItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        trendingItems = new ArrayList<>();

        progressBar = v.findViewById(R.id.pb_home);

        emptyContainer = v.findViewById(R.id.fl_empty);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The error panel is inflated without a parent and then attached to emptyContainer, hence
        // the suppressed lint warning.
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.layout_err_internet, null);

        emptyContainer.addView(layout);

        layout.findViewById(R.id.btn_empty_try).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry runs the whole load again, including the network check.
                        loadHomeData();
                    }
                });

        layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The downloads and music library buttons give the user somewhere to go
                        // while the home data cannot load.
                        Intent i = new Intent(getActivity(), DownloadActivity.class);
                        startActivity(i);
                    }
                });

        layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                        startActivity(i);
                    }
                });

        bannerPager = v.findViewById(R.id.viewPager_home);
        bannerPager.useScale();
        bannerPager.removeAlpha();

        artistList = v.findViewById(R.id.rv_home_artist);
        // All four rows use their own horizontal, non-reversed LinearLayoutManager and a fixed
        // size.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumsList = v.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumsList.setLayoutManager(albumsLayoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        songsList = v.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songsList.setLayoutManager(songsLayoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        recentList = v.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        homeLayout = v.findViewById(R.id.ll_home);
        trendingLayout = v.findViewById(R.id.ll_trending);
        artistLayout = v.findViewById(R.id.ll_artist);
        albumsLayout = v.findViewById(R.id.ll_albums);
        recentLayout = v.findViewById(R.id.ll_recent);

        artistAllText = v.findViewById(R.id.tv_home_artist_all);
        songsAllText = v.findViewById(R.id.tv_home_songs_all);
        albumsAllText = v.findViewById(R.id.tv_home_albums_all);
        recentAllText = v.findViewById(R.id.tv_home_recent_all);

        // The first load starts here, before the touch listeners, the see-all handlers and the
        // slide task below are attached.
        loadHomeData();


        // The artist and album rows report taps through touch listeners, which pass the artist and
        // albums types to the dispatcher.
        artistList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, int position) {
                                playbackHelper.handleItemClick(position, getString(R.string.artist));
                            }
                        }
                )
        );

        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        playbackHelper.handleItemClick(position, getString(R.string.albums));
                    }
                }));

        artistAllText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each see-all handler hides the fragment at the back-stack-depth index,
                        // adds its list fragment with a tag and back-stack entry, and sets the
                        // action bar title to that tag.
                        Fragment fragment = new ArtistListFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        transaction.add(R.id.fragment, fragment, getString(R.string.artist)).addToBackStack(getString(R.string.artist)).commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
                    }
                });


        albumsAllText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new AlbumsFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        transaction.add(R.id.fragment, fragment, getString(R.string.albums)).addToBackStack(getString(R.string.albums)).commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                    }
                });

        songsAllText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new SongsFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        transaction.add(R.id.fragment, fragment, getString(R.string.all_songs)).addToBackStack(getString(R.string.all_songs)).commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
                    }
                });

        recentAllText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Switches DashboardFragment's static navigation view to index 1; any
                            // exception thrown there is only printed.
                            DashboardFragment.navigationView.changeCurrentItem(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Every scroll state change, from a swipe or from an automatic slide, pushes the
                // next slide 3 seconds out, so a swipe is not followed at once by an automatic
                // move.
                slideHandler.removeCallbacks(autoSlideTask);
                slideHandler.postDelayed(autoSlideTask, 3000);
            }
        });

        // Moves the banner to the next page every 3 seconds, wrapping back to the first one.
        autoSlideTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is set when the first slide is posted; from then on onPause,
                    // onResume and onDestroy take the pending slide off and back on.
                    autoSlideActive = true;
                    // Wraps at the last index. With 5 banners, index 4 goes to 0 and index 2 goes
                    // to 3.
                    if (bannerPager.getCurrentItem() == bannerAdapter.getCount() - 1) {
                        bannerPager.setCurrentItem(0, true);
                    } else {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                    }
                    // If any line above throws, the repost below is skipped and the loop stops
                    // until another callback posts the task.
                    slideHandler.removeCallbacks(autoSlideTask);
                    slideHandler.postDelayed(autoSlideTask, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return v;
    }

    @Override
    public void onDestroy() {

        // Clears the queued slide so that none stays pending on the handler once onDestroy has run.
        if (autoSlideActive) {
            try {
                slideHandler.removeCallbacks(autoSlideTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
