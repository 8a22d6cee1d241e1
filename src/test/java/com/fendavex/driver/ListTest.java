package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.adapter.ItemAdapter;
import app.item.Song;

/** What the list tests do as a user: open a screen, wait for a list, scroll, search and tap. */
public abstract class ListTest extends AppTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DownloadStore store() {
        return new DownloadStore(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and picks a drawer item (0: none). */
    static MainActivity open(int navItem) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (navItem != 0) a.onNavigationItemSelected(a.navigationView.getMenu().findItem(navItem));
        idle();
        return a;
    }

    /** Starts the app on the dashboard's tab i (2 categories, 3 latest). */
    static MainActivity tab(int i) {
        MainActivity a = open(0);
        ((SpaceNavigationView) a.findViewById(R.id.space)).changeCurrentItem(i);
        idle();
        return a;
    }

    /** The view of the app's fragment with the given tag. */
    static View frag(FragmentActivity a, int tag) {
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(tag)).getView();
    }

    /** The list, once its first load shows exactly n items. */
    static RecyclerView list(View root, int id, int n) throws Exception {
        RecyclerView rv = root.findViewById(id);
        waitFor(() -> rv.getAdapter() != null && items(rv) >= n);
        assertEquals(n, items(rv));
        return rv;
    }

    /** Items shown, without the paging footer. */
    static int items(RecyclerView rv) {
        ItemAdapter<?> adapter = (ItemAdapter<?>) rv.getAdapter();
        int n = adapter.getItemCount();
        return n > 0 && adapter.isFooter(n - 1) ? n - 1 : n;
    }

    static Object item(RecyclerView rv, int i) {
        return ((ItemAdapter<?>) rv.getAdapter()).getItem(i);
    }

    /** Scrolls to the end; the next page brings the list to n items. */
    static void more(RecyclerView rv, int n) throws Exception {
        rv.scrollBy(0, 100000);
        waitFor(() -> items(rv) >= n);
        assertEquals(n, items(rv));
    }

    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A tap on row i of a list whose taps come through RecyclerItemClickListener. */
    static void tap(RecyclerView rv, int i) {
        View r = row(rv, i);
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void click(RecyclerView rv, int i) {
        row(rv, i).performClick();
        idle();
    }

    /** Types (and submits) a query in the toolbar's search box. */
    static void search(Activity a, String query, boolean submit) {
        idle();
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, submit);
        idle();
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The song the player service was asked to play, checking stream or file. */
    static Song played(Activity a, boolean online) {
        assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        assertEquals(online, AppState.playOnline);
        return AppState.queue.get(AppState.playPosition);
    }
}
