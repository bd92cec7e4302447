/*
 * Signup or account activation screen. mIsActivationScreen is read from the configuration once at
 * creation and picks both the title and where cancel or back lead. The submit button goes to the
 * UserEditorFragment, and executeUserEditTask runs a UserEditTask behind a progress dialog. The
 * onEdit callbacks clear the task and hide that dialog. On success the user goes to the conference
 * list, or in a branded app to the interest tags with the splash screen as the next step.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.asynctasks.UserEditTask;
import com.galvotor.core.fragments.UserEditorFragment;

import java.util.HashMap;

public class UserEditActivity extends BaseActivity {

    private static final String TAG_SUBMIT_PROGRESS_DIALOG = "submit_progress_dialog";

    private UserEditTask mTask;
    /**
     * Fixed for the life of this activity instance; later changes to the configuration's
     * activation state are not seen.
     */
    private boolean mIsActivationScreen;

    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);
        mIsActivationScreen = getConfig().isUserUnactivated();

        setContentView(R.layout.user_editor);
        setTitle(mIsActivationScreen ? getString(R.string.activate_account) : getString(R.string.signup));
        setupBanner();
    }

    public void executeUserEditTask(final HashMap<String, String> pUserParams) {
        showProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG, getString(R.string.activating));
        mTask = new UserEditTask(this, pUserParams);
        mTask.execute();
    }

    //callback triggered when the button is pushed
    public void submit(final View pView) {
        final UserEditorFragment fragment = (UserEditorFragment) getFragment(R.id.signup_fragment);

        if(fragment != null)
            fragment.submit();
    }

    public void cancel(final View pView) {
        // On the activation screen, cancel returns to LoginActivity with the close_app extra.
        // Either way this activity finishes.
        if(mIsActivationScreen) {
            final Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("close_app",true);
            startActivity(i);
        }

        finish();
    }

    public void onEditCancelled() {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);
    }

    /**
     * This activity is not finished here, so it stays in the back stack beneath the screen started
     * next.
     */
    public void onEditSuccessful() {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);
        if(!isBrandedApp()) {
            Intent intent = new Intent(this, ConferenceListActivity.class);

            startActivity(intent);
        } else{

            // Branded path: the profile setup is marked complete before the interest tags open.
            // InterestTagListActivity receives the splash screen's fully qualified class name
            // under redirect_to.
            getConfig().setProfileSetupCompletion(true);

            Intent intent = new Intent(this, InterestTagListActivity.class);

            intent.putExtra("redirect_to", SplashScreenActivity.class.getName());

            startActivity(intent);
        }
    }

    public void onEditFailed(final String pErrorMessage) {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);

        // A null or empty message falls back to the generic error string.
        Toast.makeText(this, TextUtils.isEmpty(pErrorMessage) ? getString(R.string.error_try_again) : pErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Same rule as cancel, except that a non-activation screen takes the default back behaviour
     * instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        if(mIsActivationScreen) {
            Intent i = new Intent(this, LoginActivity.class);// New activity
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("close_app",true);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
