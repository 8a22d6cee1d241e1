/*
 * Shows the stored user's name and email at once, then, if the device is online, asks the server
 * for the profile by user id. On success it saves the session and redraws the fields.
 */
package com.fendavex.driver;

import android.widget.TextView;

import com.fendavex.utils.AppState;
import com.fendavex.utils.SessionManager;

/**
 * The logged-in user's name and email, refreshed from the server when online.
 */
public class ProfileActivity extends SettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_profile;
    }

    @Override
    protected void init() {
        setTitle(R.string.menu_profile);
        show();
        // Offline, the request is skipped silently and the stored values stay on screen; calling
        // send directly would toast an error.
        if (helper.isNetworkAvailable()) {
            send(helper.buildRequest("profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "",
                    AppState.user.getId(), "", null), () -> {
                // Runs only when the reply has status "1" and no code.
                new SessionManager(this).saveSession(AppState.user);
                show();
            });
        }
    }

    private void show() {
        ((TextView) findViewById(R.id.tv_profile_name)).setText(AppState.user.getName());
        ((TextView) findViewById(R.id.tv_profile_email)).setText(AppState.user.getEmail());
    }
}
