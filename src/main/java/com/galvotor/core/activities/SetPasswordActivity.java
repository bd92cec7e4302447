/*
 * Hosts the set-password form. The submit button is forwarded to the SetPasswordFragment in the
 * layout. executeSetPasswordTask shows a progress dialog and starts a SetPasswordTask. Each of the
 * three onSet callbacks clears that task reference and hides the dialog opened under the same tag.
 * On success this screen closes and opens the conference list, or the splash screen in a branded
 * app; on failure a toast shows the message.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.asynctasks.SetPasswordTask;
import com.galvotor.core.fragments.SetPasswordFragment;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity {

    /**
     * Shared by showProgressDialog and every hideProgressDialog call below, so the callbacks close
     * exactly the dialog that executeSetPasswordTask opened.
     */
    private static final String TAG_SUBMIT_PROGRESS_DIALOG = "submit_progress_dialog";

    private SetPasswordTask mTask;
    
    @Override
    public void zOnCreate(Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);
        setContentView(R.layout.set_password);
        setTitle(getString(R.string.setup_password));
        setupBanner();
    }

    public void executeSetPasswordTask(final HashMap<String, String> pUserParams) {
        showProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG, getString(R.string.activating));
        mTask = new SetPasswordTask(this, pUserParams);
        mTask.execute();
    }

    //callback triggered when the button is pushed
    public void submit(final View pView) {
        final SetPasswordFragment fragment = (SetPasswordFragment)getFragment(R.id.set_password_fragment);

        // Does nothing if the layout holds no fragment with that id.
        if(fragment != null)
            fragment.submit();
    }

    public void onSetCancelled() {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);
    }

    public void onSetSuccess() {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);

        if(!isBrandedApp()) {
            Intent intent = new Intent(this, ConferenceListActivity.class);
            startActivity(intent);
            finish();
        } else{
            Intent splash = new Intent(this, SplashScreenActivity.class);
            startActivity(splash);
            finish();
        }
    }

    public void onSetFailed(final String pErrorMessage) {
        mTask = null;
        hideProgressDialog(TAG_SUBMIT_PROGRESS_DIALOG);

        // Falls back to the generic error string when the message is null or empty.
        Toast.makeText(this, TextUtils.isEmpty(pErrorMessage) ? getString(R.string.error_try_again) : pErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Back never returns to the previous screen here. It reopens LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which drops the activities above an existing login instance, passes
     * the close_app extra and finishes this activity.
     */
    @Override
    public void onBackPressed() {

            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("close_app", true);
            startActivity(i);
            finish();

    }
}
