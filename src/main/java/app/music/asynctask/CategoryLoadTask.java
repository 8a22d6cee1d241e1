/*
 * Runs an ApiTask request and hands the listener the status, code and message. It also passes a
 * category list built by ApiTask.list from the categories array, with each entry's id and name
 * given to the Category constructor.
 */
package app.music.asynctask;

import org.json.JSONObject;

import app.music.interfaces.CategoryLoadListener;
import app.music.model.Category;
import app.task.ApiTask;
import okhttp3.Request;

/** Loads a page of categories (cat_list). */
public class CategoryLoadTask extends ApiTask {

    private final CategoryLoadListener callback;

    public CategoryLoadTask(CategoryLoadListener callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        callback.onLoaded(ApiTask.status(json), json.optString("code"), json.optString("msg"),
                ApiTask.list(json, "categories", v -> new Category(v[0], v[1]), "id", "name"));
    }
}
