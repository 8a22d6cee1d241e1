/*
 * Tests DownloadStore directly: recent songs are newest first with no repeats, can be cut to a
 * limit and are kept apart by the online/offline flag. Playlists and their songs stay apart by
 * kind. A saved login is restored after AppState is reset, until the user logs out. ids turns a
 * list into its song ids or playlist names joined by spaces, so each result is compared as one
 * string.
 */
package com.fendavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavex.driver.AppTest;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.item.Playlist;
import app.item.Song;
import app.item.User;

/** What the app keeps on the device: recent songs, playlists and the login. */
public class LocalStoreTest extends AppTest {

    private final DownloadStore store = store();

    private static Song song(String id) {
        return new Song(id, "Song " + id, "Ana Ray", "", "", "00:01");
    }

    /**
     * Song items give their id and every other item is treated as a Playlist and gives its name;
     * an empty list gives "".
     */
    private static String ids(List<?> items) {
        StringBuilder ids = new StringBuilder();
        for (Object item : items) {
            ids.append(item instanceof Song ? ((Song) item).getId() : ((Playlist) item).getName()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void recentSongsAreNewestFirstOnceEachLimitedAndKeptApartByKind() {
        // Song 1 is added again last; it moves to the front instead of appearing twice, giving "1
        // 3 2".
        for (String id : new String[]{"1", "2", "3", "1"}) store.addRecentSong(song(id), true);
        store.addRecentSong(song("4"), false);
        assertEquals("1 3 2", ids(store.getRecentSongs(true, "50")));
        // The limit, passed as a string, keeps the newest two.
        assertEquals("1 3", ids(store.getRecentSongs(true, "2")));
        assertEquals("4", ids(store.getRecentSongs(false, "50")));
    }

    @Test
    public void playlistsKeepTheirSongsApartByKind() {
        // createPlaylist returns every playlist of that kind, including the new one.
        assertEquals("A", ids(store.createPlaylist("A", true)));
        ArrayList<Playlist> online = store.createPlaylist("B", true);
        assertEquals("A B", ids(online));
        ArrayList<Playlist> offline = store.createPlaylist("C", false);
        assertEquals("C", ids(offline));
        String a = online.get(0).getId(), b = online.get(1).getId(), c = offline.get(0).getId();
        store.addSongToPlaylist(song("1"), a, true);
        store.addSongToPlaylist(song("2"), a, true);
        // Adding song 1 to A a second time leaves one copy, so A lists "2 1".
        store.addSongToPlaylist(song("1"), a, true);
        store.addSongToPlaylist(song("1"), b, true);
        store.addSongToPlaylist(song("1"), c, false);
        assertEquals("2 1", ids(store.getPlaylistSongs(a, true)));

        // Removing song 1 from A leaves the same song in B and in the offline C.
        store.removeSong("1", a, true);
        assertEquals("2", ids(store.getPlaylistSongs(a, true)));
        assertEquals("1", ids(store.getPlaylistSongs(b, true)));
        assertEquals("1", ids(store.getPlaylistSongs(c, false)));

        // Deleting A also drops its songs; B and the offline C stay.
        store.deletePlaylist(a, true);
        assertEquals("B", ids(store.getPlaylists(true)));
        assertEquals("", ids(store.getPlaylistSongs(a, true)));
        assertEquals("C", ids(store.getPlaylists(false)));
    }

    /** A fresh start of the app: AppState is lost with the process. */
    private static MainActivity restart() {
        // Clears the static login state as a process restart would, so main() has to restore the
        // login from what the store saved.
        AppState.isLoggedIn = false;
        AppState.user = new User("", "", "");
        return main();
    }

    @Test
    public void aSavedLoginSurvivesARestartUntilLogout() {
        login("1", "Ana Listener", "ana@example.com");
        MainActivity activity = restart();
        assertTrue(AppState.isLoggedIn);
        assertEquals("ana@example.com", AppState.user.getEmail());
        assertTrue(menu(activity).findItem(R.id.nav_profile).isVisible());

        // Choosing the login item while logged in ends the session, so the next restart finds no
        // saved login and hides the profile item.
        nav(activity, R.id.nav_login);
        activity = restart();
        assertFalse(AppState.isLoggedIn);
        assertFalse(menu(activity).findItem(R.id.nav_profile).isVisible());
    }
}
