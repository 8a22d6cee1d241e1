/*
 * Tests the online song screens: a category's song list that plays, downloads and adds to a
 * playlist; the my-playlists tab with its add dialog, filter and playback; and the downloads list,
 * which waits for storage permission and plays the saved files. Online playlists and downloads are
 * set up through DownloadStore and then checked both in the store and on screen.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.utils.DownloadStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.item.Song;

/** Jobs 15, 17 and 18: a list's songs (play, download, add to my playlist), my playlists, downloads. */
public class MySongsTest extends AppTest {

    @Test
    public void categorySongsPlayDownloadAndAddToMyPlaylist() throws Exception {
        DownloadStore store = store();
        // An online playlist (true), so it is the only entry in the add-to-playlist dialog.
        String pid = store.createPlaylist("Road Trip", true).get(0).getId();
        MainActivity main = tab(open(0), 3);
        // Waits for 10 categories and opens the first, which is "Pop".
        tap(list(frag(main, R.string.categories), R.id.rv_cat, 10), 0);
        SongByCatActivity a = open(main, SongByCatActivity.class);
        // The Pop category holds four songs.
        RecyclerView rv = list(a.findViewById(R.id.fl_song_by), R.id.rv_song_by_cat, 4);
        assertEquals("Pop", a.getTitle().toString());
        click(rv, 1);
        assertEquals("Golden Hour", played(a, true).getTitle());
        row(rv, 2).findViewById(R.id.iv_download).performClick();
        waitFor(() -> !store.getDownloads().isEmpty());
        assertEquals("Paper Planes", store.getDownloads().get(0).getTitle());
        // The download is saved under the app's external files directory as temp/<song id>.wav,
        // here id 13, and has content.
        assertTrue(new File(a.getExternalFilesDir(""), "temp/13.wav").length() > 0);
        row(rv, 3).findViewById(R.id.iv_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Dust Storm", store.getPlaylistSongs(pid, true).get(0).getTitle());
    }

    @Test
    public void myPlaylistsAddFilterAndPlay() throws Exception {
        MainActivity main = open(R.id.nav_myplaylist);
        View root = frag(main, R.string.myplaylist);
        Dialog dialog = addDialog(root);
        // A name of only spaces is refused: add reports true and no playlist is stored, while the
        // accepted names below report false.
        assertTrue(add(dialog, "  "));
        assertTrue(store().getPlaylists(true).isEmpty());
        assertFalse(add(dialog, "Road Trip"));
        assertFalse(add(addDialog(root), "Gym"));
        RecyclerView rv = list(root, R.id.rv_myplaylist, 2);
        // Index 1 is Gym, the second playlist created.
        String gym = store().getPlaylists(true).get(1).getId();
        store().addSongToPlaylist(new Song("5", "Summer Rain", "Echo Park Trio", "", "", ""), gym, true);
        store().addSongToPlaylist(new Song("6", "Red Moon", "Faye Moreno", "", "", ""), gym, true);
        search(main, "gym", rv, 1);
        click(rv, 0);
        SongByMyPlaylistActivity a = open(main, SongByMyPlaylistActivity.class);
        assertEquals("Gym", a.getTitle().toString());
        // Gym holds the two songs added above; row 1 is Red Moon.
        click(list(a.findViewById(R.id.fl_song_by), R.id.rv_song_by_cat, 2), 1);
        assertEquals("Red Moon", played(a, true).getTitle());
    }

    @Test
    public void downloadsListTheSavedFilesAndPlayThem() throws Exception {
        File dir = new File(app().getExternalFilesDir(""), "temp");
        dir.mkdirs();
        // Three downloads are recorded, but files exist only for ids 3 and 14, and the list shows
        // just those two.
        for (String[] song : new String[][]{{"3", "Velvet Sky"}, {"14", "Night Drive"}, {"5", "Summer Rain"}}) {
            store().addDownload(new Song(song[0], song[1], "", "", "", ""));
        }
        assertTrue(new File(dir, "3.wav").createNewFile() && new File(dir, "14.wav").createNewFile());
        // Without a network, so the downloads come from local files only.
        network(null);
        MainActivity main = open(0);
        frag(main, R.string.home).findViewById(R.id.btn_empty_downloads).performClick();
        // The home tab's empty-downloads button starts DownloadActivity; the intent is kept to
        // build that activity later.
        Intent downloads = started(main, DownloadActivity.class);

        nav(main, R.id.nav_downloads);
        // Opening downloads asks for storage read with request code 1 and shows no downloads
        // fragment until the answer comes.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(tagged(main, R.string.downloads));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the grant as the system would, with the same request code, so the fragment is
        // shown.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        RecyclerView rv = list(frag(main, R.string.downloads), R.id.rv_song_by_cat, 2);
        click(rv, 1);
        Song song = played(main, false);
        assertEquals(((Song) item(rv, 1)).getTitle(), song.getTitle());
        // The played file path is the temp directory plus the song id plus ".wav".
        assertEquals(new File(dir, song.getId() + ".wav").getPath(), song.getFilePath());

        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, downloads).setup().get();
        RecyclerView filtered = list(a.getWindow().getDecorView(), R.id.rv_song_by_cat, 2);
        // Only "Night Drive" matches "night".
        search(a, "night", filtered, 1);
        click(filtered, 0);
        song = played(a, false);
        assertEquals("Night Drive", song.getTitle());
        assertEquals(new File(dir, "14.wav").getPath(), song.getFilePath());
    }
}
