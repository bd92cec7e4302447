/*
 * Adds an event to a role owner's schedule for a conference by calling Event.addToSchedule on a
 * background thread. The task returns nothing and has no callback, so the caller is not told when
 * it has finished.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvotor.core.models.Event;

public class EventAddToScheduleTask extends AsyncTask<Void, Void, Void> {

	private long mRoleOwnerId;
	private long mId;
	private long mConferenceId;
	
	private Context mContext;

	public EventAddToScheduleTask(Context context, long roleOwnerId, long id, long conferenceId) {
		
		mContext = context;
		mRoleOwnerId = roleOwnerId;
		mId = id;
		mConferenceId = conferenceId;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		Event.addToSchedule(mContext, mRoleOwnerId, mId, mConferenceId);

		return null;
	}
}
