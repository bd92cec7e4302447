/*
 * Saves a chatter post as a new row in the local check-in provider and marks it SYNC_POST for
 * upload. The row is stamped with the current user, the current time and the conference itself as
 * its location. Optional flags request sharing to Facebook, Twitter or LinkedIn, and the shorter
 * constructor leaves all three off. After the insert, observers of the check-in collection are
 * notified. The activity then hears onPostSuccess, or onPostCancel if the task was cancelled
 * first.
 */
package com.galvotor.core.asynctasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.activities.ChatterEntryActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.CheckIn;
import com.galvotor.core.models.Conference;

public class ChatterTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "ChatterTask";

	private ChatterEntryActivity mActivity;
	private AndroidConfiguration mConfig;
	private long mConferenceId;
	private String mDisplayValue;
	private boolean isFacebook = false;
	private boolean isTwitter = false;
	private boolean isLinkedin = false;
	
	private ContentResolver mResolver;

	public ChatterTask(ChatterEntryActivity activity, long conferenceId, String displayValue) {
		
		mActivity = activity;
		Context context = activity.getApplicationContext();
		mResolver = context.getContentResolver();
		// A new configuration is built from the application context; it supplies the user id
		// written into the row.
		mConfig = new AndroidConfiguration(context);
		mConferenceId = conferenceId;
		mDisplayValue = displayValue;
	}
	
	public ChatterTask(ChatterEntryActivity activity, long conferenceId, String displayValue, boolean isFacebook, boolean isTwitter, boolean isLinkedin) {
		
		mActivity = activity;
		Context context = activity.getApplicationContext();
		mResolver = context.getContentResolver();
		mConfig = new AndroidConfiguration(context);
		mConferenceId = conferenceId;
		mDisplayValue = displayValue;
		this.isFacebook = isFacebook;
		this.isTwitter = isTwitter;
		this.isLinkedin = isLinkedin;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		Context context = mActivity.getApplicationContext();
		// location_id is taken from the loaded conference record rather than from mConferenceId,
		// so that record must exist locally before the task runs.
		Conference conference = Conference.findById(context, mConferenceId);
		
		ContentValues values = new ContentValues();

		values.put("user_id", mConfig.getUserId());
		values.put("conference_id", mConferenceId);
		values.put("display_value", mDisplayValue);
		// mode_id holds the enum ordinal, so CHATTER's position in CheckIn.MODES is what the row
		// records.
		values.put("mode_id", CheckIn.MODES.CHATTER.ordinal());
		values.put("updated_on", DateUtils.getCurrentTime());
		values.put("location_id", conference.getId());
		// location type 1: the conference itself
		values.put("location_type_id", GalvotorDatabase.TYPE_CONFERENCE);
		values.put("sync_state", "SYNC_POST");
		// Each sharing choice is stored as the integer 1 or 0.
		values.put("col_post_to_facebook", isFacebook ? 1 : 0);
		values.put("col_post_to_twitter", isTwitter ? 1 : 0);
		values.put("col_post_to_linkedin", isLinkedin ? 1 : 0);
		
		Uri uri = BaseCheckInProvider.getAllCheckInsUri(context);
		
		mResolver.insert(uri, values);
		// The collection URI is notified so lists refresh, and the true flag asks the platform to
		// sync the new row.
		mResolver.notifyChange(uri, null, true);

		return null;
	}

	@Override
	protected void onCancelled() {

        mActivity.onPostCancel();
	}

	@Override
	protected void onPostExecute(Void result) {
		
        mActivity.onPostSuccess();
	}
}
