/*
 * Plays the shared queue in AppState through one ExoPlayer kept in a static field, which
 * BaseActivity reads for the play/pause label. Intents carry only an action string: play, toggle,
 * next, previous or stop. Each play reads queue and playPosition again, records the song as
 * recent, and posts it as a sticky event. The player is built on first use and, at the end of a
 * song, advances to the next one, wrapping at the end of the queue.
 */
package com.fendavex.driver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.fendavex.utils.AppState;
import com.fendavex.utils.DownloadStore;
import com.fendavex.utils.EventBusHelper;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.File;

import app.item.Album;
import app.item.Song;

/**
 * Plays AppState.queue at AppState.playPosition: the stream URL when AppState.playOnline (or the
 * song has no file), else the file. Each song started is added to the recent songs and posted
 * (sticky) for the player panel, with an Album event for the lists.
 */
public class PlayerService extends Service {

    public static ExoPlayer player;
    /**
     * The song last started; toggle uses it to tell whether anything has been played yet.
     */
    private Song current;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes "", and an intent without an action becomes "null"; neither
        // matches a branch, so the service just returns.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        if (action.equals("action.ACTION_PLAY")) {
            play();
        } else if (action.equals("action.ACTION_TOGGLE")) {
            // Toggling before anything has played starts the song at playPosition instead of
            // flipping a missing player.
            if (player == null || current == null) {
                play();
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                // Reposting the same song makes the panel redraw and read the new play state for
                // its button label.
                EventBusHelper.getInstance().postSticky(current);
            }
        } else if (action.equals("action.ACTION_NEXT")) {
            move(1);
        } else if (action.equals("action.ACTION_PREVIOUS")) {
            move(-1);
        } else if (action.equals("action.ACTION_STOP")) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            stopSelf();
        }
        // The service is not restarted after being killed; playback needs a fresh command.
        return START_NOT_STICKY;
    }

    private void move(int step) {
        int size = AppState.queue.size();
        if (size > 0) {
            // Wraps both ways: with 5 songs, position 0 and step -1 gives (-1 % 5 + 5) % 5 = 4,
            // and position 4 and step 1 gives 0.
            AppState.playPosition = ((AppState.playPosition + step) % size + size) % size;
            play();
        }
    }

    private void play() {
        // An out-of-range position is ignored silently: nothing plays and no event is posted.
        if (AppState.playPosition < 0 || AppState.playPosition >= AppState.queue.size()) {
            return;
        }
        current = AppState.queue.get(AppState.playPosition);
        // A song without a file path always streams, even when offline play was chosen.
        boolean online = AppState.playOnline || current.getFilePath() == null;
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            // Added once, when the player is built, so advancing at the end of a song never runs
            // twice.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED) {
                        move(1);
                    }
                }
            });
        }
        player.setMediaItem(MediaItem.fromUri(online ? Uri.parse(current.getUrl())
                : Uri.fromFile(new File(current.getFilePath()))));
        player.prepare();
        player.setPlayWhenReady(true);
        AppState.queueChanged = false;
        DownloadStore store = new DownloadStore(this);
        store.addRecentSong(current, online);
        store.close();
        EventBusHelper.getInstance().postSticky(current);
        // An Album with all fields empty is posted as well, so subscribers to Album events are
        // told a song has started.
        EventBusHelper.getInstance().postSticky(new Album("", "", "", "", ""));
    }
}
