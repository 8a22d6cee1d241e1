package app.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.interfaces.AlbumListCallback;
import okhttp3.Request;

/** Loads a page of albums (album_list, artist_album_list, album search). */
public class AlbumListTask extends AsyncTask<String, Void, JSONObject> {

    private final AlbumListCallback callback;
    private final Request request;

    public AlbumListTask(AlbumListCallback callback, Request request) {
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
        callback.onEnd(HomeLoader.status(json), json.optString("code"), json.optString("msg"), HomeLoader.albums(json));
    }
}
