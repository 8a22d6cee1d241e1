/*
 * Builds an app_details request with every other argument empty and runs it as an ApiTask. When
 * the status is 1, it copies the update flag, version code, update URL and ad settings from the
 * reply into AppState. Other statuses leave AppState untouched. The callback is always called
 * last, after any AppState change.
 */
package app.music.asynctask;

import android.content.Context;

import com.fendavex.utils.ApiHelper;
import com.fendavex.utils.AppState;

import org.json.JSONObject;

import app.music.interfaces.VersionCallback;
import app.task.ApiTask;

/** Asks the server for the app details (app_details) and keeps the update and ad settings in AppState. */
public class VersionCheckTask extends ApiTask {

    private final VersionCallback callback;

    public VersionCheckTask(Context context, VersionCallback callback) {
        super(new ApiHelper(context).buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", null));
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        String status = ApiTask.status(json);
        if (status.equals("1")) {
            // Flags are true only for the exact string 1; a missing key gives optString's empty
            // default and so false.
            AppState.updateRequired = json.optString("update").equals("1");
            AppState.savedVersionCode = json.optString("version_code");
            AppState.updateUrl = json.optString("update_url");
            AppState.adsEnabled = json.optString("ads_enabled").equals("1");
            AppState.adNetwork = json.optString("ad_network");
            AppState.bannerAdUnitId = json.optString("banner_id");
            AppState.interstitialAdUnitId = json.optString("interstitial_id");
            AppState.nativeAdUnitId = json.optString("native_id");
        }
        callback.onResponse(status, json.optString("code"), json.optString("msg"));
    }
}
