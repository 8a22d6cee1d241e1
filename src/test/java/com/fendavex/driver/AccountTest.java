package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavex.utils.AppState;
import com.fendavex.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.item.User;

/** Jobs 22 to 25: login, logout and forgot password; profile, suggestion and settings from the drawer. */
public class AccountTest extends AppTest {

    private ActivityController<MainActivity> controller;

    /** Starts the app and picks the drawer item. */
    private MainActivity pick(int item) {
        if (controller == null) controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MenuItem menuItem = main.navigationView.getMenu().findItem(item);
        assertTrue(menuItem.isVisible());
        main.onNavigationItemSelected(menuItem);
        return main;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Presses the button and waits for the toast. */
    private static void press(Activity activity, int button, String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginLogoutAndForgotPassword() throws Exception {
        LoginActivity login = MusicLibraryTest.open(pick(R.id.nav_login), LoginActivity.class);
        login.findViewById(R.id.tv_login_forgot).performClick();
        ForgotPasswordActivity forgot = MusicLibraryTest.open(login, ForgotPasswordActivity.class);
        press(forgot, R.id.button_forgot_send, forgot.getString(R.string.enter_email));
        type(forgot, R.id.et_forgot_email, "ana@example.com");
        press(forgot, R.id.button_forgot_send, "A password reset link was mailed to ana@example.com");
        ConnectivityManager cm = (ConnectivityManager) forgot.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        press(forgot, R.id.button_forgot_send, forgot.getString(R.string.err_internet_not_conn));
        shadowOf(cm).setActiveNetworkInfo(network);

        type(login, R.id.et_login_email, "ana@example.com");
        type(login, R.id.et_login_password, "wrong");
        press(login, R.id.button_login, "Wrong email or password");
        assertFalse(AppState.isLoggedIn);
        type(login, R.id.et_login_password, "ana123");
        press(login, R.id.button_login, login.getString(R.string.logged_in));
        assertTrue(login.isFinishing());
        controller.pause().resume();
        Menu menu = controller.get().navigationView.getMenu();
        assertEquals(login.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());

        MusicLibraryTest.open(pick(R.id.nav_login), LoginActivity.class);
        assertEquals(login.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(login.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void profileShowsTheLoggedInUser() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).saveSession(new User("1", "Ana", "ana@example.com"));
        resetState(); // the app starts again with the saved login
        ProfileActivity profile = MusicLibraryTest.open(pick(R.id.nav_profile), ProfileActivity.class);
        TextView name = profile.findViewById(R.id.tv_profile_name);
        waitFor(() -> name.getText().toString().equals("Ana Listener"));
        assertEquals("ana@example.com", ((TextView) profile.findViewById(R.id.tv_profile_email)).getText().toString());
    }

    @Test
    public void suggestionIsSentAndABlankOneGetsAHint() throws Exception {
        SuggestionActivity suggestion = MusicLibraryTest.open(pick(R.id.nav_suggest), SuggestionActivity.class);
        press(suggestion, R.id.button_suggestion_send, suggestion.getString(R.string.suggestion_hint));
        type(suggestion, R.id.et_suggestion, "More jazz, please");
        press(suggestion, R.id.button_suggestion_send, "Thank you for your suggestion");
        assertEquals("", ((TextView) suggestion.findViewById(R.id.et_suggestion)).getText().toString());
    }

    @Test
    public void settingsShowTheVersion() throws Exception {
        SettingActivity settings = MusicLibraryTest.open(pick(R.id.nav_settings), SettingActivity.class);
        assertEquals(settings.getString(R.string.menu_settings), settings.getTitle().toString());
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(settings.getString(R.string.version, version),
                ((TextView) settings.findViewById(R.id.tv_setting_version)).getText().toString());
    }
}
