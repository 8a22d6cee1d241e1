/*
 * Music library screen with four tabs; the first, SongsTab, reads songs from the device's
 * MediaStore, an offline playlist or an album or artist filter. Each resume rebuilds the tab's
 * list, and the empty view offers buttons for downloads and, when retry is set, retry and the
 * library. Tapping a song copies the list into AppState's queue if it differs, records the
 * position and online flag, and sends ACTION_PLAY to PlayerService. The shared AppState fields are
 * the handoff: PlayerService reads queue, playPosition and playOnline when it plays.
 */
package com.fendavex.driver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.SongAdapter;
import app.interfaces.DownloadAdapterListener;
import app.item.Song;
import app.search.AlbumsFragment2;
import app.search.ArtistFragment;
import app.search.PlaylistFragment;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * The music library: tabs over the device's songs, albums, artists and the offline playlists.
 */
public class OfflineMusicActivity extends SettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_offline_music;
    }

    @Override
    protected void init() {
        setTitle(R.string.music_library);
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Asked only on API 23 and up. The reply is handled in onRequestPermissionsResult, which
        // recreates the screen so the tabs query again with access.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(read) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{read}, 1);
        }
        // Array order fixes tab order: songs 0, albums 1, artists 2, playlists 3. getItem and
        // getPageTitle must agree with it.
        final int[] titles = {R.string.songs, R.string.albums, R.string.artist, R.string.playlist};
        ViewPager pager = findViewById(R.id.vp_offline);
        // The old constructor keeps setUserVisibleHint calls, on which the other tabs load.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every call builds a new fragment. Each newInstance receives the same index as
                // its tab position.
                return position == 0 ? new SongsTab() : position == 1 ? AlbumsFragment2.newInstance(1)
                        : position == 2 ? ArtistFragment.newInstance(2) : PlaylistFragment.newInstance(3);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs_offline)).setupWithViewPager(pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recreating rebuilds every tab, so those that found nothing without permission now read
        // the media store. A denial leaves the screen as is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) recreate();
    }

    /**
     * A filterable song list; a tap plays it from there. Without arguments: the device's songs (kept in
     * AppState.currentSongs, read once). Arguments: "sel" (a MediaStore column) and "id" for the device's songs of
     * an album or artist; "pid" for a playlist's songs; "online" (stored online songs, streamed); "list"
     * (the queue's list type). Reloaded on each resume.
     */
    public static class SongsTab extends Fragment {

        /**
         * Public and final: the adapter is built on this same list, so refresh must change it in
         * place rather than replace it.
         */
        public final ArrayList<Song> songs = new ArrayList<>();
        /**
         * Copied to AppState.listType on play. Together with queue equality it decides whether the
         * queue is rebuilt.
         */
        protected String listType = "offline_songs";
        /**
         * online selects the adapter mode, the playlist source and AppState.playOnline. retry
         * stays false unless a subclass sets it, which hides the empty view's retry and library
         * buttons.
         */
        protected boolean online, retry;
        protected Bundle args;
        protected ApiHelper helper;
        protected SongAdapter adapter;
        protected RecyclerView list;
        protected FrameLayout box;
        protected View progress;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
            setHasOptionsMenu(true);
            // An empty Bundle stands in for missing arguments so read() and the getters below need
            // no null checks.
            args = getArguments() == null ? new Bundle() : getArguments();
            listType = args.getString("list", listType);
            online = args.getBoolean("online", online);
            // The helper is given play as its callback. A row tap goes through
            // helper.handleItemClick rather than calling play directly.
            helper = new ApiHelper(getActivity(), (position, type) -> play(position));
            progress = view.findViewById(R.id.pb_song_by_cat);
            box = view.findViewById(R.id.fl_empty);
            list = view.findViewById(R.id.rv_song_by_cat);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new SongAdapter(getActivity(), songs, new DownloadAdapterListener() {
                @Override
                public void onItemClick(int position) {
                    helper.handleItemClick(position, "");
                }

                @Override
                public void onDataChanged() {
                }

                @Override
                public void onDownloadFailed(int position, Exception e, int responseCode, int dataState) {
                    Toast.makeText(getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            }, online ? "online" : "offline");
            list.setAdapter(adapter);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on every resume picks up playlist or download changes made on other
            // screens.
            refresh();
        }

        protected void refresh() {
            // The list is cleared and refilled in place because the adapter holds this exact list.
            songs.clear();
            songs.addAll(read());
            adapter.notifyDataSetChanged();
            // Called after every reload; show only uses the error text when the list came back
            // empty.
            show(getString(R.string.err_no_songs_found));
        }

        protected ArrayList<Song> read() {
            // Precedence is pid, then sel, then the whole device library. A playlist argument wins
            // even when sel is also present.
            if (args.containsKey("pid")) return new DownloadStore(getActivity()).getPlaylistSongs(args.getString("pid"), online);
            if (args.containsKey("sel")) return query(args.getString("sel") + " = ?", args.getString("id"));
            // The whole-library read is cached in AppState and filled only while empty, so a
            // device with no music queries again on each resume. The shared list is returned;
            // refresh copies its elements.
            if (AppState.currentSongs.isEmpty()) AppState.currentSongs.addAll(query(null, null));
            return AppState.currentSongs;
        }

        /** The device's music, optionally where column = value. */
        private ArrayList<Song> query(String where, String value) {
            ArrayList<Song> found = new ArrayList<>();
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA};
            // The selection always requires IS_MUSIC != 0. With where "album_id = ?" and value "5"
            // it becomes "is_music != 0 AND album_id = ?" with the argument "5", so the value is
            // never spliced into the SQL.
            try (Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0" + (where == null ? "" : " AND " + where),
                    where == null ? null : new String[]{value}, null)) {
                // A null cursor, such as a failed query, ends the loop at once and an empty list
                // is returned.
                while (cursor != null && cursor.moveToNext()) {
                    // Columns come back in projection order: id, title, artist, then the file
                    // path. The path is passed as the fourth constructor argument, the slot
                    // ApiTask.songs fills with a url.
                    Song song = new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), "", "");
                    song.setFilePath(cursor.getString(3));
                    found.add(song);
                }
            } catch (Exception e) {
                // Any exception, such as a permission denial, is only logged. The songs read
                // before it are still returned.
                e.printStackTrace();
            }
            return found;
        }

        /** Queues the list (unless it is the queue already) and plays the song at position. */
        private void play(int position) {
            // The queue is rebuilt when either the list type or its contents differ.
            // AppState.queue.equals(songs) compares element by element, so reopening the same list
            // keeps the queue.
            if (!AppState.listType.equals(listType) || !AppState.queue.equals(songs)) {
                AppState.queue.clear();
                AppState.queue.addAll(songs);
                // Marks the rebuild; PlayerService clears the flag once it starts a song.
                AppState.queueChanged = true;
            }
            AppState.listType = listType;
            AppState.playPosition = position;
            // Set on every tap, because PlayerService reads playOnline to choose between stream
            // URL and file.
            AppState.playOnline = online;
            getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction("action.ACTION_PLAY"));
        }

        /**
         * Shows the list, or the empty view for error: without retry only its downloads button.
         */
        protected void show(String error) {
            boolean empty = songs.isEmpty();
            list.setVisibility(empty ? View.GONE : View.VISIBLE);
            box.setVisibility(empty ? View.VISIBLE : View.GONE);
            // Clearing first keeps repeated refreshes from stacking one empty view on another.
            box.removeAllViews();
            if (!empty) return;
            // The layout is chosen by comparing the error text with string resources. Any text
            // other than the internet and server messages gets the no-data layout.
            View view = getLayoutInflater().inflate(error.equals(getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                    : error.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata, box, false);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(error);
            View tryButton = view.findViewById(R.id.btn_empty_try), library = view.findViewById(R.id.btn_empty_music_lib);
            tryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
            library.setVisibility(retry ? View.VISIBLE : View.GONE);
            // Retry reruns refresh, which reads the source again and calls show once more.
            tryButton.setOnClickListener(v -> refresh());
            library.setOnClickListener(v -> startActivity(new Intent(getActivity(), OfflineMusicActivity.class)));
            // The downloads button is wired whatever retry is, so it stays available in every
            // empty state.
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(v -> startActivity(new Intent(getActivity(), DownloadActivity.class)));
            box.addView(view);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Any search item already in the menu is removed before inflating, so the menu holds
            // exactly one.
            menu.removeItem(R.id.menu_search);
            inflater.inflate(R.menu.menu_search, menu);
            ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return submit(query);
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    // Typing filters the adapter's rows only; songs itself and the queue built
                    // from it keep every song.
                    adapter.getFilter().filter(text);
                    return true;
                }
            });
        }

        protected boolean submit(String query) {
            // Returning false leaves submission to the SearchView's default handling. Subclasses
            // override this to act on the query.
            return false;
        }
    }
}
