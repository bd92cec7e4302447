/*
 * Makes a role owner unfollow an exhibitor within a conference by calling Exhibitor.unfollow on a
 * background thread. The task returns nothing and has no callback, so the caller is not told when
 * it has finished.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvotor.core.models.Exhibitor;

public class ExhibitorUnfollowTask extends AsyncTask<Void, Void, Void> {

	private long mRoleOwnerId;
	private long mId;
	private long mConferenceId;
	
	private Context mContext;

	public ExhibitorUnfollowTask(Context context, long roleOwnerId, long id, long conferenceId) {
		
		mContext = context;
		mRoleOwnerId = roleOwnerId;
		mId = id;
		mConferenceId = conferenceId;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {

		Exhibitor.unfollow(mContext, mRoleOwnerId, mId, mConferenceId);

		return null;
	}

}
