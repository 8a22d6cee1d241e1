/*
 * Exercises the offline music library against an in-memory media provider that is seeded with
 * three device songs before each test: "Blue Road" and "Red Sky" by Kai on album Trips, and "Green
 * Hill" by Mo on album Hills. The provider serves songs from one table and derives albums and
 * artists from it by grouping. The first test filters songs and plays one through PlayerService,
 * opens an artist and an album, and checks that a rebuilt albums page lists everything again. The
 * other two tests check that the add-songs screen rereads the playlists on resume, and they build
 * and then edit an offline playlist through SelectSongActivity.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.item.Song;

/** Jobs 19 and 20: the music library (device songs, albums, artists) and its offline playlists. */
public class MusicLibraryTest extends AppTest {

    /** The device's media store: one table of songs; albums and artists are grouped from it. */
    public static class Media extends ContentProvider {
        /**
         * In-memory database made in onCreate; every query and insert of this provider goes
         * through it, so each registration of the provider starts with no rows.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which disappears with the provider, so no
            // rows carry over between tests.
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore.Audio.Media constants that seed fills. album_id
            // and artist_id are integers so the grouping in query works on them; the other columns
            // have no type and keep whatever is inserted.
            db.execSQL("CREATE TABLE a (_id INTEGER PRIMARY KEY, title, artist, _display_name, mime_type, is_music,"
                    + " _data, album, album_id INTEGER, artist_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            String path = uri.getPath();
            // Picks the source by the end of the URI path. "albums" uses one row per album_id,
            // with numsongs = COUNT(*), so the seed gives Trips 2 and Hills 1. "artists" uses one
            // row per artist_id. Any other path reads the song table itself. album_art is always
            // NULL here.
            String table = path.endsWith("albums") ? "(SELECT album_id _id, album, artist, NULL album_art, COUNT(*) numsongs"
                    + " FROM a GROUP BY album_id)" : path.endsWith("artists") ? "(SELECT artist_id _id, artist FROM a"
                    + " GROUP BY artist_id)" : "a";
            // The caller's columns, selection, arguments and sort order are passed through
            // unchanged, so a selection the app sends filters the chosen table or grouped subquery
            // as it is.
            return db.query(table, columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert goes into the song table whatever the URI is; the returned URI ends
            // with the new row id, or with -1 if SQLite refuses the row.
            return ContentUris.withAppendedId(uri, db.insert("a", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void seedDevice() {
        // Registers the provider under the "media" authority, which MediaStore URIs use, so the
        // app's resolver queries and this class's seeding both reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Grants storage read in advance so the library can query the device songs without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two songs share album 1 and artist 1, and one song has id 2 for both, giving the 3
        // songs, 2 albums and 2 artists that the tests count.
        seed("Blue Road", "Kai", "Trips", 1, 1);
        seed("Red Sky", "Kai", "Trips", 1, 1);
        seed("Green Hill", "Mo", "Hills", 2, 2);
    }

    private static void seed(String title, String artist, String album, int albumId, int artistId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // This path is the file the player later opens; the play check builds its expected URI
        // from the same string.
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        // Goes through the content resolver into Media.insert, because EXTERNAL_CONTENT_URI
        // carries the "media" authority.
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static OfflineMusicActivity openLibrary() {
        return open(tab(main(), 2), OfflineMusicActivity.class);
    }

    @Test
    public void libraryFiltersSongsAlbumsArtistsAndPlaysTheFile() throws Exception {
        OfflineMusicActivity library = openLibrary();
        RecyclerView songs = library.findViewById(R.id.rv_song_by_cat);
        assertEquals(3, songs.getAdapter().getItemCount());
        // The lower-case query "red" leaves only "Red Sky", so matching ignores case.
        search(library, "red", songs, 1);
        click(songs, 0);
        Intent play = shadowOf(library).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        // The queue is all three device songs rather than the single filtered row, and position 1
        // is Red Sky's place in that full list.
        assertEquals(3, AppState.queue.size());
        assertEquals(1, AppState.playPosition);
        // Runs the play intent through a real service instance so the player loads the queued
        // song's file.
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        assertEquals(Uri.fromFile(new File("/sdcard/Music/Red Sky.mp3")),
                PlayerService.player.getCurrentMediaItem().localConfiguration.uri);
        // Releases the static player so it does not carry over into later tests.
        PlayerService.player.release();

        ViewPager pager = library.findViewById(R.id.vp_offline);
        pager.setCurrentItem(2); // straight from the first tab: the tab is shown before its view is made
        waitFor(() -> list(library, R.id.rv_cat).getAdapter() != null);
        RecyclerView artists = list(library, R.id.rv_cat);
        // Kai and Mo, one row per artist_id from the grouped query.
        assertEquals(2, artists.getAdapter().getItemCount());
        tap(artists, 0);
        SongByOfflineActivity artistSongs = open(library, SongByOfflineActivity.class);
        assertEquals("Kai", artistSongs.getTitle().toString());
        // Kai's two songs, both on album Trips.
        assertEquals(2, count(artistSongs, R.id.rv_song_by_cat));

        pager.setCurrentItem(1);
        waitFor(() -> library.findViewById(R.id.rv_albums) != null && list(library, R.id.rv_albums).getAdapter() != null);
        RecyclerView albums = list(library, R.id.rv_albums);
        assertEquals(2, albums.getAdapter().getItemCount());
        // Only the album "Hills" matches "hill".
        search(library, "hill", albums, 1);
        tap(albums, 0);
        SongByOfflineActivity albumSongs = open(library, SongByOfflineActivity.class);
        assertEquals(1, count(albumSongs, R.id.rv_song_by_cat));

        // A ViewPager keeps one page on each side by default, so jumping to page 3 drops page 1's
        // view.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1); // the albums' view is made anew
        waitFor(() -> library.findViewById(R.id.rv_albums) != null && list(library, R.id.rv_albums).getAdapter() != null);
        // The rebuilt grid shows both albums again, not the one left by the "hill" filter.
        assertEquals(2, count(library, R.id.rv_albums));
    }

    @Test
    public void addSongsScreenFollowsThePlaylistsOnReturn() {
        ActivityController<Add2OfflinePlaylistActivity> add = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class).setup();
        View grid = add.get().findViewById(R.id.rv_add_2_offplay);
        // With no offline playlists yet, the grid of playlists is hidden.
        assertEquals(View.GONE, grid.getVisibility());
        // false picks the offline kind that this screen lists.
        store().createPlaylist("Gym", false);
        // The new playlist only appears after a pause and resume, which is when the screen reads
        // the playlists again.
        add.pause().resume();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    /** Ticks the given rows (none: the select-all box) on SelectSongActivity and presses add. */
    private static void pick(Activity from, int... rows) {
        SelectSongActivity select = open(from, SelectSongActivity.class);
        RecyclerView list = select.findViewById(R.id.rv_select);
        // No rows means selecting through the toolbar's select-all checkbox instead of ticking
        // rows.
        if (rows.length == 0) {
            ((Toolbar) select.findViewById(R.id.toolbar_select)).getMenu().findItem(R.id.menu_cb).getActionView().performClick();
        }
        for (int row : rows) click(list, row);
        select.findViewById(R.id.tv_select_add).performClick();
        // The add button finishes the screen only when something is ticked; with nothing ticked it
        // stays open and shows a toast.
        assertTrue(select.isFinishing());
    }

