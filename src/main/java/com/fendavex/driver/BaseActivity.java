/*
 * Builds the shared frame of the main screens: the drawer toggle on the toolbar, and a player
 * panel whose three buttons each send an action string to PlayerService. Between onStart and
 * onStop the activity is subscribed to the event bus. Every Song posted there, including the
 * sticky one delivered on registering, refreshes the panel's title, artist and play/pause label.
 * The label is read from PlayerService's static player, so it is only as current as the last Song
 * event.
 */
package com.fendavex.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;
import com.fendavex.utils.EventBusHelper;
import com.fendavex.utils.SessionManager;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.item.Song;

/**
 * Drawer, toolbar and the sliding player panel; subclasses put their screen into content_frame.
 * The panel follows the sticky Song event PlayerService posts for each song it starts.
 */
public class BaseActivity extends AppCompatActivity {

    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    protected Toolbar toolbar;
    protected SessionManager sessionManager;
    protected Dialog currentDialog;
    /**
     * Assigned in onCreate and read by loadSongInfo, so loadSongInfo must not run before onCreate.
     */
    private TextView titleView, artistView;
    private Button toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        sessionManager = new SessionManager(this);
        // Runs before any view lookup, so session data is restored before a subclass's screen code
        // uses it.
        sessionManager.restoreSession();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.base_drawer_open, R.string.base_drawer_close);
        drawer.addDrawerListener(toggle);
        // Needed after adding the listener so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        titleView = findViewById(R.id.tv_player_title);
        artistView = findViewById(R.id.tv_player_artist);
        toggleButton = findViewById(R.id.btn_player_toggle);
        // Each panel button only starts PlayerService with an action. The label changes only when
        // the service posts the current song again.
        sendOnClick(toggleButton, "action.ACTION_TOGGLE");
        sendOnClick(findViewById(R.id.btn_player_next), "action.ACTION_NEXT");
        sendOnClick(findViewById(R.id.btn_player_previous), "action.ACTION_PREVIOUS");
    }

    /**
     * The click builds a fresh explicit intent each time, so repeated taps deliver repeated
     * commands to the running service.
     */
    private void sendOnClick(View button, final String action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(BaseActivity.this, PlayerService.class).setAction(action));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here rather than in onCreate means a stopped activity gets no events. On
        // each return the sticky Song is delivered again, so the panel catches up on songs started
        // while it was hidden.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event reaches views of an activity that is going
        // away.
        EventBusHelper.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode is required because the handler touches views. Being sticky, it also fires
     * right after registration with the last posted Song.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongEvent(Song song) {
        loadSongInfo(song, "player");
    }

    /** The toolbar's up arrow, where a screen shows one instead of the drawer toggle. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the song in the player panel. */
    public void loadSongInfo(Song song, String from) {
        titleView.setText(song.getTitle());
        artistView.setText(song.getArtist());
        // A null player, such as before the first play or after ACTION_STOP, counts as not playing
        // and shows the play label.
        boolean playing = PlayerService.player != null && PlayerService.player.getPlayWhenReady();
        toggleButton.setText(playing ? R.string.player_pause : R.string.player_play);
    }

    /** True when storage may be read; otherwise asks for it (request code 1) and answers false. */
    public Boolean checkStoragePermission() {
        // From Android 10 the read permission is asked for; on earlier versions the write
        // permission, which also covers reading.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Before Android 6 permissions are granted at install time, so the check short-circuits to
        // true without calling checkSelfPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false at once; the user's answer arrives later through
        // onRequestPermissionsResult with request code 1.
        requestPermissions(new String[]{permission}, 1);
        return false;
    }

    public void initViews() {
        // Guards only the upper bound. An empty queue with position 0 skips the panel update
        // instead of throwing.
        if (AppState.playPosition < AppState.queue.size()) {
            loadSongInfo(AppState.queue.get(AppState.playPosition), "queue");
        }
    }

    public void initAds() {
        // The banner goes into the panel's ad container, so the layout must contain ll_player_ad.
        new ApiHelper(this).showBannerAd(findViewById(R.id.ll_player_ad));
    }
}
