/*
 * Removes the signed-in account on a background thread and tells the activity whether logout
 * succeeded. An anonymous user's account is removed only when the caller asks for it; otherwise
 * the task reports success without touching the account. Any exception during removal is reported
 * as a failure.
 */
package com.galvotor.core.asynctasks;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LogoutTask";
    private BaseActivity mActivity;
    private AndroidConfiguration mConfig;
    private boolean mRemoveAnonymousUser;

    public LogoutTask(BaseActivity activity, boolean removeAnonymousUser) {

        mActivity = activity;
        mConfig = mActivity.getConfig();
        mRemoveAnonymousUser = removeAnonymousUser;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... args) {

        Boolean result = false;

        if (mActivity != null) {

            try {

                // && binds tighter than ||, so this reads as (account present and not anonymous)
                // or removal requested. For example, an anonymous user with removeAnonymousUser
                // false takes the else branch and gets success without any removal.
                if (mConfig.getAccount() != null && !mConfig.isAnonymousUser() || mRemoveAnonymousUser) {
                    // Pending syncs for the account are cancelled before it is removed; a null
                    // authority cancels them for all authorities.
                    ContentResolver.cancelSync(mConfig.getAccount(), null);
                    result = mConfig.removeAccount();
                } else {
                    result = true;
                }
            } catch (Exception e) {

                // Any failure while cancelling syncs or removing the account is reported as a
                // failed logout.
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (mActivity != null) {

            if (result) {

                mActivity.onLogoutSuccess();
            } else {

                mActivity.onLogoutFailure();
            }
        }
    }
}
