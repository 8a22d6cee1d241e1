/*
 * Login screen on the shared SettingActivity frame: it checks both fields locally, then posts a
 * login request through send.
 */
package com.fendavex.driver;

import android.content.Intent;
import android.widget.EditText;

import com.fendavex.utils.AppState;
import com.fendavex.utils.SessionManager;

/**
 * Logs in with email and password; a link opens ForgotPasswordActivity.
 */
public class LoginActivity extends SettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        setTitle(R.string.login);
        final EditText email = findViewById(R.id.et_login_email), password = findViewById(R.id.et_login_password);
        findViewById(R.id.tv_login_forgot).setOnClickListener(v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
        findViewById(R.id.button_login).setOnClickListener(v -> {
            // The email is trimmed but the password is kept exactly as typed, since spaces can
            // belong to it.
            String mail = email.getText().toString().trim(), pass = password.getText().toString();
            // Blank input never reaches the network; only a toast is shown.
            if (mail.isEmpty() || pass.isEmpty()) {
                toast(getString(R.string.enter_login));
                return;
            }
            // The request is positional: only the password and email slots are filled, the rest
            // are empty strings and 0.
            send(helper.buildRequest("login", 0, "", "", "", "", pass, "", "", "", "", mail, "", "", "", "", "", null), () -> {
                // Stores whatever AppState.user holds once the reply succeeds; the callback runs
                // only for status "1" with no code.
                new SessionManager(this).saveSession(AppState.user);
                toast(getString(R.string.logged_in));
                finish();
            });
        });
    }
}
