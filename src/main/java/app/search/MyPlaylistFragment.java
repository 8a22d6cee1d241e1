/*
 * Lists the playlists stored locally through DownloadStore in a two-column grid and lets the user
 * add new ones. onCreateView reads the saved playlists into playlists, binds a PlaylistAdapter to
 * that list and chooses between the grid and the empty view. The add button opens a dialog; saving
 * replaces the list with what createPlaylist returns, then refreshes the adapter and the empty
 * state. The adapter's onDataChanged callback also reruns showEmptyState. A tap opens
 * SongByMyPlaylistActivity for the chosen playlist, and the search box filters the adapter.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.interfaces.ItemClickListener;
import app.item.Playlist;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.OfflineMusicActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByMyPlaylistActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.DownloadStore;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {
    private RecyclerView recyclerView;
    private Button addButton;
    private PlaylistAdapter adapter;
    /**
     * Filled from DownloadStore in onCreateView and refilled after each add; the adapter is built
     * on this same instance.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Created in onCreateView; both the read and the create call pass true.
     */
    private DownloadStore playlistDb;
    private FrameLayout emptyContainer;
    private ApiHelper musicHelper;
    private SearchView searchView;

    public MyPlaylistFragment() {

    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        // Returning false leaves submit handling to the SearchView; each text change is reported
        // as handled.
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering is skipped until the adapter exists and while searchView.isIconified() is true.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    //show add playlist dialog and save the new playlist
    private void showAddPlaylistDialog() {
        // Fetched up front so the Runnable posted at the end can open the keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        /** Instantiating the Dialog. */
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText playlistName = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is empty after trimming leaves the dialog open and saves nothing.
                // Any other name is passed untrimmed, so " Rock " is saved as " Rock ".
                if (!playlistName.getText().toString().trim().isEmpty()) {
                    // The list is cleared and refilled from createPlaylist's return value, so the
                    // adapter sees the store's full set rather than one appended item.
                    playlists.clear();
                    playlists.addAll(playlistDb.createPlaylist(playlistName.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    // Runs after the add, so the first playlist replaces the empty view with the
                    // grid.
                    showEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The transparent window background lets the layout's own background show, and the
        // DialogAnimation style animates the dialog in and out.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Applied after show() so the dialog spans the full screen width, with its height fitted
        // to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //show keyboard for edittext
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(playlistName, 0);
                playlistName.requestFocus();
            }
        });
    }

    /**
     * Switches between the grid and the empty view based on the size of playlists. The empty view
     * is rebuilt after removeAllViews on each call, so only one is attached. Its try-again button
     * is hidden, leaving the downloads and offline library buttons.
     */
    private void showEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView text_msg = emptyView.findViewById(R.id.tv_empty_msg);
            text_msg.setText(getString(R.string.err_no_playlist_found));
            //hide try again button
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        //initialize search button
        inflater.inflate(R.menu.menu_search, menu);
        //full width search view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        //add search listener
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistDb = new DownloadStore(getActivity());
        // The listener given to ApiHelper opens SongByMyPlaylistActivity with the adapter's item
        // at the given position as the "item" extra.
        musicHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        //retrieve saved playlists
        playlists.addAll(playlistDb.getPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        // Two playlists per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // onDataChanged reruns showEmptyState, so a change made in the adapter that empties the
        // list brings up the empty view.
        adapter = new PlaylistAdapter(getActivity(), playlists, new FavouritesAdapterListener() {
            @Override
            public void onDataChanged() {
                showEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                musicHelper.handleItemClick(position,"");
            }
        }, true);
        recyclerView.setAdapter(adapter);
        // Runs once the adapter is bound, so a store with no playlists opens on the empty view.
        showEmptyState();
        setHasOptionsMenu(true);
        return view;
    }


}
