package app.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.interfaces.FavouritesCallback;
import okhttp3.Request;

/** Loads a page of songs: favourites, latest, all songs and the songs of a category, album, artist or banner. */
public class FavouritesLoader extends AsyncTask<String, Void, JSONObject> {

    private final FavouritesCallback callback;
    private final Request request;

    public FavouritesLoader(FavouritesCallback callback, Request request) {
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
        callback.onResult(HomeLoader.status(json), json.optString("code"), json.optString("msg"), HomeLoader.songs(json));
    }
}
