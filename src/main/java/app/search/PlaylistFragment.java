/*
 * Shows the user's playlists from a DownloadStore in a two-column grid, with a dialog for adding
 * one and a search box that filters the adapter. The fragment keeps one ArrayList that the
 * PlaylistAdapter wraps; each reload clears it and refills it from getPlaylists(false), then
 * notifies the adapter, so the adapter never needs a new list object. Reloads happen in
 * onCreateView, on every onResume after the first, whenever the page becomes visible with an
 * adapter present, and after a playlist is created. updateEmptyView switches between the grid and
 * an empty panel, and the adapter calls it back through onDataChanged.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.interfaces.FavouritesAdapterListener;
import app.interfaces.ItemClickListener;
import app.item.Playlist;

import com.fendavex.driver.DownloadActivity;
import com.fendavex.driver.R;
import com.fendavex.driver.SongByOFFPlaylistActivity;
import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.DownloadStore;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * Assigned in onCreateOptionsMenu and read by the query listener.
     */
    private SearchView searchView;
    private Button addButton;
    private RecyclerView playlistList;
    private FrameLayout emptyContainer;
    private ApiHelper selectionHandler;
    private PlaylistAdapter playlistAdapter;
    /**
     * Stays false until the first onResume, which only sets it.
     */
    private Boolean dataLoaded = false;
    /**
     * Created in onCreateView and handed to the adapter, so it must be changed in place rather
     * than replaced.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Created in onCreateView; reloads and the add dialog both need it there first.
     */
    private DownloadStore playlistStore;

    public static PlaylistFragment newInstance(int page) {
        return new PlaylistFragment();
    }


    /**
     * Builds a title-less dialog with a name field, an add button and a close icon, then focuses
     * the field and opens the keyboard.
     */
    private void showAddPlaylistDialog() {
        // Fetched up front so the posted Runnable below can use it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button button = dialog.findViewById(R.id.button_addplay_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input, for example "   " which trims to "", leaves the dialog open and
                // changes nothing.
                if (!input.getText().toString().trim().isEmpty()) {
                    // createPlaylist returns the full list. Clearing first keeps the adapter's list
                    // instance while avoiding duplicate rows.
                    playlists.clear();
                    // The name is passed untrimmed, so surrounding spaces are kept.
                    playlists.addAll(playlistStore.createPlaylist(input.getText().toString(),false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    // After the first playlist is added this swaps the empty panel for the grid.
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Drops the default window background behind the dialog layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.show();
        // Full screen width and content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posting defers focus and the keyboard request to a later pass of the current thread's
        // message loop, after show() has run.
        new Handler().post(new Runnable() {
            public void run() {
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        });
    }

    /**
     * Decided from the full playlists list, not from what the search filter currently shows.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            // Removing old children keeps repeated calls from adding several empty panels.
            emptyContainer.removeAllViews();
            // Uses getContext(), so the fragment must still be attached.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = emptyView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_playlist_found));
            // Only the downloads button stays visible on the panel.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            // Reloads from the store every time the fragment becomes visible, once onCreateView has created
            // the adapter.
            if ( playlistAdapter != null) {
                // Reloads the list in place, as the add dialog does.
                playlists.clear();
                playlists.addAll(playlistStore.getPlaylists(false));
                playlistAdapter.notifyDataSetChanged();

            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first call only sets the flag, because onCreateView has just loaded the same data. Every later
        // call reloads from the store.
        if (dataLoaded && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        }else{
            dataLoaded=true;
        }

        super.onResume();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only while the search box is expanded.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }

            // True marks the text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // False leaves submit handling to the SearchView.
            return false;
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // Created before the lines below that read playlists from it.
        playlistStore = new DownloadStore(getActivity());
        selectionHandler = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String actionType) {
                // The whole playlist object at the tapped adapter position travels as the "item"
                // extra.
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });
        // Each new view starts from a fresh list loaded from the store.
        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.getPlaylists(false));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        playlistList = view.findViewById(R.id.rv_myplaylist);
        // Two cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // With nested scrolling off, the grid does not pass its scroll gestures to a scrolling
        // parent.
        playlistList.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new FavouritesAdapterListener() {
            @Override
            public void onDataChanged() {
                // Lets changes made inside the adapter switch between grid and empty panel.
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                // Taps go through selectionHandler with an empty action type, which the listener
                // above ignores.
                selectionHandler.handleItemClick(position, "");
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);
        // Sets the first grid or empty-panel state before the view is returned.
        updateEmptyView();
        setHasOptionsMenu(true);
        return view;
    }
}
