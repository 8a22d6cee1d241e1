/*
 * Checks playback: tapping a streamed song sends the player service a play action, and the panel's
 * next, previous and toggle buttons send their own actions. send takes each intent the activity
 * started, checks its action and runs it on one reused service, so the static player keeps its
 * state between steps.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fendavex.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Job 21: the player service and the panel. */
public class PlayerTest extends AppTest {

    /**
     * Null until the first send, then reused so every command reaches the same service and player;
     * JUnit makes a new instance for each test.
     */
    private ServiceController<PlayerService> service;

    /** Runs the service on the action the app just sent, and checks the action. */
    private void send(MainActivity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Created only once, so later actions act on the player built by the first one.
        if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
        // withIntent comes before startCommand so onStartCommand receives this action rather than
        // the first one.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void tapPlaysTheStreamAndThePanelSteersThePlayer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = nav(controller.get(), R.id.nav_allsongs);
        // Waits until the all-songs list exists and has its first page of 10.
        waitFor(() -> main.findViewById(R.id.rv_song_by_cat) != null && count(main, R.id.rv_song_by_cat) == 10);
        click(list(main, R.id.rv_song_by_cat), 1);
        send(main, "action.ACTION_PLAY");
        // The whole 10-song list becomes the queue, with the tapped row as the position.
        assertEquals(10, AppState.queue.size());
        assertEquals(1, AppState.playPosition);
        assertEquals(Uri.parse(AppState.queue.get(1).getUrl()), PlayerService.player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(AppState.queue.get(1).getUrl().endsWith("/audio/tone-e.wav"));
        assertEquals("Harbor Lights", text(main, R.id.tv_player_title));

        main.findViewById(R.id.btn_player_next).performClick();
        send(main, "action.ACTION_NEXT");
        // Next moves the panel to queue item 2, and previous brings back "Harbor Lights".
        assertEquals(AppState.queue.get(2).getTitle(), text(main, R.id.tv_player_title));
        main.findViewById(R.id.btn_player_previous).performClick();
        send(main, "action.ACTION_PREVIOUS");
        assertEquals("Harbor Lights", text(main, R.id.tv_player_title));
        main.findViewById(R.id.btn_player_toggle).performClick();
        send(main, "action.ACTION_TOGGLE");
        assertFalse(PlayerService.player.getPlayWhenReady());
        // After the toggle the player is paused and the button shows the play label.
        assertEquals(main.getString(R.string.player_play), text(main, R.id.btn_player_toggle));

        // Destroying the activity sends the stop action, after which the service leaves the static
        // player null.
        controller.pause().stop().destroy();
        send(main, "action.ACTION_STOP");
        assertNull(PlayerService.player);
    }
}
