package app.task;

import org.json.JSONObject;

import app.interfaces.FavouritesCallback;
import okhttp3.Request;

/** Loads a page of songs: favourites, latest, all songs and the songs of a category, album, artist or banner. */
public class FavouritesLoader extends ApiTask {

    private final FavouritesCallback callback;

    public FavouritesLoader(FavouritesCallback callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onResult(ApiTask.status(json), json.optString("code"), json.optString("msg"), ApiTask.songs(json));
    }
}
