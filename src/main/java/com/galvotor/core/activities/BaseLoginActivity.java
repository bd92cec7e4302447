/*
 * Base login screen. It is exempt from the auth gate and counts as home, so no up arrow is shown.
 * setupLoginForm inflates the layout and prepares the help link, the banner for branded apps and
 * the input fields. login reads the fields, rejects blanks and runs a LoginTask behind a progress
 * dialog. The onAuthentication, onAuthenticationFailed and onAuthenticationCancelled callbacks
 * each clear the task reference and dismiss that dialog. For a public conference, the download
 * completion starts an AnonymousLoginTask, whose no-argument onAuthentication calls finishLogin,
 * which is empty here.
 */
package com.galvotor.core.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.core.R;
import com.galvotor.core.asynctasks.AnonymousLoginTask;
import com.galvotor.core.asynctasks.BannerLoaderTask;
import com.galvotor.core.asynctasks.ConferenceDownloadTask;
import com.galvotor.core.asynctasks.LoginTask;

public class BaseLoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    protected EditText mEmailEditText;
    protected EditText mPasswordEditText;

    private static final String TAG_LOGIN_PROGRESS_DIALOG = "login_progress_dialog";

    /**
     * Copied from the fields in login and handed to LoginTask.
     */
    private String mEmail;
    private String mPassword;

    private LoginTask mLoginTask;

    private BannerLoaderTask mBannerTask;

    private AnonymousLoginTask mAnonymousLoginTask;

    private ConferenceDownloadTask mConferenceDownloadTask;

    public BaseLoginActivity() {};

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean isAuthCheckRequired() {
        return false;
    }

    public void launchLoginHelpActivity(View view) {
        TextView needHelpText = (TextView) findViewById(R.id.need_help_label);
        // Highlights the help label before opening the help screen.
        needHelpText.setBackgroundResource(R.color.link_bg);

        Intent intent = new Intent(this, LoginHelpActivity.class);
        startActivity(intent);
    }

    public void setupLoginForm() {
        setContentView(R.layout.login);

        setupLoginHelpLink();

        if (isBrandedApp()) {
            setupBanner();
        }

        // Must run after setContentView, since it looks up views in the login layout.
        initEditTextFields();
    }

    public void initEditTextFields() {
        mEmailEditText = (EditText) findViewById(R.id.login_email);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);

        mEmailEditText.requestFocus();

        View view = findViewById(R.id.skip_button);

        // The skip button shows only for branded apps with a public conference; skipLogin goes
        // straight to finishLogin.
        if (isBrandedApp() && getConfig().isConferencePublic()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // When accounts can't be added, the stored email is filled in and locked; an empty stored
        // email leaves the field editable.
        if (!getConfig().canAddAccount()) {
            String email = getConfig().getEmail();

            if (!TextUtils.isEmpty(email)) {
                mEmailEditText.setText(email);
                mEmailEditText.setEnabled(false);
                mEmailEditText.setFocusable(false);
            }
        }
    }

    public void setupLoginHelpLink() {
        TextView needHelpText = (TextView) findViewById(R.id.need_help_label);
        needHelpText.setText(Html.fromHtml("<u>" + getString(R.string.need_help_logging_in) + "</u>"));
    }

    @Override
    public void setupBanner() {
        // Replaces BaseActivity's ImageLoader banner with a BannerLoaderTask aimed at R.id.banner.
        mBannerTask = new BannerLoaderTask(this, R.id.banner);
        mBannerTask.execute();
    }

    public void login(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);

        mEmail = mEmailEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();

        // TextUtils.isEmpty checks only for null or zero length, so input made only of spaces
        // still starts a login.
        if (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mPassword)) {
            executeLoginTask();
        } else {
            Toast.makeText(this, getString(R.string.blank_login_info), Toast.LENGTH_LONG).show();
        }
    }

    public void skipLogin(View view) {
        finishLogin();
    }

    public void executeLoginTask() {
        showProgressDialog(TAG_LOGIN_PROGRESS_DIALOG, getString(R.string.authenticating));

        mLoginTask = new LoginTask(this, mEmail, mPassword);
        mLoginTask.execute();
    }

    public void executeConferenceDownloadTask() {
        mConferenceDownloadTask = new ConferenceDownloadTask(this);
        mConferenceDownloadTask.execute();
    }

    public void onConferenceDownloadTaskCompletion(ConferenceBean conferenceBean) {
        mConferenceDownloadTask = null;

        // A missing or non-public conference just reveals the form; a public one starts an
        // anonymous login.
        if (conferenceBean == null || !conferenceBean.isPublic()) {
            hideLoadingView();
        } else {
            if (conferenceBean != null && conferenceBean.isPublic()) {
                mAnonymousLoginTask = new AnonymousLoginTask(this, conferenceBean);
                mAnonymousLoginTask.execute();
            }
        }
    }

    public void showLoadingView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        findViewById(R.id.login_form).setVisibility(View.GONE);
    }

    /**
     * The loading and form views are toggled as a pair, so exactly one of them is visible.
     */
    public void hideLoadingView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
    }

    public void executeLoginTask(Uri token) {
        // Uses the same dialog tag as the email login, so the same callbacks dismiss it.
        showProgressDialog(TAG_LOGIN_PROGRESS_DIALOG, getString(R.string.authenticating));

        mLoginTask = new LoginTask(this, token);
        mLoginTask.execute();
    }

    /**
     * Clears the task reference and dismisses the dialog, but does not call finishLogin;
     * AuthenticatorActivity extends this to report the account and finish.
     */
    public void onAuthentication(UserBean userBean) {
        mLoginTask = null;

        hideProgressDialog(TAG_LOGIN_PROGRESS_DIALOG);
    }

    /**
     * Used for the anonymous login; unlike the user overload, it goes on to finishLogin.
     */
    public void onAuthentication() {
        mAnonymousLoginTask = null;

        hideProgressDialog(TAG_LOGIN_PROGRESS_DIALOG);

        finishLogin();
    }

    public void finishLogin() {

    }

    public void onAuthenticationFailed(String errorMessage) {
        mLoginTask = null;

        hideProgressDialog(TAG_LOGIN_PROGRESS_DIALOG);

        // A null or empty error falls back to the generic try-again text.
        String message = TextUtils.isEmpty(errorMessage) ? getString(R.string.error_try_again) : errorMessage;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void onAuthenticationCancelled() {
        mLoginTask = null;

        hideProgressDialog(TAG_LOGIN_PROGRESS_DIALOG);
    }

    @Override
    public boolean isHome() {
        return true;
    }

}
