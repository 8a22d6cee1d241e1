/*
 * Runs one artist request off the main thread, calling onStart first and then onLoaded with the
 * reply's status, code, message and artists. A failed request reaches onLoaded as status "0" with
 * an empty list.
 */
package app.task;

import org.json.JSONObject;

import app.music.interfaces.ArtistLoadListener;
import okhttp3.Request;

/** Loads a page of artists (artist_list, artist search). */
public class ArtistLoadTask extends ApiTask {

    private final ArtistLoadListener callback;

    public ArtistLoadTask(ArtistLoadListener callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onLoaded(ApiTask.status(json), json.optString("code"), json.optString("msg"), ApiTask.artists(json));
    }
}
