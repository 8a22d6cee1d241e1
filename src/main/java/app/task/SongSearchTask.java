/*
 * Runs a search request and hands the listener one result value plus the reply's songs, artists
 * and albums, each empty when the reply lacks that key.
 */
package app.task;

import org.json.JSONObject;

import app.listener.SongSearchListener;
import okhttp3.Request;

/** Searches songs, artists and albums (song_search; the type "" asks for all three). */
public class SongSearchTask extends ApiTask {

    private final SongSearchListener callback;

    public SongSearchTask(SongSearchListener callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The code wins when present; a reply with status "1" and no code yields "1".
        String code = json.optString("code");
        callback.onResult(code.isEmpty() ? ApiTask.status(json) : code, ApiTask.songs(json), ApiTask.artists(json),
                ApiTask.albums(json));
    }
}
