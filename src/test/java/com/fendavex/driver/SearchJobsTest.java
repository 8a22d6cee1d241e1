package com.fendavex.driver;

import static com.fendavex.driver.HomeJobsTest.assertOpens;
import static com.fendavex.driver.HomeJobsTest.assertPlays;
import static com.fendavex.driver.HomeJobsTest.click;
import static com.fendavex.driver.HomeJobsTest.settle;
import static com.fendavex.driver.HomeJobsTest.start;
import static com.fendavex.driver.HomeJobsTest.tagged;
import static com.fendavex.driver.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.item.Artist;
import app.search.AlbumSearchFragment;
import app.search.ArtistAlbumsFragment;
import app.search.ArtistSearchFragment;
import app.search.SongSearchFragment;

/** Jobs 4 to 7: the home tab's search and the song, album and artist searches it leads to. */
public class SearchJobsTest extends AppTest {

    /** Submits a query in the toolbar's search box. */
    static void search(MainActivity a, String query) {
        settle();
        ((SearchView) a.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
        settle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Searches from the home tab, then opens the search screen's header of that id. */
    static Fragment open(String query, int header, int tag) throws Exception {
        MainActivity a = start();
        search(a, query);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_search_songs)).getAdapter() != null);
        a.findViewById(header).performClick();
        settle();
        return tagged(a, tag);
    }

    @Test
    public void homeSearchShowsCountsOpensResultsAndHeaders() throws Exception {
        MainActivity a = start();
        search(a, "ar");
        waitFor(() -> text(a, R.id.tv_search_songs_tot).equals("(3)"));
        assertEquals("(2)", text(a, R.id.tv_search_artist_tot));
        assertEquals("(3)", text(a, R.id.tv_search_albums_tot));
        click(a.findViewById(R.id.rv_search_songs), 1);
        assertPlays(a, 1, 3, "Parallel Lines");
        tap(a.findViewById(R.id.rv_search_artist), 1);
        assertOpens(a, R.string.artist, "5", "Echo Park Trio");
        tap(a.findViewById(R.id.rv_search_albums), 1);
        assertOpens(a, R.string.albums, "5", "Park Sessions");

        a.findViewById(R.id.tv_search_songs_all).performClick();
        settle();
        assertTrue(tagged(a, R.string.search_songs) instanceof SongSearchFragment);
        a.findViewById(R.id.tv_search_artist).performClick();
        settle();
        assertTrue(tagged(a, R.string.search_artist) instanceof ArtistSearchFragment);
        a.findViewById(R.id.tv_search_albums).performClick();
        settle();
        assertTrue(tagged(a, R.string.search_albums) instanceof AlbumSearchFragment);
    }

    @Test
    public void songSearchPagesAndPlays() throws Exception {
        SongSearchFragment f = (SongSearchFragment) open("e", R.id.tv_search_songs_all, R.string.search_songs);
        waitFor(() -> f.songs.size() == 10);
        RecyclerView rows = list(f, R.id.rv_song_by_cat);
        settle();
        rows.scrollBy(0, 10000);
        waitFor(() -> f.songs.size() == 20);
        MainActivity a = (MainActivity) f.getActivity();
        rows.scrollToPosition(12);
        click(rows, 12);
        assertPlays(a, 12, 20, f.songs.get(12).getTitle());
        search(a, "light");
        waitFor(() -> f.songs.size() == 3);
        assertEquals("Last Light", f.songs.get(2).getTitle());
    }

    @Test
    public void albumSearchPagesAndOpensOne() throws Exception {
        Fragment f = open("e", R.id.tv_search_albums, R.string.search_albums);
        RecyclerView grid = list(f, R.id.rv_albums);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(9, grid.getAdapter().getItemCount());
        settle();
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        grid.scrollToPosition(0);
        tap(grid, 1);
        assertOpens((MainActivity) f.getActivity(), R.string.albums, "5", "Park Sessions");
    }

    @Test
    public void artistSearchPagesAndOpensAlbums() throws Exception {
        Fragment f = open("e", R.id.tv_search_artist, R.string.search_artist);
        RecyclerView grid = list(f, R.id.rv_cat);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(10, grid.getAdapter().getItemCount());
        settle();
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        tap(grid, 10);
        Fragment albums = tagged((MainActivity) f.getActivity(), R.string.albums);
        assertTrue(albums instanceof ArtistAlbumsFragment);
        assertEquals("Luna Weber", ((Artist) albums.getArguments().getSerializable("item")).getName());
    }
}
