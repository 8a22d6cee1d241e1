/*
 * Checks the paged server lists of the categories and latest tabs and of the all-songs and
 * favourites drawer items. Each test waits for a first page of 10, loads more by scrolling, and
 * then filters, opens or plays a row.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.utils.AppState;

import org.junit.Test;

/** Jobs 9, 10, 14 and 16: the paged server lists of the dashboard tabs and the drawer. */
public class ServerListsTest extends AppTest {

    @Test
    public void categoriesTabPagesFiltersAndOpensACategory() throws Exception {
        MainActivity a = tab(open(0), 3);
        RecyclerView rv = list(frag(a, R.string.categories), R.id.rv_cat, 10);
        // A second page brings the categories to 12.
        more(rv, 12);
        // "ro" leaves two categories; the second has id 6 and is "Electronic".
        search(a, "ro", rv, 2);
        tap(rv, 1);
        assertOpens(a, R.string.categories, "6", "Electronic");
    }

    @Test
    public void latestTabPagesFiltersAndPlays() throws Exception {
        MainActivity a = tab(open(0), 4);
        RecyclerView rv = list(frag(a, R.string.latest), R.id.rv_latest, 10);
        more(rv, 20);
        search(a, "ni", rv, 2);
        click(rv, 1);
        assertEquals("Night Drive", played(a, true).getTitle());
        // The queue is all 20 loaded songs, not the two filtered rows.
        assertEquals(20, AppState.queue.size());
    }

    @Test
    public void allSongsPageAndPlay() throws Exception {
        MainActivity a = open(R.id.nav_allsongs);
        RecyclerView rv = list(frag(a, R.string.all_songs), R.id.rv_song_by_cat, 10);
        more(rv, 20);
        // Row 12 comes from the second page.
        click(rv, 12);
        assertEquals("Paper Planes", played(a, true).getTitle());
    }

    @Test
    public void favouritesOfTheLoggedInUserPageAndPlay() throws Exception {
        // Favourites belong to a user, so one is logged in before opening them.
        login("1", "Ana Listener", "ana@example.com");
        MainActivity a = open(R.id.nav_favourite);
        RecyclerView rv = list(frag(a, R.string.favourite), R.id.rv_latest, 10);
        more(rv, 12);
        click(rv, 11);
        assertEquals("Last Light", played(a, true).getTitle());
    }
}
