/*
 * Runs one search for songs, artists and albums together and shows each kind in its own horizontal
 * strip, with a count beside its heading. The submitted query is stored in the shared
 * AppState.searchQuery, which the per-kind list fragments opened from the headings read for their
 * own first load. loadSongs sends a single page-1 request whose handler receives all three lists
 * at once. setupAdapters then rebuilds every adapter, and showEmptyOrResults chooses between the
 * result sections and an error view. Tapping a song replaces the player queue with every song
 * found, while artist and album touches go to searchHelper, which was built with
 * searchItemListener.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.PlayerService;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByCatActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.RecyclerItemClickListener;

import app.adapter.AlbumAdapter2;
import app.adapter.ArtistAdapter2;
import app.adapter.SongListAdapter;
import app.task.SongSearchTask;
import app.interfaces.FavouritesAdapterListener;
import app.interfaces.ItemClickListener;
import app.listener.SongSearchListener;
import app.item.Album;
import app.item.Artist;
import app.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {


    /**
     * Set to the no-data message on each successful reply and to an error message otherwise.
     * showEmptyOrResults reads it only when all three lists are empty.
     */
    private String errorMessage;
    /**
     * These three lists are owned here and wrapped by the adapters. The submit handler clears all
     * three, while onStart clears only the songs.
     */
    private ArrayList<Song> mSongArray;
    private ArrayList<Album> mAlbumArray;
    private ArrayList<Artist> mArtistArray;
    private SongListAdapter mSongAdapter;
    private ArtistAdapter2 mArtistAdapter;
    private AlbumAdapter2 mAlbumAdapter;

    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    private RecyclerView artistRecycler;
    private LinearLayout artistSection;
    private RecyclerView albumRecycler;
    private LinearLayout albumSection;
    private RecyclerView songRecycler;
    private LinearLayout songSection;
    private TextView artistText;
    private TextView songText;
    private TextView albumText;
    private TextView artistTotText;
    private TextView albumTotText;
    private TextView songTotText;

    /**
     * Parent of the three sections. It is hidden while a search runs and shown again only when at
     * least one list has results.
     */
    private LinearLayout searchLayout;



    /**
     * Assigned only once onCreateOptionsMenu has run.
     */
    private SearchView mSearchView;

    private ApiHelper searchHelper;


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newQuery) {
            // Typing alone does nothing; only a submit starts a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // An offline submit shows a toast and keeps the current results and query.
            if(searchHelper.isNetworkAvailable()) {
                // Spaces are sent as %20, so "old town" is stored as "old%20town", the form later
                // read by the per-kind fragments.
                query = query.replace(" ", "%20");
                AppState.searchQuery = query;
                // All three lists are emptied and any existing adapters notified, so no strip
                // shows the previous query's rows while the new search runs. The adapters stay
                // null until the first successful reply.
                mSongArray.clear();
                mArtistArray.clear();
                mAlbumArray.clear();
                if(mSongAdapter != null)
                    mSongAdapter.notifyDataSetChanged();
                if(mAlbumAdapter != null)
                    mAlbumAdapter.notifyDataSetChanged();
                if(mArtistAdapter != null)
                    mArtistAdapter.notifyDataSetChanged();
                loadSongs();
            }
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return true;
        }
    };






    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other components, inflates the search menu and attaches
        // queryListener. The item shows when there is room and collapses back into the action bar.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setOnQueryTextListener(queryListener);
    }



    /**
     * Requests page 1 for AppState.searchQuery with an empty type argument. The SongSearchListener
     * reply carries separate song, artist and album lists, so one request fills every strip.
     */
    private void loadSongs() {
        if(searchHelper.isNetworkAvailable()) {
            new SongSearchTask(new SongSearchListener() {

                @Override
                public void onStart() {
                    // Only songs are cleared here. The submit handler has already emptied the
                    // other two lists, and the retry button is shown only while all three are
                    // empty.
                    mSongArray.clear();
                    emptyLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String returnStatus, ArrayList<Song> songArray, ArrayList<Artist> artistArray, ArrayList<Album> albumArray) {
                    // Results are applied only while getActivity() returns non-null. The progress bar is
                    // hidden on every path.
                    if(getActivity() != null) {
                        // On success the lists are appended and each heading shows its count, so 4
                        // songs, 0 artists and 2 albums give "(4)", "(0)" and "(2)".
                        if (returnStatus.equals("1")) {
                            // Set before setupAdapters so that a successful reply with nothing in
                            // it shows the no-data view instead of an older message.
                            errorMessage = getString(R.string.err_no_data_found);
                            mSongArray.addAll(songArray);
                            mArtistArray.addAll(artistArray);
                            mAlbumArray.addAll(albumArray);
                            albumTotText.setText("(" + mAlbumArray.size() + ")");
                            artistTotText.setText("(" + mArtistArray.size() + ")");
                            songTotText.setText("(" + mSongArray.size() + ")");
                            setupAdapters();
                        }
                        else {

                            // Any status other than "1" is shown as a server error; the count
                            // texts keep their earlier values.
                            errorMessage = getString(R.string.err_server);
                            showEmptyOrResults();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }




            }, searchHelper.buildRequest("song_search", 1, "", "", AppState.searchQuery, "", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
        }
        else {
            // No task starts here; the no-connection view appears if all lists are empty.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyOrResults();
        }

    }


    /**
     * Builds new adapters over the three shared lists on each successful reply, then updates which
     * sections are visible.
     */
    private void setupAdapters() {

        mSongAdapter = new SongListAdapter(getActivity(), mSongArray, new FavouritesAdapterListener() {
            @Override
            public void onDataChanged() {

            }







            @Override
            public void onItemClick(int position) {

                // Playback state is written to AppState before the service starts, because the
                // intent carries only its action. The position indexes mSongArray, which is copied
                // whole into the queue, so tapping the third song sets playPosition to 2.
                AppState.playOnline = true;
                AppState.queue.clear();
                AppState.queue.addAll(mSongArray);
                AppState.queueChanged = true;
                AppState.listType = "search";
                AppState.playPosition = position;
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });
        songRecycler.setAdapter(mSongAdapter);

        // The artist and album adapters get no click listener; their taps arrive through the touch
        // listeners set in onCreateView.
        mArtistAdapter = new ArtistAdapter2(mArtistArray);
        artistRecycler.setAdapter(mArtistAdapter);

        mAlbumAdapter = new AlbumAdapter2(mAlbumArray);
        albumRecycler.setAdapter(mAlbumAdapter);

        showEmptyOrResults();
    }

    /**
     * When all three lists are empty, shows the error view chosen by errorMessage, wired to retry
     * the search or to open the downloads or offline-music screens. Otherwise it shows the results
     * container and each section that has at least one entry.
     */
    public void showEmptyOrResults() {
        if(mSongArray.size() <= 0 && mAlbumArray.size() <= 0 && mArtistArray.size() <= 0) {

            emptyLayout.setVisibility(View.VISIBLE);

            // Old children are removed so that only one error view is shown.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = null;
            // These branches cover every message this class assigns. Each layout must contain
            // tv_empty_msg and the three buttons looked up below.
            if(errorMessage.equals(getString(R.string.err_no_data_found))) {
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
                    loadSongs();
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
        else {

            // emptyLayout is not touched here; onStart set it to GONE before the request went out.
            searchLayout.setVisibility(View.VISIBLE);

            if(mSongArray.size() > 0) {
                songSection.setVisibility(View.VISIBLE);
            }
            else
                songSection.setVisibility(View.GONE);

            if(mArtistArray.size() > 0) {
                artistSection.setVisibility(View.VISIBLE);
            }
            else
                artistSection.setVisibility(View.GONE);

            if(mAlbumArray.size() > 0) {
                albumSection.setVisibility(View.VISIBLE);
            }
            else
                albumSection.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(
                R.layout.activity_search, container, false);


        /************* CALLBACKS ******************/
        ItemClickListener searchItemListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent singleCatIntent = new Intent(getActivity(), SongByCatActivity.class);

                if(type.equals(getString(R.string.artist))) {
                    singleCatIntent.putExtra("type", getString(R.string.artist));
                    singleCatIntent.putExtra("id", mArtistArray.get(position).getId());
                    singleCatIntent.putExtra("name", mArtistArray.get(position).getName());
                }
                else if(type.equals(getString(R.string.albums))) {
                    singleCatIntent.putExtra("type", getString(R.string.albums));
                    singleCatIntent.putExtra("id", mAlbumArray.get(position).getId());
                    singleCatIntent.putExtra("name", mAlbumArray.get(position).getName());
                }

                startActivity(singleCatIntent);
            }
        };

        searchHelper = new ApiHelper(getActivity(), searchItemListener);


        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        mSongArray = new ArrayList<>();
        mArtistArray = new ArrayList<>();
        mAlbumArray = new ArrayList<>();

        LinearLayout adLayout = mView.findViewById(R.id.ll_adView);
        LinearLayout adLayout2 = mView.findViewById(R.id.ll_adView2);


        // A banner is requested for each of the two ad containers in the layout.
        searchHelper.showBannerAd(adLayout);
        searchHelper.showBannerAd(adLayout2);

        emptyLayout = mView.findViewById(R.id.fl_empty);
        progressBar = mView.findViewById(R.id.pb_search);


        artistRecycler = mView.findViewById(R.id.rv_search_artist);
        // All three strips scroll sideways, each with its own layout manager.
        LinearLayoutManager artistLayoutMngr = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(artistLayoutMngr);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        artistRecycler.setHasFixedSize(true);

        albumRecycler = mView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager albumLayoutMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumRecycler.setLayoutManager(albumLayoutMgr);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        songRecycler = mView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager songLayoutMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songRecycler.setLayoutManager(songLayoutMgr);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);

        searchLayout = mView.findViewById(R.id.ll_search);
        songSection = mView.findViewById(R.id.ll_search_song);
        artistSection = mView.findViewById(R.id.ll_search_artist);
        albumSection = mView.findViewById(R.id.ll_search_albums);

        artistTotText = mView.findViewById(R.id.tv_search_artist_tot);
        albumTotText = mView.findViewById(R.id.tv_search_albums_tot);
        songTotText = mView.findViewById(R.id.tv_search_songs_tot);

        artistText = mView.findViewById(R.id.tv_search_artist);
        // These three headings open full-list fragments; tv_search_songs_all is the songs heading.
        songText = mView.findViewById(R.id.tv_search_songs_all);
        albumText = mView.findViewById(R.id.tv_search_albums);


        // Positions go to searchHelper with a type naming their strip, and searchItemListener uses
        // that type to choose mArtistArray or mAlbumArray. The song strip has no touch listener,
        // because its adapter handles taps itself.
        artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));


        songText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each heading adds the list fragment for its kind on top, hides the current top
                // fragment and records the change on the back stack. Back then removes the new
                // fragment and shows the hidden one again.
                SongSearchFragment songsFragment = new SongSearchFragment();


                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The hidden fragment is the one whose index equals the back-stack count. With no
                // entries that is index 0, and after one push it is index 1, which assumes one
                // base fragment plus one fragment per back-stack entry.
                ft.hide(getFragmentManager().getFragments().get( getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, songsFragment, getString(R.string.search_songs));
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();
            }
        });

        artistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment artistsFragment = new ArtistSearchFragment();


                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get( getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistsFragment, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();
            }
        });

        albumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album fragment reads AppState.searchQuery for its first load, so it
                // continues the query submitted here.
                AlbumSearchFragment albumsFragment = new AlbumSearchFragment();


                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get( getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, albumsFragment, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();
            }
        });


        // The first search uses whatever AppState.searchQuery already holds.
        loadSongs();
        // Without this call onCreateOptionsMenu is not invoked, and the search view never gets
        // queryListener.
        setHasOptionsMenu(true);
        return mView;
    }
}
