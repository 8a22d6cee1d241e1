package app.music.asynctask;

import com.fendavex.utils.AppState;

import org.json.JSONObject;

import app.item.User;
import app.music.interfaces.ResponseCallback;
import app.task.ApiTask;
import okhttp3.Request;

/**
 * Sends a request answered by status, code and message (forgot_pass, login, profile, suggestion).
 * A successful reply holding a user makes it AppState.user.
 */
public class ApiRequestTask extends ApiTask {

    private final ResponseCallback callback;

    public ApiRequestTask(ResponseCallback callback, Request request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        String status = ApiTask.status(json);
        JSONObject user = json.optJSONObject("user");
        if (status.equals("1") && user != null) {
            AppState.user = new User(user.optString("id"), user.optString("name"), user.optString("email"));
        }
        callback.onResponse(status, json.optString("code"), json.optString("msg"));
    }
}
