/*
 * Saves the logged-in user's id, name and email in the private "session" preferences and copies
 * them into AppState. Saving and logging out both end by restoring, so AppState always matches the
 * stored values.
 */
package com.fendavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import app.item.User;

/**
 * The saved login.
 */
public class SessionManager {

    private final Context context;
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveSession(User user) {
        prefs.edit().putString("id", user.getId()).putString("name", user.getName())
                .putString("email", user.getEmail()).apply();
        // apply() updates the in-memory preferences at once, so reading them back here already
        // sees the new user.
        restoreSession();
    }

    /**
     * Puts the saved user, if any, into AppState.
     */
    public void restoreSession() {
        String id = prefs.getString("id", "");
        // An empty id means logged out; AppState.user then holds empty strings rather than null.
        AppState.isLoggedIn = !id.isEmpty();
        AppState.user = new User(id, prefs.getString("name", ""), prefs.getString("email", ""));
    }

    public void logout() {
        prefs.edit().clear().apply();
        restoreSession();
    }

    /**
     * Deletes the app's cached files.
     */
    public void clearCache() {
        // Only the direct entries of the cache folder are deleted, and File.delete removes a
        // folder only if it is empty.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
