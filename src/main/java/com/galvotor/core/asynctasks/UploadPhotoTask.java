/*
 * Uploads an image as the current user's icon on a background thread and returns the locally
 * stored user with the new icon id. Like the profile update, it has a uri constructor that reads
 * query parameters and one that takes an image path directly, and both send type "user". Results
 * go to UserProfileActivity: onUploadSuccessed with the bean, onUploadFailed with mError, and
 * onUpdateCancelled on cancellation.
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

import java.util.HashMap;

public class UploadPhotoTask extends AsyncTask<Void, Void, UserBean> {

    private static final String TAG = "UploadPhotoTask";

    private UserProfileActivity mActivity;
    private Galvotor mClient;
    private HashMap<String, String> mParams = new HashMap<>();
    private String mError;

    public UploadPhotoTask(UserProfileActivity activity, Uri data) {
        mActivity = activity;
        Configuration config = AndroidConfiguration.getConfiguration(mActivity, mActivity.getConfig().getConferenceId());
        // The uri's user_id parameter is sent under the key "id"; a missing parameter becomes a
        // null value.
        mParams.put("id", data.getQueryParameter("user_id"));
        mParams.put("icon[file]", data.getQueryParameter("icon[file]"));
        mParams.put("type", "user");
        mClient = new Galvotor(config, false);
    }

    public UploadPhotoTask(UserProfileActivity activity, String imagePath) {
        mActivity = activity;
        Configuration config = AndroidConfiguration.getConfiguration(mActivity, mActivity.getConfig().getConferenceId());
        mParams.put("id", Long.toString(mActivity.getConfig().getUserId()));
        mParams.put("icon[file]", imagePath);
        mParams.put("type", "user");
        mClient = new Galvotor(config, false);
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected UserBean doInBackground(Void... params) {
        UserBean result = null;
        mError = "";

        try {
            UserBean user = mClient.uploadImage(mParams);
            // The upload's reply is used only for its icon id, which is copied onto the bean
            // loaded by the configured user id. If that lookup gives no bean, setIconId throws and
            // the generic message is reported.
            result = User.getUserBeanById(mActivity, mActivity.getConfig().getUserId());
            result.setIconId(user.getIconId());
        } catch (ApiException ae) {
            // Keeps onPostExecute on the failure path even if the exception came after a bean was
            // loaded.
            result = null;

            ApiResponse response = ae.getResponse();
            if (response != null) {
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
            mActivity.onUploadSuccessed(result);
        } else {
            mActivity.onUploadFailed(mError);
        }
    }

    @Override
    protected void onCancelled() {
        mActivity.onUpdateCancelled();
    }
}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
