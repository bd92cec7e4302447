package com.galvotor.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvotor.core.R;
import com.galvotor.core.asynctasks.UrlHandlerTask;

/**
 * Activity for handling in-app urls
 */
public class UrlHandlerActivity extends BaseActivity {

    public static final String INPUT_URI = "input_uri";

    private static final String TAG = "UrlHandlerActivity";
    private static final String TAG_PROCESSING_PROGRESS_DIALOG = "processing_progress_dialog";

    private UrlHandlerTask mUrlHandlerTask;

    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);

        setContentView(R.layout.loading_view);
    }

    /**
     * Reports this activity as a home screen to the base class.
     */
    @Override
    public boolean isHome() {
        return true;
    }

    /**
     * Runs on every resume, not only on create, so the URI extra is read and handled each time the
     * activity comes to the front, unless its task is still running.
     */
    @Override
    public void zOnResume() {
        super.zOnResume();
        final String uriString = getIntent().getStringExtra(UrlHandlerActivity.INPUT_URI);

        if (TextUtils.isEmpty(uriString)) { // no url to handle, so go to the dashboard
            final Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else if (mUrlHandlerTask == null) {
            showProgressDialog(TAG_PROCESSING_PROGRESS_DIALOG, getString(R.string.processing));
            mUrlHandlerTask = new UrlHandlerTask(this, Uri.parse(uriString));
            mUrlHandlerTask.execute();
        }
    }

    /**
     * Called when the task is done. It hides the dialog and finishes whatever the task did.
     */
    public void onUrlProcessingComplete() {
        hideProgressDialog(TAG_PROCESSING_PROGRESS_DIALOG);
        mUrlHandlerTask = null;

        finish();
    }

}
