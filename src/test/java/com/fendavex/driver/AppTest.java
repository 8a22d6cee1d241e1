package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.fendavex.utils.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.adapter.ItemAdapter;
import app.item.Song;
import app.item.User;
import server.ApiServer;

/**
 * Starts the stand-in API server on the port the app's server_url setting names, and resets the
 * app's shared state before each test. Its helpers do what the tests do as a user: start the app,
 * open a screen, wait for a list, scroll, search and tap, and check what the app started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ApiServer server;
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Stops the stand-in server, so that requests fail as when the server is down. */
    protected static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    protected static void startServer() {
        if (server == null) {
            try {
                server = ApiServer.start(8765);
            } catch (Exception e) {
                // another test run on this machine serves the port
            }
        }
    }

    /**
     * Sends the app's requests through a proxy that refuses them, as when the server is down, or
     * (false) straight on again. (Stopping the stand-in can't be relied on: a Robolectric sandbox of
     * another config may hold the port.)
     */
    protected static void serverDown(boolean down) {
        ProxySelector.setDefault(!down ? DIRECT : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Before
    public void resetState() {
        startServer();
        serverDown(false);
        AppState.queue.clear();
        AppState.listType = "";
        AppState.playPosition = 0;
        AppState.playOnline = false;
        AppState.isLoggedIn = false;
        AppState.user = new app.item.User("", "", "");
        AppState.albumList.clear();
        AppState.artists.clear();
        AppState.currentSongs.clear();
        AppState.adsEnabled = false;
        PlayerService.player = null;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (tasks answer from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets layout, fragment transactions and animations finish. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DownloadStore store() {
        return new DownloadStore(app());
    }

    /** Saves the login the app restores when it starts. */
    protected static void login(String id, String name, String email) {
        new SessionManager(app()).saveSession(new User(id, name, email));
    }

    /** Sets the active network (null: none) and answers the one before. */
    protected static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    protected static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app and waits for the home tab's server lists. */
    static MainActivity home() throws Exception {
        MainActivity a = main();
        waitFor(() -> list(a, R.id.rv_home_songs).getAdapter() != null);
        return a;
    }

    /** The drawer's menu. */
    protected static Menu menu(MainActivity a) {
        return a.navigationView.getMenu();
    }

    /** Picks a drawer item (0: none). */
    protected static MainActivity nav(MainActivity a, int item) {
        if (item != 0) a.onNavigationItemSelected(menu(a).findItem(item));
        idle();
        return a;
    }

    /** Starts the app and picks a drawer item (0: none). */
    protected static MainActivity open(int item) {
        return nav(main(), item);
    }

    /** Taps button i of the dashboard's bottom bar (1 recent, 2 the music library, 3 categories, 4 latest). */
    protected static MainActivity tab(MainActivity a, int i) {
        ((ViewGroup) a.findViewById(R.id.space)).getChildAt(i).performClick();
        idle();
        return a;
    }

    /** Clicks the view of that id. */
    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static Fragment tagged(FragmentActivity a, int tag) {
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(tag));
    }

    /** The fragment with the given tag, checked to be of the type. */
    static Fragment shown(FragmentActivity a, int tag, Class<?> type) {
        Fragment f = tagged(a, tag);
        assertTrue(type.isInstance(f));
        return f;
    }

    /** The view of the app's fragment with the given tag. */
    protected static View frag(FragmentActivity a, int tag) {
        return tagged(a, tag).getView();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    static int count(Activity a, int id) {
        return list(a, id).getAdapter().getItemCount();
    }

    /** The list, once its first load shows exactly n items. */
    protected static RecyclerView list(View root, int id, int n) throws Exception {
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

    /** A tap (down + up) on row i of a list whose taps come through RecyclerItemClickListener. */
    protected static void tap(RecyclerView rv, int i) {
        View r = row(rv, i);
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Clicks row i of a list whose rows take clicks themselves. */
    protected static void click(RecyclerView rv, int i) {
        row(rv, i).performClick();
        idle();
    }

    /** Types (and submits) a query in the toolbar's search box. */
    protected static void search(Activity a, String query, boolean submit) {
        idle();
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, submit);
        idle();
    }

    /** Types a query in the toolbar's search box and waits for the list to show n items. */
    static void search(Activity a, String query, RecyclerView rv, int n) throws Exception {
        search(a, query, false);
        waitFor(() -> items(rv) == n);
    }

    /** Presses the add-playlist button under root and answers the dialog it shows. */
    static Dialog addDialog(View root) {
        root.findViewById(R.id.button_add_myplaylist).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Names the playlist in the dialog and presses add; answers whether the dialog still shows. */
    static boolean add(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        idle();
        return dialog.isShowing();
    }

    /** The activity the screen started last, checked to be the given one. */
    static Intent started(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the activity the screen started last, after checking which one it is. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        return next(from, type).get();
    }

    /** The next started activity is SongByCatActivity for the item of that type, id and name. */
    protected static void assertOpens(Activity a, int type, String id, String name) {
        Intent i = started(a, SongByCatActivity.class);
        assertEquals(a.getString(type), i.getStringExtra("type"));
        assertEquals(id, i.getStringExtra("id"));
        assertEquals(name, i.getStringExtra("name"));
    }

    /** The song the player service was asked to play, checking stream or file. */
    static Song played(Activity a, boolean online) {
        assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        assertEquals(online, AppState.playOnline);
        return AppState.queue.get(AppState.playPosition);
    }

    /** The player streams the song of that title, at position in a queue of size songs. */
    static void assertPlays(Activity a, int position, int size, String title) {
        assertEquals(title, played(a, true).getTitle());
        assertEquals(size, AppState.queue.size());
        assertEquals(position, AppState.playPosition);
    }
}
