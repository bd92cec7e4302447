/*
 * Sends profile changes for the current user to the server on a background thread. When the server
 * returns the updated user, it stores that user locally through User.create. The request map is
 * filled by one of two constructors, either from the query parameters of a uri or from separate
 * values, and both build a client for the configured conference. onPostExecute hands the bean to
 * onUpdateSuccessed, or mError to onUpdateFailed when no bean came back; cancelling calls
 * onUpdateCancelled.
 */
package com.galvotor.core.asynctasks;

import android.net.Uri;
import android.os.AsyncTask;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.Configuration;
import com.galvotor.core.activities.UserProfileActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.User;
import com.galvotor.core.util.Log;

import java.util.HashMap;

public class UpdateProfileTask extends AsyncTask<Void, Void, UserBean> {

    private static final String TAG = "UpdateProfileTask";

    private UserProfileActivity mActivity;
    private Galvotor mClient;
    private HashMap<String, String> mParams = new HashMap<>();
    private String mError;

    public UpdateProfileTask(UserProfileActivity activity, Uri data) {
        mActivity = activity;
        Configuration config = AndroidConfiguration.getConfiguration(mActivity, mActivity.getConfig().getConferenceId());
        // Uri.getQueryParameter returns null for a missing parameter, so an absent field is put
        // into the map as a null value rather than left out.
        mParams.put("user_id", data.getQueryParameter("user_id"));
        mParams.put("user[first_name]", data.getQueryParameter("user[first_name]"));
        mParams.put("user[last_name]", data.getQueryParameter("user[last_name]"));
        mParams.put("user[employee_attributes][company_attributes][name]", data.getQueryParameter("user[employee_attributes][company_attributes][name]"));
        mParams.put("user[employee_attributes][position]", data.getQueryParameter("user[employee_attributes][position]"));
        mClient = new Galvotor(config);
    }

    public UpdateProfileTask(UserProfileActivity activity, String firstname, String lastname, String company, String position, String imagePath) {
        mActivity = activity;
        Configuration config = AndroidConfiguration.getConfiguration(mActivity, mActivity.getConfig().getConferenceId());
        // In this constructor the user id comes from the configuration, not from the caller.
        mParams.put("user_id", Long.toString(mActivity.getConfig().getUserId()));
        mParams.put("user[first_name]", firstname);
        mParams.put("user[last_name]", lastname);
        mParams.put("user[employee_attributes][company_attributes][name]", company);
        mParams.put("user[employee_attributes][position]", position);
        mClient = new Galvotor(config);
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected UserBean doInBackground(Void... params) {
        UserBean result = null;
        mError = "";

        try {
            result = mClient.updateUser(mParams);
            User.create(mActivity, result, null);
        } catch (ApiException ae) {
            Log.e(TAG, ae.toString(), ae);
            // Keeps onPostExecute on the failure path even if the exception came after updateUser
            // returned a bean.
            result = null;

            ApiResponse response = ae.getResponse();
            if (response != null) {
                // Only a client error shows the server's error body; every other case uses the
                // fixed unavailable message.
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
            mActivity.onUpdateSuccessed(result);
        } else {
            mActivity.onUpdateFailed(mError);
        }
    }

    @Override
    protected void onCancelled() {
        mActivity.onUpdateCancelled();
    }
}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
