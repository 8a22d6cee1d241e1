/*
 * Checks the main screen's back handling, the home tab's lists and banners, and the recent tab.
 * Back is tried in order against an open drawer, a shown dialog, an expanded player panel and a
 * fragment back stack; only then does it ask to exit. slide runs, frame by frame, the scroll
 * animations that the drawer and panel need to settle. seedRecent writes played songs to the
 * DownloadStore before the app starts, so that the recent lists show them.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendavex.utils.DownloadStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.item.Artist;
import app.item.Song;
import app.search.AlbumsFragment;
import app.search.ArtistAlbumsFragment;
import app.search.ArtistListFragment;
import app.search.RecentFragment;
import app.search.SongsFragment;

/** Jobs 2 (back), 3 (home tab) and 8 (recent tab), driven from MainActivity. */
public class HomeJobsTest extends AppTest {

    /** Runs the frames of a drawer or panel slide (Robolectric draws nothing, so nothing scrolls). */
    static void slide(View view) {
        // A hundred frames of 16 ms give about 1.6 s, and each computeScroll moves the view one
        // step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    static void seedRecent(int n) {
        DownloadStore store = store();
        // Ids run from "1" to n with titles "Recent 1" to "Recent n", so the last one written is
        // "Recent n".
        for (int i = 1; i <= n; i++) store.addRecentSong(new Song("" + i, "Recent " + i, "Ana Ray", "", "", "00:01"), true);
        store.close();
    }

    @Test
    public void backClosesDrawerDialogPanelAndStackThenAsksToExit() throws Exception {
        MainActivity a = home();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation, but closing animates, hence the slide after back.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        a.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // No screen assigns currentDialog yet; the test shows one as a screen would.
        a.currentDialog = new Dialog(a);
        a.currentDialog.show();
        // With the drawer closed, back dismisses the dialog next.
        a.onBackPressed();
        assertFalse(a.currentDialog.isShowing());

        // Fails while layout_player_panel is only as tall as umanoPanelHeight (nothing to expand).
        a.slidingPanel.setPanelState(PanelState.EXPANDED);
        slide(a.slidingPanel);
        assertEquals(PanelState.EXPANDED, a.slidingPanel.getPanelState());
        // Back collapses the expanded panel rather than leaving the screen.
        a.onBackPressed();
        slide(a.slidingPanel);
        assertEquals(PanelState.COLLAPSED, a.slidingPanel.getPanelState());

        // Albums goes on the back stack; back pops it to zero entries and home shows again without
        // finishing.
        nav(a, R.id.nav_albums);
        assertTrue(tagged(a, R.string.albums).isVisible());
        a.onBackPressed();
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(tagged(a, R.string.home).isVisible());
        assertFalse(a.isFinishing());

        // Nothing is left to close, so back asks to exit, and the positive button finishes.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(a.getString(R.string.sure_exit), text(exit.findViewById(android.R.id.message)));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeTabShowsServerListsAndRecentAndOpensThem() throws Exception {
        // Seeded before the app starts, so the home recent row shows these three.
        seedRecent(3);
        // Without a network, the home tab shows its empty view with the no-connection message.
        NetworkInfo network = network(null);
        MainActivity a = main();
        idle();
        View empty = a.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.err_internet_not_conn), text(empty.findViewById(R.id.tv_empty_msg)));

        network(network);
        // A network but a refusing proxy makes the retry end on the server error message.
        serverDown(true);
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE
                && text(empty.findViewById(R.id.tv_empty_msg)).equals(a.getString(R.string.err_server)));
        // With requests going through again, the retry loads the lists and hides the empty view.
        serverDown(false);
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> list(a, R.id.rv_home_songs).getAdapter() != null);
        assertEquals(View.GONE, empty.getVisibility());
        ViewPager banners = a.findViewById(R.id.viewPager_home);
        assertEquals(3, banners.getAdapter().getCount());
        // The three banners start on the middle page and have moved to the third four seconds
        // later.
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, banners.getCurrentItem());
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            // The page is found by its shown name rather than by its child index.
            if (text(page.findViewById(R.id.tv_name)).equals("New This Week")) page.performClick();
        }
        assertOpens(a, R.string.banner, "3", "New This Week");
        assertEquals(10, count(a, R.id.rv_home_songs));
        assertEquals(10, count(a, R.id.rv_home_artist));
        assertEquals(10, count(a, R.id.rv_home_albums));
        assertEquals(3, count(a, R.id.rv_home_recent));

        // Song rows take clicks themselves, while album and artist rows go through tap.
        click(list(a, R.id.rv_home_songs), 1);
        // The whole home song list of ten becomes the queue, playing from position 1.
        assertPlays(a, 1, 10, "Harbor Lights");

        tap(list(a, R.id.rv_home_albums), 1);
        assertOpens(a, R.string.albums, "2", "Harbor Nights");

        // An artist opens in place as an ArtistAlbumsFragment that holds the Artist as its "item"
        // argument.
        tap(list(a, R.id.rv_home_artist), 1);
        assertEquals("Blue Harbor", ((Artist) shown(a, R.string.albums, ArtistAlbumsFragment.class)
                .getArguments().getSerializable("item")).getName());

        // Each "all" link shows its own fragment under its tag.
        press(a, R.id.tv_home_songs_all);
        shown(a, R.string.all_songs, SongsFragment.class);
        press(a, R.id.tv_home_artist_all);
        shown(a, R.string.artist, ArtistListFragment.class);
        press(a, R.id.tv_home_albums_all);
        shown(a, R.string.albums, AlbumsFragment.class);
        press(a, R.id.tv_home_recent_all);
        shown(a, R.string.recently_played, RecentFragment.class);
    }

    @Test
    public void bannersSlideOnlyWhileHomeShows() throws Exception {
        // Kept as a controller so the test can pause and resume the screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> list(home.get(), R.id.rv_home_songs).getAdapter() != null);
        ViewPager banners = home.get().findViewById(R.id.viewPager_home);
        home.pause(); // before the first slide, due 4 s after the load
        // Five seconds while paused leave the banner on page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
        home.resume();
        // Within three seconds of resuming, the banner moves on, so sliding picks up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, banners.getCurrentItem());
    }

    @Test
    public void recentTabListsPlayedSongsAndPlaysOne() throws Exception {
        seedRecent(2);
        // Button 1 of the bottom bar is the recent tab.
        MainActivity a = tab(home(), 1);
        RecyclerView rows = shown(a, R.string.recently_played, RecentFragment.class).getView().findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows.getAdapter().getItemCount());
        click(rows, 1);
        // The list shows the newest first: row 0 is "Recent 2" and row 1 is "Recent 1", which
        // plays at position 1 of two.
        assertPlays(a, 1, 2, "Recent 1");
    }
}
