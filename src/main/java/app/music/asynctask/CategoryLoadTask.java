package app.music.asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.music.interfaces.CategoryLoadListener;
import app.music.model.Category;
import app.task.HomeLoader;
import okhttp3.Request;

/** Loads a page of categories (cat_list). */
public class CategoryLoadTask extends AsyncTask<String, Void, JSONObject> {

    private final CategoryLoadListener callback;
    private final Request request;

    public CategoryLoadTask(CategoryLoadListener callback, Request request) {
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
        callback.onLoaded(HomeLoader.status(json), json.optString("code"), json.optString("msg"),
                HomeLoader.list(json, "categories", v -> new Category(v[0], v[1], v[2]), "id", "name", "image"));
    }
}
