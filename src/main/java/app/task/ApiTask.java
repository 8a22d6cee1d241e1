package app.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.item.Album;
import app.item.Artist;
import app.item.Banner;
import app.item.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to the API server, posted off the main thread; the tasks parse the reply's lists with
 * the helpers below.
 */
public abstract class ApiTask extends AsyncTask<String, Void, JSONObject> {

    private final Request request;

    protected ApiTask(Request request) {
        this.request = request;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return fetch(request);
    }

    /** Posts the request and parses the reply; a failed request gives an empty reply (status "0"). */
    public static JSONObject fetch(Request request) {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static String status(JSONObject json) {
        return json.optString("status", "0");
    }

    public interface Maker<T> {
        T make(String[] v);
    }

    /** The objects of the reply's list {@code key}, made from the values of {@code fields}. */
    public static <T> ArrayList<T> list(JSONObject json, String key, Maker<T> maker, String... fields) {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String[] v = new String[fields.length];
            for (int f = 0; f < v.length; f++) v[f] = item == null ? "" : item.optString(fields[f]);
            list.add(maker.make(v));
        }
        return list;
    }

    public static ArrayList<Song> songs(JSONObject json) {
        return list(json, "songs", v -> new Song(v[0], v[1], v[2], v[3], v[4], v[5]),
                "id", "title", "artist", "url", "image", "duration");
    }

    public static ArrayList<Album> albums(JSONObject json) {
        return list(json, "albums", v -> new Album(v[0], v[1], v[2], v[3], v[4]), "id", "name", "image", "thumb", "artist");
    }

    public static ArrayList<Artist> artists(JSONObject json) {
        return list(json, "artists", v -> new Artist(v[0], v[1], v[2], v[3]), "id", "name", "image", "thumb");
    }

    public static ArrayList<Banner> banners(JSONObject json) {
        return list(json, "banners", v -> new Banner(v[0], v[1]), "id", "name");
    }
}
