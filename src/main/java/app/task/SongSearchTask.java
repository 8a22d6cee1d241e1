package app.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.listener.SongSearchListener;
import okhttp3.Request;

/** Searches songs, artists and albums (song_search; the type "" asks for all three). */
public class SongSearchTask extends AsyncTask<String, Void, JSONObject> {

    private final SongSearchListener callback;
    private final Request request;

    public SongSearchTask(SongSearchListener callback, Request request) {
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
        String code = json.optString("code");
        callback.onResult(code.isEmpty() ? HomeLoader.status(json) : code, HomeLoader.songs(json), HomeLoader.artists(json),
                HomeLoader.albums(json));
    }
}
