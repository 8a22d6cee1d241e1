/*
 * Checks paged server lists in MainActivity under Robolectric, counting background tasks by
 * replacing the paused AsyncTask executor. The tests cover an empty page ending paging, a tap on
 * the loading row, a retry after a server error, paging going on after an offline scroll on each
 * paged list, and the empty-state message chosen by cause.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.driver.AppTest;
import com.fendavex.driver.MainActivity;
import com.fendavex.driver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

import app.adapter.AlbumAdapter;

/** Paged lists: the end of the list, and the empty state chosen by what went wrong. */
public class PagingRulesTest extends AppTest {

    /** Waits for the fragment's empty view and answers its message. */
    static String emptyMessage(MainActivity activity, int tag) throws Exception {
        // Looks the view up once; waitFor then polls until it shows and holds its message row.
        View empty = frag(activity, tag).findViewById(R.id.fl_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.findViewById(R.id.tv_empty_msg) != null);
        return text(empty.findViewById(R.id.tv_empty_msg));
    }

    @Test
    public void anEmptyPageEndsPagingAndKeepsTheList() throws Exception {
        MainActivity activity = open(R.id.nav_albums);
        RecyclerView grid = frag(activity, R.string.albums).findViewById(R.id.rv_albums);
        waitFor(() -> grid.getAdapter() != null);
        AtomicInteger requests = new AtomicInteger();
        // Counts every AsyncTask started from here, then runs it on the real pool so it still
        // completes.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });
        // page 2 holds the last 2 of the 12 albums (+ the footer); page 3 is empty and hides the footer
        for (int expected : new int[]{13, 12}) {
            int before = requests.get();
            // A large scroll reaches the end and triggers the next page. The first pass waits for
            // 13 rows and the second for 12.
            grid.scrollBy(0, 5000);
            waitFor(() -> requests.get() > before && grid.getAdapter().getItemCount() == expected);
        }
        // Three more scrolls up and back down reach the end again; with paging ended, none may
        // start a request.
        for (int i = 0; i < 3; i++) {
            grid.scrollBy(0, -300);
            grid.scrollBy(0, 5000);
            waitFor(() -> true);
        }
        sleep(300);
        waitFor(() -> true);
        // Only the two page loads ran, for pages 2 and 3.
        assertEquals(2, requests.get());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The twelfth album is still there, so the empty page kept the loaded rows.
        assertEquals("Parallel", ((AlbumAdapter) grid.getAdapter()).getItem(11).getName());
    }

    @Test
    public void aTapOnTheLoadingRowOpensNothing() throws Exception {
        MainActivity activity = open(R.id.nav_albums);
        RecyclerView grid = list(frag(activity, R.string.albums), R.id.rv_albums, 10);
        ShadowPausedAsyncTask.overrideExecutor(r -> {
        }); // the next page never arrives: row 10 stays the loading row
        tap(grid, 10);
        // A tap on the footer starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(grid, 0);
        assertOpens(activity, R.string.albums, "1", "First Light");
    }

    @Test
    public void aServerErrorOffersARetryOfTheSamePage() throws Exception {
        // With the server failing, the first load shows err_server in the empty view.
        serverDown(true);
        MainActivity activity = open(R.id.nav_albums);
        assertEquals(activity.getString(R.string.err_server), emptyMessage(activity, R.string.albums));
        serverDown(false);
        View empty = frag(activity, R.string.albums).findViewById(R.id.fl_empty);
        // The retry button reloads the first page, so the test expects 11 rows: 10 albums and the
        // footer.
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView grid = frag(activity, R.string.albums).findViewById(R.id.rv_albums);
        waitFor(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("First Light", ((AlbumAdapter) grid.getAdapter()).getItem(0).getName());
    }

    /** A scroll to the end while offline loads nothing; online again, the next scroll loads more. */
    static void pagesAfterAnOfflineScroll(RecyclerView list) throws Exception {
        int before = list.getAdapter().getItemCount();
        // Keeps the value network(null) returns so that network(online) can restore it.
        NetworkInfo online = network(null);
        list.scrollBy(0, 100000);
        // Runs pending work so the offline attempt is over before the network comes back.
        idle();
        network(online);
        // A small scroll up first, so that the next downward scroll is a new scroll event toward
        // the end.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // Passes once a page has arrived and changed the row count.
        waitFor(() -> list.getAdapter().getItemCount() != before);
    }

    @Test
    public void pagingGoesOnAfterAScrollWhileOffline() throws Exception {
        login("1", "Ana Listener", "ana@example.com");
        // Tab 3 is expected to show the categories and tab 4 the latest songs.
        MainActivity a = tab(open(0), 3);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.categories), R.id.rv_cat, 10));
        tab(a, 4);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.latest), R.id.rv_latest, 10));
        nav(a, R.id.nav_favourite);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.favourite), R.id.rv_latest, 10));
        nav(a, R.id.nav_albums);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.albums), R.id.rv_albums, 10));
        search(a, "e", true);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.search_albums), R.id.rv_albums, 8));
        nav(a, R.id.nav_artist); // from a stacked screen: the search over the albums
        RecyclerView artists = list(frag(a, R.string.artist), R.id.rv_cat, 10);
        pagesAfterAnOfflineScroll(artists);
        // Tapping an artist opens that artist's albums, a list that pages too.
        tap(artists, 1);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.albums), R.id.rv_albums, 2));
        // Back returns to the artist list before the artist search.
        a.onBackPressed();
        search(a, "e", true);
        pagesAfterAnOfflineScroll(list(frag(a, R.string.search_artist), R.id.rv_cat, 10));
    }

    @Test
    public void theEmptyStateFollowsTheCause() throws Exception {
        login("2", "Ben Tester", "ben@example.com");
        MainActivity activity = open(R.id.nav_favourite);
        // Logged in with no favourites, the cause is an empty result, so the message is
        // err_no_songs_found.
        assertEquals(activity.getString(R.string.err_no_songs_found), emptyMessage(activity, R.string.favourite));
        // Offline, the albums screen reports the missing connection instead.
        network(null);
        nav(activity, R.id.nav_albums);
        assertEquals(activity.getString(R.string.err_internet_not_conn), emptyMessage(activity, R.string.albums));
    }
}
