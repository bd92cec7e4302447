/*
 * Calls User.follow on a background thread with the role owner id, target id and conference id
 * given to the constructor. It returns nothing and has no main-thread callback, so the caller
 * learns nothing of the outcome.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvotor.core.models.User;

public class UserFollowTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private long mRoleOwnerId;
    private long mId;
    private long mConferenceId;

    public UserFollowTask(final Context context, final long roleOwnerId, final long id, final long conferenceId) {
        mContext = context;
        mRoleOwnerId = roleOwnerId;
        mId = id;
        mConferenceId = conferenceId;
    }

    @Override
    protected Void doInBackground(Void... params) {

        User.follow(mContext, mRoleOwnerId, mId, mConferenceId);

        return null;
    }

}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
