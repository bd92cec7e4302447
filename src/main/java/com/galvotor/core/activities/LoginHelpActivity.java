/*
 * Shows two HTML-formatted help texts and lets the user request a password reset by email, without
 * needing to be signed in. A request hides the keyboard and rejects a blank address. Otherwise it
 * shows a tagged progress dialog and runs RequestResetPasswordTask. Each of the three callbacks
 * clears the task and hides that dialog, and success also returns to the login form.
 */
package com.galvotor.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.asynctasks.RequestResetPasswordTask;

public class LoginHelpActivity extends BaseActivity {

    private static final String TAG_REQUEST_RESET_PASSWORD_PROGRESS_DIALOG = "request_reset_password_progress_dialog";

    /**
     * Set only while a reset request is running, and cleared by each result callback.
     */
    private RequestResetPasswordTask mTask;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.login_help);

        TextView loginHelpBody1 = (TextView) findViewById(R.id.login_help_body_1);
        TextView loginHelpBody2 = (TextView) findViewById(R.id.login_help_body_2);

        loginHelpBody1.setText(Html.fromHtml(getString(R.string.login_help_body_1)));
        loginHelpBody2.setText(Html.fromHtml(getString(R.string.login_help_body_2)));
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public boolean isAuthCheckRequired() {
        // The screen opts out of the authentication check, since it serves users who cannot sign
        // in.
        return false;
    }

    public void launchLoginActivity(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        // SHOW_LOGIN_FORM makes LoginActivity show its form even for an authorized anonymous user,
        // and CLEAR_TOP drops any activities above an existing LoginActivity.
        intent.putExtra(LoginActivity.SHOW_LOGIN_FORM, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void requestResetPassword(View view) {
        final EditText emailEditText = (EditText) findViewById(R.id.login_help_email);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so that it does not cover the toast or the progress dialog.
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

        final String email = emailEditText.getText().toString();

        // A blank address is rejected locally, and no request is sent.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.email_cant_be_blank), Toast.LENGTH_LONG).show();
        } else {
            // The same dialog tag is used by all three callbacks to hide it.
            showProgressDialog(TAG_REQUEST_RESET_PASSWORD_PROGRESS_DIALOG, "Please wait...");
            mTask = new RequestResetPasswordTask(this, email);
            mTask.execute();
        }
    }

    public void onRequestFailure(String message) {
        mTask = null;
        hideProgressDialog(TAG_REQUEST_RESET_PASSWORD_PROGRESS_DIALOG);
        // A null or empty message falls back to a generic retry text.
        Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.error_try_again) :
                message, Toast.LENGTH_LONG).show();
    }

    public void onRequestSuccess() {
        mTask = null;
        hideProgressDialog(TAG_REQUEST_RESET_PASSWORD_PROGRESS_DIALOG);
        Toast.makeText(this, getString(R.string.email_has_been_sent), Toast.LENGTH_LONG).show();
        // The view argument is not used by launchLoginActivity, so null is passed.
        launchLoginActivity(null);
    }

    public void onRequestCanceled() {
        mTask = null;
        hideProgressDialog(TAG_REQUEST_RESET_PASSWORD_PROGRESS_DIALOG);
    }

}
