/*
 * Settings screen and base of the plain screens: onCreate sets the subclass's layout, toolbar and
 * colours, then calls init. send wraps one request in a progress dialog and toasts the outcome.
 */
package com.fendavex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.music.asynctask.ApiRequestTask;
import app.music.interfaces.ResponseCallback;

import com.fendavex.utils.ApiHelper;

import okhttp3.Request;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Settings: the app's version. Also the base of the other plain screens: a layout holding a Toolbar
 * "toolbar" with the back arrow, set up before init() runs.
 */
public class SettingActivity extends AppCompatActivity {

    protected ApiHelper helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is how Calligraphy applies its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is called from onCreate, so a subclass's layout must contain a Toolbar with id
        // toolbar or the next lines fail.
        setContentView(layout());
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before init so subclass init code can call helper and send.
        helper = new ApiHelper(this);
        helper.setStatusColor(getWindow());
        helper.setNavigationColor(getWindow());
        // Runs last, after the toolbar and helper exist; subclasses put their screen setup here.
        init();
    }

    protected int layout() {
        return R.layout.activity_setting;
    }

    protected void init() {
        setTitle(R.string.menu_settings);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_setting_version)).setText(getString(R.string.version, version));
    }

    protected void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the request with a progress dialog and toasts the reply's message; done runs on success.
     */
    protected void send(Request request, final Runnable done) {
        // Offline, the request is never sent: one toast and done does not run.
        if (!helper.isNetworkAvailable()) {
            toast(getString(R.string.err_internet_not_conn));
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onResponse(String status, String code, String msg) {
                dialog.dismiss();
                if (!msg.isEmpty()) toast(msg);
                else if (!status.equals("1")) toast(getString(R.string.err_server));
                // done needs both status "1" and an empty code. Status "1" with code "x" shows
                // only the message; status "0" with no message toasts the server error.
                if (status.equals("1") && code.isEmpty()) done.run();
            }
        }, request).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
