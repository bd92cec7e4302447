/*
 * Hosts the chatter entry screen, whose layout holds a ChatterEntryFragment, and initialises the
 * JREngage library on creation. The post and checkbox click handlers forward to that fragment.
 * executeChatterTask takes the post text and three network flags, shows a progress dialog and
 * starts a ChatterTask for the configured conference. The task ends in onPostSuccess, onPostCancel
 * or onPostFail, each clearing the task field and hiding the dialog.
 */
package com.galvotor.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.janrain.android.engage.JREngage;
import com.galvotor.core.R;
import com.galvotor.core.asynctasks.ChatterTask;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.fragments.ChatterEntryFragment;

public class ChatterEntryActivity extends BaseActivity {

    private static final String TAG_POST_PROGRESS_DIALOG = "post_progress_dialog";

    private static String ENGAGE_APP_ID = "YOUR_ENGAGE_APP_ID"; //janrain Appkey
    private static String ENGAGE_TOKEN_URL = "";

    private ChatterTask mChatterTask = null;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);
        setContentView(R.layout.chatter);
        // Initialised on every creation with the two static fields and no delegate.
        JREngage.initInstance(this, ENGAGE_APP_ID, ENGAGE_TOKEN_URL, null);

    }

    public void post(View v) {
        // post does nothing if no fragment is found under this id.
        ChatterEntryFragment chatterEntryFragment = (ChatterEntryFragment) getFragment(R.id.chatter_fragment);
        if (chatterEntryFragment != null) {
            chatterEntryFragment.post();
        }
    }

    public void onCheck(View v) {
        ChatterEntryFragment chatterEntryFragment = (ChatterEntryFragment) getFragment(R.id.chatter_fragment);
        // Dispatches on the clicked view's id, and a view with any other id is ignored.
        if (v.getId() == R.id.facebook_check) {
            chatterEntryFragment.checkFacebook();
        } else if (v.getId() == R.id.twitter_check) {
            chatterEntryFragment.checkTwitter();
        } else if (v.getId() == R.id.linkedIn_check) {
            chatterEntryFragment.checkLinkedIn();
        }
    }

    public void executeChatterTask(String description, boolean isFacebook, boolean isTwitter, boolean isLinkedIn) {
        showProgressDialog(TAG_POST_PROGRESS_DIALOG, getString(R.string.posting_chatter));

        Context context = getApplicationContext();
        // The conference id comes from a new configuration built on the application context, not
        // from getConfig.
        AndroidConfiguration config = new AndroidConfiguration(context);
        long conferenceId = config.getConferenceId();

        mChatterTask = new ChatterTask(this, conferenceId, description, isFacebook, isTwitter, isLinkedIn);
        mChatterTask.execute();
    }

    public void onPostSuccess() {
        mChatterTask = null;

        hideProgressDialog(TAG_POST_PROGRESS_DIALOG);

        // Opens the check-in list and finishes this activity, so pressing back does not return to
        // the entry form.
        Intent i = new Intent(this, CheckInListActivity.class);
        startActivity(i);
        finish();

    }

    public void onPostCancel() {
        mChatterTask = null;

        hideProgressDialog(TAG_POST_PROGRESS_DIALOG);
    }

    public void onPostFail(String msg) {
        mChatterTask = null;

        hideProgressDialog(TAG_POST_PROGRESS_DIALOG);

        Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.error_try_again) : msg, Toast.LENGTH_LONG).show();
    }
}
