/*
 * Fetches the conference tied to this app without a signed-in user and passes it to the login
 * activity. Any exception gives null, and cancellation also reports null. The activity therefore
 * gets one completion callback, carrying either a conference or null.
 */
package com.galvotor.core.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.core.activities.BaseLoginActivity;
import com.galvotor.core.models.Conference;

public class ConferenceDownloadTask extends AsyncTask<Void, Void, ConferenceBean> {

	private static final String TAG = "ConferenceDownloadTask";
	
	private BaseLoginActivity mActivity;
	private Context mContext;

	
	public ConferenceDownloadTask(BaseLoginActivity activity) {
	
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected ConferenceBean doInBackground(Void... args) {

    	ConferenceBean conference = null;

    	try {

        	// The null user asks for the app's conference without user credentials.
        	conference = Conference.getConferenceFromAppId(null, mContext);
    	}
    	catch (Exception e) {
    	}
    	
    	return conference;
	}

	@Override
	protected void onCancelled() {

		mActivity.onConferenceDownloadTaskCompletion(null);
	}

	@Override
	protected void onPostExecute(ConferenceBean conference) {
		
		mActivity.onConferenceDownloadTaskCompletion(conference);
	}
}
