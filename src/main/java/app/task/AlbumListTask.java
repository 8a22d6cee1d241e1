/*
 * Runs one album request off the main thread and reports to an AlbumListCallback: onStart before
 * the request, then onEnd with the reply's status, code, message and parsed albums.
 */
package app.task;

import org.json.JSONObject;

import app.interfaces.AlbumListCallback;
import okhttp3.Request;

/** Loads a page of albums (album_list, artist_album_list, album search). */
public class AlbumListTask extends ApiTask {

    private final AlbumListCallback callback;

    public AlbumListTask(AlbumListCallback callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onEnd(ApiTask.status(json), json.optString("code"), json.optString("msg"), ApiTask.albums(json));
    }
}
