/*
 * Lists downloaded songs whose files are present in the app's external "temp" folder and plays
 * them on tap. onCreateView builds the views and starts LoadDownloadsTask. That task clears the
 * list and shows the spinner on the main thread, matches stored downloads against files in the
 * background, then builds the adapter and hides the spinner. Tapping a row copies the list into
 * the shared AppState queue and passes the position to ApiHelper, whose callback sends a play
 * action to PlayerService. While started, the fragment listens for sticky Album events to redraw
 * rows, and the toolbar search filters the adapter.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.PlayerService;
import com.fendavex.driver.R;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.fendavex.utils.EventBusHelper;

import app.adapter.SongAdapter;
import app.interfaces.DownloadAdapterListener;
import app.interfaces.ItemClickListener;
import app.item.Album;
import app.item.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment
{
    /**
     * Created in onCreateView; loadDownloads reads the stored download records from it to match
     * against files.
     */
    private DownloadStore downloadStore;
    private SongAdapter adapter;

    /**
     * Songs shown by the adapter; created in onCreateView, cleared in onPreExecute and filled by
     * loadDownloads, so it holds nothing until the task has run.
     */
    private ArrayList<Song> songs;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;

    /**
     * Created in onCreateView with a callback that starts PlayerService with the play action; the
     * row listener in setupAdapter calls it after updating AppState.
     */
    private ApiHelper playbackManager;

    private SearchView searchView;

    /**
     * Replaced with the no-songs string in onCreateView before the load starts, and
     * updateEmptyState runs only after that load.
     */
    private String emptyMessage = "";

    /**
     * Compared with AppState.listType to tell whether the shared queue was built from this list.
     */
    private String listType = "download";

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; sticky Album events posted while stopped are delivered on
        // the next start.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the background thread of LoadDownloadsTask. A stored song is shown only if some temp
     * file is named after its id ("<id>.<ext>"), so songs without a file are left out. Songs appear
     * in file listing order, and each file yields at most one song. If the
     * folder is missing or unreadable, listFiles returns null and the list stays empty. Any
     * exception is logged, and the songs already added are kept.
     */
    private void loadDownloads()
    {
        try {

            ArrayList<Song> downloads = downloadStore.getDownloads();
            File file = new File(getActivity().getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
            File[] files = file.listFiles();
            if(files != null) {
                for (File tempfile : files) {
                    for (int i = 0; i < downloads.size(); i++) {
                        if (tempfile.getName().startsWith(downloads.get(i).getId() + ".")) { //check and process the song only if they match
                            Song song = downloads.get(i);
                            song.setFilePath(tempfile.getAbsolutePath()); //Store the temp file path on the song
                            songs.add(song);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter()
    {
        // Built only after loading finishes, so songs is complete when the adapter first reads it.
        adapter = new SongAdapter(getActivity(), songs, new DownloadAdapterListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Rebuild the shared queue when switching in from another list or when it differs. When the
                // queue already holds this list, only the position moves.
                AppState.playOnline = false;
                // For example, if the queue holds songs from the favourites list, the list type
                // differs and the queue is replaced; a second tap here finds equal lists and only
                // the position changes.
                if(!AppState.listType.equals(listType) || !AppState.queue.equals(songs))
                {
                    AppState.queue.clear();
                    AppState.queue.addAll(songs);
                    AppState.listType = listType;
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;
                // The empty string is the type passed on to ApiHelper, which holds the callback
                // from onCreateView that starts PlayerService.
                playbackManager.handleItemClick(position,"");
            }

            @Override
            public void onDataChanged()
            {

            }

            @Override
            public void onDownloadFailed(int pos, Exception e, int id, int songid)
            {

            }
        },"downloads");

        recyclerView.setAdapter(adapter);

        // Picks list or empty view now that the load has finished.
        updateEmptyState();
    }

    /**
     * Shows the list when it has songs; otherwise shows a newly inflated no-data view whose only
     * active button opens OfflineMusicActivity.
     */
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
            // Drops any earlier empty view so repeated calls do not stack copies.
            emptyContainer.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView empty_msg_tv = view.findViewById(R.id.tv_empty_msg);
            empty_msg_tv.setText(emptyMessage);

            // Retry and downloads buttons are hidden, leaving only the music library button.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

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

    /**
     * Sticky, so an Album posted before registering still arrives at the next start; it only
     * redraws rows. adapter is null until the first load completes, hence the check. Removing the
     * sticky event stops it being delivered again at later starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album)
    {
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        EventBusHelper.getInstance().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes items already in the menu so only the search item inflated below remains.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);

        // Show the search action in the toolbar if there is room
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Get the actionview to be expanded
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filters the adapter as text changes; submit returns false so SearchView keeps its default
     * submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Typing before loading finishes finds no adapter to filter; returning true still
            // marks the change handled.
            if(adapter == null)
                return true;
            // Filters only while the search view is expanded.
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
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        downloadStore = new DownloadStore(getActivity());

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

        // Set before the load starts, since updateEmptyState reads it once the task finishes.
        emptyMessage = getString(R.string.err_no_songs_found);

        songs = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_song_by_cat);

        emptyContainer = view.findViewById(R.id.fl_empty);

        recyclerView = view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row changes do not resize the RecyclerView itself, letting it skip full layout passes on
        // adapter updates.
        recyclerView.setHasFixedSize(true);

        // Starts the three-step load: onPreExecute on the main thread, loadDownloads in the
        // background, then onPostExecute back on the main thread.
        new LoadDownloadsTask().execute();

        // Required for onCreateOptionsMenu to be called, which installs the search view.
        setHasOptionsMenu(true);

        return view;
    }

    class LoadDownloadsTask extends AsyncTask<String,String, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Clears the list on the main thread before the background fill, and hides both list
            // and empty view so only the spinner shows.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            loadDownloads();

            return null;
        }

        @Override
        protected void onPostExecute(String response)
        {
            // Skips all view work if the fragment is no longer attached when loading finishes; the
            // spinner is then left as it was.
            if(getActivity() != null)
            {
                setupAdapter();

                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
