/*
 * Opens the album and artist lists from the drawer, waits for a first page of ten, scrolls for a
 * second page that brings twelve, and taps rows. Album taps are checked through the
 * SongByCatActivity intent. Artist taps replace the list with an albums fragment. Searches set
 * AppState.searchQuery.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.utils.AppState;

import org.junit.Test;

/** Jobs 11, 12 and 13: albums and artists from the drawer, and an artist's albums. */
public class AlbumsArtistsTest extends AppTest {

    @Test
    public void albumsPageOpenTheirSongsAndSearch() throws Exception {
        MainActivity a = open(R.id.nav_albums);
        RecyclerView rv = list(frag(a, R.string.albums), R.id.rv_albums, 10);
        more(rv, 12);
        // Index 11 is the last row, from the second page.
        tap(rv, 11);
        assertOpens(a, R.string.albums, "12", "Parallel");
        search(a, "light", true);
        assertEquals("light", AppState.searchQuery);
        RecyclerView found = list(frag(a, R.string.search_albums), R.id.rv_albums, 2);
        assertEquals("Second Light", ((app.item.Album) item(found, 1)).getName());
    }

    @Test
    public void artistsPageOpenTheirAlbumsAndSearch() throws Exception {
        MainActivity a = open(R.id.nav_artist);
        RecyclerView rv = list(frag(a, R.string.artist), R.id.rv_cat, 10);
        more(rv, 12);
        // Row 10 is the first artist of the second page.
        tap(rv, 10);
        assertEquals("Kite Society", text(frag(a, R.string.albums).findViewById(R.id.tv_artist)));
        // Back returns to the artist list before the search.
        a.onBackPressed();
        idle();
        search(a, "a", true);
        assertEquals("a", AppState.searchQuery);
        assertTrue(tagged(a, R.string.search_artist).isVisible());
    }

    @Test
    public void artistAlbumsPageAndOpenAlbumOrAllSongs() throws Exception {
        MainActivity a = open(R.id.nav_artist);
        tap(list(frag(a, R.string.artist), R.id.rv_cat, 10), 0);
        View root = frag(a, R.string.albums);
        RecyclerView rv = list(root, R.id.rv_albums, 2);
        rv.scrollBy(0, 100000);
        // Scrolling past the end must not load more: the count, footer included, stays at two.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        tap(rv, 1);
        assertOpens(a, R.string.albums, "9", "Second Light");
        // The all-songs row opens the artist's songs, here id "1" of "Ana Ray".
        root.findViewById(R.id.ll_artist_all_songs).performClick();
        assertOpens(a, R.string.artist, "1", "Ana Ray");
    }
}
