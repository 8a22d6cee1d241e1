/*
 * Drives the account screens through MainActivity's drawer, keeping one ActivityController per
 * test so that a later pick, pause or resume acts on the same main screen and its drawer menu.
 * pick builds that controller on first use, asserts the drawer item is visible and selects it;
 * AppTest's open then follows the screen the selection started. press clears the recorded toasts,
 * clicks and waits until the latest toast has the expected text. That toast, together with
 * AppState.isLoggedIn and the drawer titles, is how each step checks its outcome.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.EditText;

import com.fendavex.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 to 25: login, logout and forgot password; profile, suggestion and settings from the drawer. */
public class AccountTest extends AppTest {

    private ActivityController<MainActivity> controller;

    /** Starts the app and picks the drawer item. */
    private MainActivity pick(int item) {
        // Built only once, so the second pick in the login test reuses the MainActivity whose
        // drawer the login changed.
        if (controller == null) controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Fails before selecting when the item is hidden, such as the profile entry while logged
        // out.
        assertTrue(menu(controller.get()).findItem(item).isVisible());
        return nav(controller.get(), item);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Presses the button and waits for the toast. */
    private static void press(Activity activity, int button, String toast) throws Exception {
        // Without the reset, an earlier toast with the same text would end the wait at once.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // waitFor gives up with an AssertionError after about ten seconds.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginLogoutAndForgotPassword() throws Exception {
        LoginActivity login = open(pick(R.id.nav_login), LoginActivity.class);
        // The two-argument press is AppTest's: it clicks and idles without waiting for a toast.
        press(login, R.id.tv_login_forgot);
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        // The email field is still empty here, so sending only asks for an email.
        press(forgot, R.id.button_forgot_send, forgot.getString(R.string.enter_email));
        type(forgot, R.id.et_forgot_email, "ana@example.com");
        press(forgot, R.id.button_forgot_send, "A password reset link was mailed to ana@example.com");
        // Removes the active network and keeps the old one, restored two lines down so the login
        // steps can reach the server.
        NetworkInfo network = network(null);
        press(forgot, R.id.button_forgot_send, forgot.getString(R.string.err_internet_not_conn));
        network(network);

        type(login, R.id.et_login_email, "ana@example.com");
        type(login, R.id.et_login_password, "wrong");
        press(login, R.id.button_login, "Wrong email or password");
        assertFalse(AppState.isLoggedIn);
        type(login, R.id.et_login_password, "ana123");
        press(login, R.id.button_login, login.getString(R.string.logged_in));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
        // The drawer is read only after the main screen has gone through pause and resume.
        controller.pause().resume();
        Menu menu = menu(controller.get());
        assertEquals(login.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());

        // Picking the login entry while logged in logs out, and the login screen still starts.
        open(pick(R.id.nav_login), LoginActivity.class);
        assertEquals(login.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(login.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void profileShowsTheLoggedInUser() throws Exception {
        login("1", "Ana", "ana@example.com");
        // Runs the reset again, which clears AppState but not the saved session, so the profile
        // entry is visible only if the app restores the login.
        resetState(); // the app starts again with the saved login
        ProfileActivity profile = open(pick(R.id.nav_profile), ProfileActivity.class);
        // The saved name is just "Ana", so the test waits until the screen shows the full name.
        waitFor(() -> text(profile, R.id.tv_profile_name).equals("Ana Listener"));
        assertEquals("ana@example.com", text(profile, R.id.tv_profile_email));
    }

    @Test
    public void suggestionIsSentAndABlankOneGetsAHint() throws Exception {
        SuggestionActivity suggestion = open(pick(R.id.nav_suggest), SuggestionActivity.class);
        press(suggestion, R.id.button_suggestion_send, suggestion.getString(R.string.suggestion_hint));
        type(suggestion, R.id.et_suggestion, "More jazz, please");
        press(suggestion, R.id.button_suggestion_send, "Thank you for your suggestion");
        // A sent suggestion clears the field.
        assertEquals("", text(suggestion, R.id.et_suggestion));
    }

    @Test
    public void settingsShowTheVersion() throws Exception {
        SettingActivity settings = open(pick(R.id.nav_settings), SettingActivity.class);
        assertEquals(settings.getString(R.string.menu_settings), settings.getTitle().toString());
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertNotNull(version);
        // The shown text is the version string formatted with the package's versionName.
        assertEquals(settings.getString(R.string.version, version), text(settings, R.id.tv_setting_version));
    }
}
