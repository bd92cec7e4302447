/*
 * Creates a new account or updates the existing user on the server, depending on whether the
 * configuration had a user when the task was built. A new user's bean is registered with
 * addAccount. Before that, a branded app sets on it the conference derived from the app id. An
 * existing user is instead saved locally with User.create. The Boolean result is true only when
 * every step finished, and onPostExecute routes it to onEditSuccessful or to onEditFailed with
 * mError.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.activities.UserEditActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Conference;
import com.galvotor.core.models.User;

import java.util.HashMap;

public class UserEditTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "UserEditTask";

    private UserEditActivity mActivity;
    private Context mContext;
    private AndroidConfiguration mConfig;
    private User mUser;
    private HashMap<String, String> mParams;
    private String mError;

    public UserEditTask(UserEditActivity activity, HashMap<String, String> params) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mConfig = activity.getConfig();
        mParams = params;
        // Captured at construction, so the create-or-update choice ignores any user added to the
        // configuration afterwards.
        mUser = activity.getConfig().getUser();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        mError = "";

        try {
            Galvotor client = new Galvotor(mConfig, false);
            UserBean bean;

            if (mUser == null) {
                bean = client.createUser(mParams);
                if (mActivity.isBrandedApp()) {
                    bean.setConference(Conference.getConferenceFromAppId(null, mContext));
                }
                mConfig.addAccount(bean);
            } else {
                // update the existing user and the record we have locally
                mParams.put("user_id", Long.toString(mUser.getId()));
                bean = client.updateUser(mParams);
                User.create(mContext, bean, null);
            }
            result = true;
        } catch (ApiException ae) {
            Log.e(TAG, ae.toString(), ae);
            ApiResponse response = ae.getResponse();
            if (response != null) {
                // A client error passes the server's error body on; other failures, logged above,
                // get the fixed unavailable message.
                if (response.isClientError()) {
                    mError = response.getErrorBody();
                } else {
                    mError = "Server unavailable. Please try later.";
                }
            } else {
                mError = "Server unavailable. Please try later.";
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            mError = "Server unavailable. Please try later.";
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (result) {
            mActivity.onEditSuccessful();
        } else {
            mActivity.onEditFailed(mError);
        }
    }

    @Override
    protected void onCancelled() {
        mActivity.onEditCancelled();
    }
}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
