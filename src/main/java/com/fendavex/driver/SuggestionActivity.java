/*
 * Sends the text typed in et_suggestion to the server as a "suggestion" request, with the current
 * user's id in the user_id slot, and clears the field in the callback passed to send.
 */
package com.fendavex.driver;

import android.widget.EditText;

import com.fendavex.utils.AppState;

/**
 * Sends the typed suggestion to the server.
 */
public class SuggestionActivity extends SettingActivity {

    @Override
    protected int layout() {
        return R.layout.activity_suggestion;
    }

    @Override
    protected void init() {
        setTitle(R.string.menu_suggestion);
        final EditText text = findViewById(R.id.et_suggestion);
        findViewById(R.id.button_suggestion_send).setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            // Text of only spaces counts as empty, so a hint toast is shown and nothing is sent.
            if (message.isEmpty()) toast(getString(R.string.suggestion_hint));
            else send(helper.buildRequest("suggestion", 0, "", "", "", "", "", message, "", "", "", "", "", "", "",
                    AppState.user.getId(), "", null), () -> text.setText(""));
        });
    }
}
