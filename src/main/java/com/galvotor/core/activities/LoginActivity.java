/*
 * Routes the user after launch or sign-in. zOnResume chooses, in a fixed order, between closing,
 * showing the form, finishing login, a deep-link auto-login, and the default form. finishLogin
 * then sends the user to the first unmet step: activation, the conference list, profile setup, tag
 * selection, or the splash screen. The profile and tag steps are chained through "redirect_to"
 * extras.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.api.bean.UserBean;

public class LoginActivity extends BaseLoginActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Boolean extras read in zOnResume: the first makes the activity finish, and the second forces
     * the form for an authorized anonymous user.
     */
    public static final String CLOSE_APP_FLAG = "close_app";
    public static final String SHOW_LOGIN_FORM = "show_login_form";

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets zOnResume, which follows onNewIntent, read the extras of the
        // latest launch instead of the first.
        setIntent(intent);
    }

    @Override
    public void zOnResume() {
        super.zOnResume();
        Intent intent = getIntent();
        // The order matters. A close request wins over everything, and the forced form must be
        // checked before the general authorized case, which would otherwise finish login.
        if (intent.getBooleanExtra(CLOSE_APP_FLAG, false)) {
            finish();
        } else if (intent.getBooleanExtra(SHOW_LOGIN_FORM, false)
                && getConfig().isAuthorized()
                && getConfig().isAnonymousUser()) {
            loadLoginForm();
            hideLoadingView();
        } else if (getConfig().isAuthorized()) {
            finishLogin();
        } else if (isAutoLoginRequest()) {
            handleAutoLogin();
        } else {
            loadLoginForm();
            // A branded app keeps the loading view up while the conference download runs, and
            // otherwise the form shows at once.
            if(isBrandedApp()){
                showLoadingView();
                executeConferenceDownloadTask();
            } else {
                hideLoadingView();
            }
        }
    }

    public void loadLoginForm() {
        setupLoginForm();
    }

    public Uri getUriFromIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = null;

        if (!TextUtils.isEmpty(action)
                && action.equals(Intent.ACTION_VIEW)) {
            // Escaped ampersands are restored so that query parameters split correctly. For
            // example, "x?a=1&amp;sig=z" becomes "x?a=1&sig=z", so getQueryParameter("sig")
            // returns "z".
            uri = Uri.parse(intent.getData().toString().replaceAll("&amp;", "&"));
        }

        return uri;
    }

    public void handleAutoLogin() {
        Uri uri = getUriFromIntent();

        setupLoginForm();
        executeLoginTask(uri);
    }

    public boolean isAutoLoginRequest() {
        Uri uri = getUriFromIntent();
        // An auto-login needs a VIEW intent whose URI carries a non-empty "sig" parameter.
        return (uri != null && !TextUtils.isEmpty(uri
                .getQueryParameter("sig")));
    }

    @Override
    public void onAuthentication(UserBean userBean) {
        super.onAuthentication(userBean);
        finishLogin();
    }

    @Override
    public void finishLogin() {
        // The checks run in a fixed order. Profile setup redirects to InterestTagListActivity,
        // which in turn redirects to SplashScreenActivity, so a new branded user passes profile,
        // then tags, then splash, and anonymous users skip both steps.
        if (getConfig().isUserUnactivated()) {
            Intent intent = new Intent(this, UserEditActivity.class);
            startActivity(intent);
        } else if (!isBrandedApp()) {
            Intent intent = new Intent(this, ConferenceListActivity.class);
            startActivity(intent);
        } else if (!getConfig().isProfileSetupComplete() && !getConfig().isAnonymousUser()) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            long userId = getConfig().getUserId();
            intent.putExtra(UserProfileActivity.USER_ID, userId);
            intent.putExtra("redirect_to", InterestTagListActivity.class.getName());
            startActivity(intent);
        } else if (!getConfig().isTagSelectionComplete() && !getConfig().isAnonymousUser()){
            Intent intent = new Intent(this, InterestTagListActivity.class);
            intent.putExtra("redirect_to", SplashScreenActivity.class.getName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
        }
    }
}
