/*
 * Registers an anonymous user for a conference on a background thread, then reports back to the
 * login activity. The background step writes through the activity's own configuration object. The
 * activity then hears either that authentication finished or, if the task was cancelled first,
 * that it was cancelled.
 */
package com.galvotor.core.asynctasks;

import android.os.AsyncTask;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.core.activities.BaseLoginActivity;
import com.galvotor.core.config.AndroidConfiguration;

public class AnonymousLoginTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "AnonymousLoginTask";

	private BaseLoginActivity mActivity;
	private ConferenceBean mConference;
	private AndroidConfiguration mConfig;


	public AnonymousLoginTask(BaseLoginActivity activity, ConferenceBean conference) {

		mActivity = activity;
		mConference = conference;
		// The configuration is taken from the activity when the task is built, so the later write
		// goes to that same object.
		mConfig = mActivity.getConfig();
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... args) {

		mConfig.addAnonymousUser(mConference);
		
		return null;
	}

	@Override
	protected void onCancelled() {

		mActivity.onAuthenticationCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {

		mActivity.onAuthentication();
	}
}