    @Test
    public void offlinePlaylistTakesTickedSongsAndEditRemovesThem() throws Exception {
        DownloadStore store = store();
        // Road is the only offline playlist, so it is item 0 of the returned list.
        String road = store.createPlaylist("Road", false).get(0).getId();
        store.addSongToPlaylist(new Song("p1", "Pine", "Lu", "", "", ""), road, false);
        store.addSongToPlaylist(new Song("p2", "Oak", "Lu", "", "", ""), road, false);
        // Recent songs of the offline kind, which the "recent" source offers later.
        store.addRecentSong(new Song("r1", "Rain", "Jo", "", "", ""), false);
        store.addRecentSong(new Song("r2", "Snow", "Jo", "", "", ""), false);

        OfflineMusicActivity library = openLibrary();
        ((ViewPager) library.findViewById(R.id.vp_offline)).setCurrentItem(3);
        waitFor(() -> library.findViewById(R.id.button_add_myplaylist) != null);
        add(addDialog(library.getWindow().getDecorView()), "Gym");
        assertEquals(library.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
        RecyclerView playlists = library.findViewById(R.id.rv_myplaylist);
        // Row 1 is the new "Gym", after the existing "Road" at row 0.
        waitFor(() -> playlists.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, playlists.getAdapter().getItemCount());
        click(playlists, 1);

        // Keeps a controller so the playlist screen can be paused and resumed later to reread its
        // songs.
        ActivityController<SongByOFFPlaylistActivity> gym = next(library, SongByOFFPlaylistActivity.class);
        assertEquals("Gym", gym.get().getTitle().toString());
        shadowOf(gym.get()).clickMenuItem(R.id.menu_add_songs);
        Add2OfflinePlaylistActivity add = open(gym.get(), Add2OfflinePlaylistActivity.class);

        add.findViewById(R.id.ll_local).performClick();
        SelectSongActivity select = open(add, SelectSongActivity.class);
        // Nothing is ticked yet, so the screen refuses and stays open.
        select.findViewById(R.id.tv_select_add).performClick();
        assertEquals(select.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        RecyclerView rows = select.findViewById(R.id.rv_select);
        // Ticks two of the three device songs, the first two additions to Gym.
        click(rows, 0);
        click(rows, 2);
        select.findViewById(R.id.tv_select_add).performClick();
        assertTrue(select.isFinishing());
        add.findViewById(R.id.ll_recent).performClick();
        // Select-all on the recent songs adds Rain and Snow.
        pick(add);
        click(add.findViewById(R.id.rv_add_2_offplay), 0);
        // Takes one song from the first playlist in the grid, so Gym holds 2 + 2 + 1 = 5 songs.
        pick(add, 1);

        gym.pause().resume();
        RecyclerView songs = gym.get().findViewById(R.id.rv_song_by_cat);
        assertEquals(5, songs.getAdapter().getItemCount());
        shadowOf(gym.get()).clickMenuItem(R.id.menu_edit);
        // Editing also goes through SelectSongActivity; the two ticked rows are removed, leaving 3
        // of the 5.
        pick(gym.get(), 0, 4);
        gym.pause().resume();
        ArrayList<String> left = new ArrayList<>();
        for (Song song : store.getPlaylistSongs(gym.get().playlist.getId(), false)) left.add(song.getTitle());
        assertEquals("[Green Hill, Snow, Rain]", left.toString());
        // Road still has both its songs: copying from it and then removing from Gym leave it
        // untouched.
        assertEquals(2, store.getPlaylistSongs(road, false).size());
        assertEquals(3, songs.getAdapter().getItemCount());
    }
}
