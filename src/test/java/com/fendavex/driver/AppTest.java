package com.fendavex.driver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendavex.utils.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * Starts the stand-in API server on the port the app's server_url setting names, and resets the
 * app's shared state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ApiServer server;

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

    @Before
    public void resetState() {
        startServer();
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
}
