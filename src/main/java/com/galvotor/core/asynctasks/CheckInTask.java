/*
 * Records the current user's check-in at a caller-given location as a new local check-in row
 * marked SYNC_POST, then notifies observers of the check-in collection. Unlike a chatter post, the
 * location id and its type come from the caller, the display text is fixed, and no sharing is
 * requested. The task passes nothing back to its caller; the provider's change notification is the
 * only signal it gives.
 */
package com.galvotor.core.asynctasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.models.CheckIn;

public class CheckInTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "CheckInTask";

	private Context mContext;
	private AndroidConfiguration mConfig;
	private long mConferenceId;
	private long mZLocationId;
	private int mLocationTypeId;
	
	private ContentResolver mResolver;

	/**
	 * The location id and type id are stored as given, so the type id must say what kind of place
	 * the location id refers to.
	 */
	public CheckInTask(Context context, long conferenceId, long zLocationId, int locationTypeId) {
		mContext = context;
		mResolver = context.getContentResolver();
		mConferenceId = conferenceId;
		mConfig = new AndroidConfiguration(context);
		mZLocationId = zLocationId;
		mLocationTypeId = locationTypeId;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		ContentValues values = new ContentValues();

		values.put("user_id", mConfig.getUserId());
		values.put("conference_id", mConferenceId);
		values.put("display_value", "Check In");
		values.put("mode_id", CheckIn.MODES.CHECK_IN.ordinal());
		values.put("updated_on", DateUtils.getCurrentTime());
		values.put("location_id", mZLocationId);
		values.put("location_type_id", mLocationTypeId);
		values.put("sync_state", "SYNC_POST");
		// All three sharing flags are written as 0, so a check-in never asks to be posted to a
		// social network.
		values.put("col_post_to_facebook", 0);
		values.put("col_post_to_twitter", 0);
		values.put("col_post_to_linkedin", 0);

		Uri uri = BaseCheckInProvider.getAllCheckInsUri(mContext);
		
		mResolver.insert(uri, values);
		mResolver.notifyChange(uri, null, true);

		return null;
	}

	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(Void result) {

	}
}
