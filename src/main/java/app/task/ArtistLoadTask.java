package app.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.music.interfaces.ArtistLoadListener;
import okhttp3.Request;

/** Loads a page of artists (artist_list, artist search). */
public class ArtistLoadTask extends AsyncTask<String, Void, JSONObject> {

    private final ArtistLoadListener callback;
    private final Request request;

    public ArtistLoadTask(ArtistLoadListener callback, Request request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return HomeLoader.fetch(request);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onLoaded(HomeLoader.status(json), json.optString("code"), json.optString("msg"), HomeLoader.artists(json));
    }
}
