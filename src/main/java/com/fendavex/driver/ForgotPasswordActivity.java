/*
 * Lets a user ask the server to reset a password for an email address. onCreate styles the screen
 * and wires the send button. A click checks the network and a non-empty email, then
 * sendResetRequest runs an ApiRequestTask. That task's callback shows and dismisses the shared
 * progress dialog and reports the outcome in a toast. The toolbar's up arrow acts as back.
 */
package com.fendavex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.music.asynctask.ApiRequestTask;
import app.music.interfaces.ResponseCallback;

import com.fendavex.utils.ActivityHelper;
import com.fendavex.utils.ApiHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    Toolbar toolbar;
    ApiHelper utils;
    Button sendButton;
    EditText emailField;
    /**
     * Built once in onCreate and reused by each request's callback: shown in onStart, dismissed in
     * onResponse.
     */
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through CalligraphyContextWrapper before anything else runs, so every resource read in
        // onCreate comes from the returned context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);
        utils = new ApiHelper(this);
        utils.setStatusColor(getWindow());
        utils.setNavigationColor(getWindow());
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar() refers to it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        ImageView iconView = findViewById(R.id.iv);
        iconView.setColorFilter(Color.RED);
        TextView captionView = findViewById(R.id.tv);
        sendButton = findViewById(R.id.button_forgot_send);
        emailField = findViewById(R.id.et_forgot_email);
        captionView.setTypeface(captionView.getTypeface(), Typeface.BOLD);
        // The new instance is not kept; only what its constructor does with this activity has any
        // effect.
        new ActivityHelper(this);
        sendButton.setBackground(utils.createBackground(getResources().getColor(R.color.primary)));
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the email, so offline the user sees the
                // connection error even with an empty field.
                if(utils.isNetworkAvailable()){
                    // Trimming means an email of only spaces counts as empty and no request is
                    // sent.
                    if(emailField.getText().toString().trim().isEmpty()){
                        Toast.makeText(ForgotPasswordActivity.this,getString(R.string.enter_email),Toast.LENGTH_SHORT).show();
                    }else{
                        sendResetRequest();
                    }
                }else{
                    Toast.makeText(ForgotPasswordActivity.this,getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Each call starts a new task, so repeated clicks can send several requests at once.
     */
    private void sendResetRequest() {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }
            @Override
            public void onResponse(String responseCode, String responseBody, String responseMsg) {
                progressDialog.dismiss();
                // Only a response code of exactly "1" shows the server's own message; any other
                // code shows the generic server error.
                Toast.makeText(ForgotPasswordActivity.this,responseCode.equals("1")?
                        responseMsg :getString(R.string.err_server),Toast.LENGTH_SHORT).show();
            }
        },utils.buildRequest("forgot_pass",0,"",
                "","","","","","","",
                "",emailField.getText().toString(),"","","","","",null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled here, as a back press; other items go to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
