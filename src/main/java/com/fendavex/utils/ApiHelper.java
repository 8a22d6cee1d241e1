/*
 * Groups helpers the screens share around one context: connectivity checks, the POST form the
 * server expects, alert and update dialogs, ads before a click or in a banner, and window colours.
 * buildRequest maps its fifteen positional strings onto the SLOTS names by index, so its parameter
 * order and SLOTS must match. handleItemClick needs the two-argument constructor, since only that
 * one sets listener, and when an ad loads it casts the context to Activity.
 */
package com.fendavex.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fendavex.driver.LoginActivity;
import com.fendavex.driver.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import app.interfaces.ItemClickListener;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Helpers the screens share: network state, the API request form, dialogs, ads and window colours.
 */
public class ApiHelper {

    /**
     * Form field names in the order of buildRequest's string parameters. Value i is posted under
     * SLOTS[i], so userId, the fourteenth, goes out as "user_id".
     */
    private static final String[] SLOTS = {"name", "id", "search", "type", "password", "message", "s7", "s8",
            "s9", "email", "s11", "s12", "s13", "user_id", "s15"};

    private final Context context;
    /**
     * Stays null with the one-argument constructor, and handleItemClick needs it set.
     */
    private ItemClickListener listener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Hands the click to the listener; where ads are on, an interstitial is tried first.
     */
    public void handleItemClick(final int position, final String type) {
        // Without ads, the click goes straight through.
        if (!AppState.adsEnabled) {
            listener.onItemClick(position, type);
            return;
        }
        // Both callbacks end in the listener, so the click still happens when no ad loads, but
        // only after the load has finished.
        InterstitialAd.load(context, AppState.interstitialAdUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // show needs an Activity, so this path requires the helper to be built on
                        // one.
                        ad.show((Activity) context);
                        listener.onItemClick(position, type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        listener.onItemClick(position, type);
                    }
                });
    }

    /**
     * The form every task posts to the server: the method, the page and each non-empty slot.
     */
    public Request buildRequest(String method, int page, String name, String id, String search, String type,
                                String password, String message, String s7, String s8, String s9, String email,
                                String s11, String s12, String s13, String userId, String s15, File file) {
        String[] values = {name, id, search, type, password, message, s7, s8, s9, email, s11, s12, s13, userId, s15};
        FormBody.Builder form = new FormBody.Builder().add("method", method).add("page", String.valueOf(page));
        for (int i = 0; i < SLOTS.length; i++) {
            // Null and empty values are left out, so a blank slot is missing from the form rather
            // than sent empty. Example: a "suggestion" call with message "hi" and userId "7" posts
            // method=suggestion, page=0, message=hi, user_id=7.
            if (values[i] != null && !values[i].isEmpty()) form.add(SLOTS[i], values[i]);
        }
        // Every request posts to the one server_url resource; only the fields tell the server what
        // to do.
        return new Request.Builder().url(context.getString(R.string.server_url)).post(form.build()).build();
    }

    public void showError(String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void showServerMessage(String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Offers the update at url; a forced update can't be put off.
     */
    public void promptUpdate(final String url, boolean force) {
        // A forced prompt can't be cancelled with back or an outside tap and has no cancel button,
        // so the update link is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.update)
                .setMessage(R.string.update_available).setCancelable(!force)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        if (!force) builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Logged out: opens the login screen. Logged in: logs out, then offers the login screen again.
     */
    public void openLogin() {
        // Logging out clears the saved session and resets AppState through SessionManager before
        // the login screen opens.
        if (AppState.isLoggedIn) {
            new SessionManager(context).logout();
            Toast.makeText(context, R.string.logged_out, Toast.LENGTH_SHORT).show();
        }
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public boolean isTablet() {
        // Large and xlarge screens count as tablets; the mask picks the size bits out of
        // screenLayout.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public Uri getAlbumArt(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public void showBannerAd(LinearLayout layout) {
        // Ads off or a missing layout adds nothing; each call adds a new AdView to the layout.
        if (AppState.adsEnabled && layout != null) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(AppState.bannerAdUnitId);
            adView.setAdSize(AdSize.BANNER);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public Drawable createBackground(int colour) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colour);
        // This is 24 dp in pixels: a density of 2.0 gives a 48 px radius.
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 24);
        return drawable;
    }

    public void setStatusColor(Window window) {
        // The status bar and the navigation bar (next method) take the same primary_dark colour.
        window.setStatusBarColor(context.getResources().getColor(R.color.primary_dark));
    }

    public void setNavigationColor(Window window) {
        window.setNavigationBarColor(context.getResources().getColor(R.color.primary_dark));
    }
}
