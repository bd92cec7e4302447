/*
 * Sends a password change to the server on a background thread. When a user bean comes back, it
 * stores that user locally and saves the new hashed and plain passwords in the configuration. The
 * outcome reaches SetPasswordActivity on the main thread: onSetSuccess when the result is not
 * null, otherwise onSetFailed with mError, and onSetCancelled if the task is cancelled.
 */
package com.galvotor.core.asynctasks;

import android.os.AsyncTask;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.activities.SetPasswordActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.User;
import com.galvotor.core.util.Log;

import java.util.HashMap;

public class SetPasswordTask extends AsyncTask<Void, Void, UserBean> {

    private static final String TAG = "UpdateProfileTask";

    private SetPasswordActivity mActivity;
    private Galvotor mClient;
    private HashMap<String, String> mParams = new HashMap<>();
    private AndroidConfiguration mConfig;
    private String mError, mPassword;

    public SetPasswordTask(SetPasswordActivity activity, HashMap<String, String> params) {
        mActivity = activity;
        mConfig = mActivity.getConfig();
        mParams = params;
        mClient = new Galvotor(mConfig);
        // Read from the same map that is sent to the server, so the caller must put the new
        // password under the key "user[password]". If that key is absent, null is what setPassword
        // later stores in the configuration.
        mPassword = params.get("user[password]");
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected UserBean doInBackground(Void... params) {
        UserBean result = null;
        mError = "";

        try {
            // keep the existing token so setting the password doesn't clobber it
            String token = mConfig.getToken();

            result = mClient.setPassword(mParams);
            User.create(mActivity.getApplicationContext(), result, null);
            mConfig.setUserHashedPassword(result.getHashedPassword());
            mConfig.setPassword(mPassword);

            // restore the token that existed before we set the password
            mConfig.setToken(token);

            Log.v(TAG, "Email = " + mConfig.getEmail());
        } catch (ApiException ae) {

            ApiResponse response = ae.getResponse();
            if (response != null) {
                // A client-error response carries the server's own error body, which is passed on
                // for display. Any other response, no response at all, or a non-API exception gets
                // the fixed unavailable message.
                if (response.isClientError()) {
                    mError = response.getErrorBody();
                } else {
                    mError = "Server unavailable. Please try later.";
                }
            } else {
                mError = "Server unavailable. Please try later.";
            }

        } catch (Exception e) {
            mError = "Server unavailable. Please try later.";
        }

        return result;
    }

    @Override
    protected void onPostExecute(final UserBean result) {
        if (result != null) {
            mActivity.onSetSuccess();
        } else {
            mActivity.onSetFailed(mError);
        }
    }

    @Override
    protected void onCancelled() {
        mActivity.onSetCancelled();
    }
}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
