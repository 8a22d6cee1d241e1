/*
 * Runs the home request off the main thread and hands the callback one result value, the message
 * and the four lists parsed from the same reply.
 */
package app.task;

import org.json.JSONObject;

import app.listener.HomeLoadCallback;
import okhttp3.Request;

/**
 * Loads the home tab (banners, albums, artists, trending songs).
 */
public class HomeLoader extends ApiTask {

    private final HomeLoadCallback callback;

    public HomeLoader(HomeLoadCallback callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // A non-empty code replaces the status, so the callback gets a single value; an empty
        // reply gives "0".
        String code = json.optString("code");
        callback.onEnd(code.isEmpty() ? status(json) : code, json.optString("msg"), banners(json),
                albums(json), artists(json), songs(json));
    }
}
