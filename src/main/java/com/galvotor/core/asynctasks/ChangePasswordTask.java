/*
 * Sends a password change for the current conference's user to the server in the background and
 * reports the result to the change-password activity. The constructor packs the old, new and
 * confirmation passwords into form parameters and builds the client from the stored configuration.
 * The background step fills mError only when the call fails. onPostExecute then hands back either
 * success or that message.
 */
package com.galvotor.core.asynctasks;

import android.os.AsyncTask;

import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.Configuration;
import com.galvotor.core.activities.ChangePasswordActivity;
import com.galvotor.core.config.AndroidConfiguration;

import java.util.HashMap;

public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "ChangePasswordTask";
	
	private ChangePasswordActivity mActivity;
	private Galvotor mClient;
	private String mError;
	private HashMap<String, String> mParams = new HashMap<String, String>();
	
	
	public ChangePasswordTask(ChangePasswordActivity activity, String oldPassword, String newPassword, String confirmPassword) {
	
		mActivity = activity;
		Configuration config = AndroidConfiguration.getConfiguration(mActivity, mActivity.getConfig().getConferenceId());
		
		mParams.put("usercontroller[old_passwd]", oldPassword);
		mParams.put("user[password]", newPassword);
		mParams.put("usercontroller[new_passwd]", confirmPassword);
		
		mClient = new Galvotor(config, false);
	}
	
	@Override
	protected void onPreExecute() {		
	}
	
	@Override
	protected Boolean doInBackground(Void... args) {

		// Starts empty; only the failure branches below give it text.
		mError = "";
		boolean ret = false;
		
		try {

			mClient.changePassword(mParams);
			ret = true;
		}
		catch (ApiException e) {

			ApiResponse response = e.getResponse();
			// A 4xx response carries a server message that is shown as is. Any other status, a
			// missing response, or any non-API exception gives the generic unavailable text.
			if(response != null && response.isClientError()) {

				mError = response.getErrorBody();
			}
			else {

				mError = "Server unavailable. Please try later.";
			}
		}
		catch (Exception e) {

			mError = "Server unavailable. Please try later.";
		}

		return ret;
	}

	@Override
	protected void onCancelled() {

		mActivity.onUpdateCancelled();
	}

	@Override 
	protected void onPostExecute(Boolean success) {
		
		if(success) {
			
			mActivity.onUpdateSuccessed(success);
		}
		else {

			mActivity.onUpdateFailed(mError);
		}
	}
}
