/*
 * Tests the home tab's search: result counts, opening song, artist and album results, and the
 * headers that lead to separate song, album and artist search fragments. The three paging tests
 * use open to search from home, press a header and get the shown fragment by its tag, then scroll
 * to load more pages or end the search.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.item.Artist;
import app.search.AlbumSearchFragment;
import app.search.ArtistAlbumsFragment;
import app.search.ArtistSearchFragment;
import app.search.SongSearchFragment;

/** Jobs 4 to 7: the home tab's search and the song, album and artist searches it leads to. */
public class SearchJobsTest extends AppTest {

    /** Searches from the home tab, then opens the search screen's header of that id. */
    static Fragment open(String query, int header, int tag) throws Exception {
        // Waits for the songs list's adapter because results arrive asynchronously; the header can
        // only be pressed once they are shown.
        MainActivity a = home();
        search(a, query, true);
        waitFor(() -> list(a, R.id.rv_search_songs).getAdapter() != null);
        press(a, header);
        return tagged(a, tag);
    }

    @Test
    public void homeSearchShowsCountsOpensResultsAndHeaders() throws Exception {
        MainActivity a = home();
        search(a, "ar", true);
        // Waits for the song count, which comes last; "ar" matches 3 songs, 2 artists and 3
        // albums.
        waitFor(() -> text(a, R.id.tv_search_songs_tot).equals("(3)"));
        assertEquals("(2)", text(a, R.id.tv_search_artist_tot));
        assertEquals("(3)", text(a, R.id.tv_search_albums_tot));
        click(list(a, R.id.rv_search_songs), 1);
        assertPlays(a, 1, 3, "Parallel Lines");
        tap(list(a, R.id.rv_search_artist), 1);
        // The second artist result has id 5 and is "Echo Park Trio".
        assertOpens(a, R.string.artist, "5", "Echo Park Trio");
        tap(list(a, R.id.rv_search_albums), 1);
        assertOpens(a, R.string.albums, "5", "Park Sessions");

        press(a, R.id.tv_search_songs_all);
        shown(a, R.string.search_songs, SongSearchFragment.class);
        press(a, R.id.tv_search_artist);
        shown(a, R.string.search_artist, ArtistSearchFragment.class);
        press(a, R.id.tv_search_albums);
        shown(a, R.string.search_albums, AlbumSearchFragment.class);
    }

    @Test
    public void songSearchPagesAndPlays() throws Exception {
        SongSearchFragment f = (SongSearchFragment) open("e", R.id.tv_search_songs_all, R.string.search_songs);
        // The first page brings 10 songs; scrolling to the bottom loads page 2, giving 20.
        waitFor(() -> f.songs.size() == 10);
        RecyclerView rows = f.getView().findViewById(R.id.rv_song_by_cat);
        // Lets the list lay out its rows before scrolling, otherwise there is no bottom to reach.
        idle();
        rows.scrollBy(0, 10000);
        waitFor(() -> f.songs.size() == 20);
        MainActivity a = (MainActivity) f.getActivity();
        click(rows, 12);
        assertPlays(a, 12, 20, f.songs.get(12).getTitle());
        // A new query replaces the 20 songs with its 3 results.
        search(a, "light", true);
        waitFor(() -> f.songs.size() == 3);
        assertEquals("Last Light", f.songs.get(2).getTitle());
    }

    @Test
    public void albumSearchPagesAndOpensOne() throws Exception {
        Fragment f = open("e", R.id.tv_search_albums, R.string.search_albums);
        RecyclerView grid = f.getView().findViewById(R.id.rv_albums);
        waitFor(() -> grid.getAdapter() != null);
        // Nine rows for "e" with a loading row at the end; the empty page 2 removes it, leaving 8.
        assertEquals(9, grid.getAdapter().getItemCount());
        idle();
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        tap(grid, 1);
        assertOpens(f.getActivity(), R.string.albums, "5", "Park Sessions");
        // A new search pages again: its empty page 2 hides the loading row.
        search(f.getActivity(), "o", true);
        // The new query "o" starts over with 10 rows, and its empty page 2 brings this to 9.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
    }

    @Test
    public void artistSearchPagesAndOpensAlbums() throws Exception {
        Fragment f = open("e", R.id.tv_search_artist, R.string.search_artist);
        RecyclerView grid = f.getView().findViewById(R.id.rv_cat);
        waitFor(() -> grid.getAdapter() != null);
        // Ten artists on page 1; page 2 adds one, giving 11.
        assertEquals(10, grid.getAdapter().getItemCount());
        idle();
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each reply comes before the next step
        // Scrolls up first so that the next scroll reaches a new bottom and asks for page 3.
        grid.scrollBy(0, -300);
        grid.scrollBy(0, 10000); // page 3 is empty: the search has ended
        idle();
        search(f.getActivity(), "e", true); // a new search pages again
        grid.scrollBy(0, 10000);
        idle();
        // After the repeated search and another scroll, the grid again holds 11 artists.
        assertEquals(11, grid.getAdapter().getItemCount());
        tap(grid, 10);
        // Row 10 opens the artist's albums fragment, with the artist passed as the "item"
        // argument.
        assertEquals("Luna Weber", ((Artist) shown(f.getActivity(), R.string.albums, ArtistAlbumsFragment.class)
                .getArguments().getSerializable("item")).getName());
    }
}
