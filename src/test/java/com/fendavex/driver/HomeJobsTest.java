package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** Starts MainActivity and waits for the home tab's server lists. */
    static MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(a, R.id.rv_home_songs).getAdapter() != null);
        return a;
    }

    static RecyclerView list(MainActivity a, int id) {
        return a.findViewById(id);
    }

    static int count(MainActivity a, int id) {
        return list(a, id).getAdapter().getItemCount();
    }

    /** Lets layout, fragment transactions and animations finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the frames of a drawer or panel slide (Robolectric draws nothing, so nothing scrolls). */
    static void slide(View view) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** A tap (DOWN + UP) at the centre of the row, for lists that use RecyclerItemClickListener. */
    static void tap(RecyclerView list, int position) {
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Clicks the row of a list whose rows take clicks themselves. */
    static void click(RecyclerView list, int position) {
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static Fragment tagged(MainActivity a, int tag) {
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(tag));
    }

    /** The next service start is ACTION_PLAY, with a queue of size songs and title at position. */
    static void assertPlays(MainActivity a, int position, int size, String title) {
        assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        assertEquals(size, AppState.queue.size());
        assertEquals(position, AppState.playPosition);
        assertEquals(title, AppState.queue.get(position).getTitle());
        assertTrue(AppState.playOnline);
    }

    /** The next started activity is SongByCatActivity for the item of that type, id and name. */
    static void assertOpens(MainActivity a, int type, String id, String name) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(a.getString(type), i.getStringExtra("type"));
        assertEquals(id, i.getStringExtra("id"));
        assertEquals(name, i.getStringExtra("name"));
    }

    static void seedRecent(int n) {
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= n; i++) store.addRecentSong(new Song("" + i, "Recent " + i, "Ana Ray", "", "", "00:01"), true);
        store.close();
    }

    @Test
    public void backClosesDrawerDialogPanelAndStackThenAsksToExit() throws Exception {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        a.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // No screen assigns currentDialog yet; the test shows one as a screen would.
        a.currentDialog = new Dialog(a);
        a.currentDialog.show();
        a.onBackPressed();
        assertFalse(a.currentDialog.isShowing());

        // Fails while layout_player_panel is only as tall as umanoPanelHeight (nothing to expand).
        a.slidingPanel.setPanelState(PanelState.EXPANDED);
        slide(a.slidingPanel);
        assertEquals(PanelState.EXPANDED, a.slidingPanel.getPanelState());
        a.onBackPressed();
        slide(a.slidingPanel);
        assertEquals(PanelState.COLLAPSED, a.slidingPanel.getPanelState());

        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.nav_albums));
        settle();
        assertTrue(tagged(a, R.string.albums).isVisible());
        a.onBackPressed();
        settle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(tagged(a, R.string.home).isVisible());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(a.getString(R.string.sure_exit), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeTabShowsServerListsAndRecentAndOpensThem() throws Exception {
        seedRecent(3);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View empty = a.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.err_internet_not_conn), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> list(a, R.id.rv_home_songs).getAdapter() != null);
        assertEquals(View.GONE, empty.getVisibility());
        ViewPager banners = a.findViewById(R.id.viewPager_home);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, banners.getCurrentItem());
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tv_name)).getText().toString().equals("New This Week")) page.performClick();
        }
        assertOpens(a, R.string.banner, "3", "New This Week");
        assertEquals(10, count(a, R.id.rv_home_songs));
        assertEquals(10, count(a, R.id.rv_home_artist));
        assertEquals(10, count(a, R.id.rv_home_albums));
        assertEquals(3, count(a, R.id.rv_home_recent));

        click(list(a, R.id.rv_home_songs), 1);
        assertPlays(a, 1, 10, "Harbor Lights");

        tap(list(a, R.id.rv_home_albums), 1);
        assertOpens(a, R.string.albums, "2", "Harbor Nights");

        tap(list(a, R.id.rv_home_artist), 1);
        Fragment albums = tagged(a, R.string.albums);
        assertTrue(albums instanceof ArtistAlbumsFragment);
        assertEquals("Blue Harbor", ((Artist) albums.getArguments().getSerializable("item")).getName());

        a.findViewById(R.id.tv_home_songs_all).performClick();
        settle();
        assertTrue(tagged(a, R.string.all_songs) instanceof SongsFragment);
        a.findViewById(R.id.tv_home_artist_all).performClick();
        settle();
        assertTrue(tagged(a, R.string.artist) instanceof ArtistListFragment);
        a.findViewById(R.id.tv_home_albums_all).performClick();
        settle();
        assertTrue(tagged(a, R.string.albums) instanceof AlbumsFragment);
        a.findViewById(R.id.tv_home_recent_all).performClick();
        settle();
        assertTrue(tagged(a, R.string.recently_played) instanceof RecentFragment);
    }

    @Test
    public void recentTabListsPlayedSongsAndPlaysOne() throws Exception {
        seedRecent(2);
        MainActivity a = start();
        ((android.view.ViewGroup) a.findViewById(R.id.space)).getChildAt(1).performClick();
        settle();
        RecentFragment recent = (RecentFragment) tagged(a, R.string.recently_played);
        RecyclerView rows = recent.getView().findViewById(R.id.rv_song_by_cat);
        assertEquals(2, rows.getAdapter().getItemCount());
        click(rows, 1);
        assertPlays(a, 1, 2, "Recent 1");
    }
}
