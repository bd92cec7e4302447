/*
 * Authenticates a user against the server in the background, using either email and password or
 * signed parameters taken from a link URI. After authentication it checks the account state and,
 * in branded apps, access to the app's conference. A user who passes every check is saved as an
 * account in the activity's configuration and handed to onAuthentication. Otherwise the user is
 * dropped, and mError, which explains why, goes to onAuthenticationFailed. The two constructors
 * differ only in what they put into mParams.
 */
package com.galvotor.core.asynctasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.Configuration;
import com.galvotor.core.activities.BaseLoginActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Conference;

import java.util.HashMap;

public class LoginTask extends AsyncTask<Void, Void, UserBean> {

	private static final String TAG = "LoginTask";
	
	private BaseLoginActivity mActivity;
	private Galvotor mClient;
	private String mError;
	private HashMap<String, String> mParams = new HashMap<String, String>();
	
	
	public LoginTask(BaseLoginActivity activity, String email, String password) {
	
		mActivity = activity;
		Configuration config = AndroidConfiguration.getConfiguration(activity, null);
		
		mParams.put("user[email]", email);
		mParams.put("user[password]", password);
		
		mClient = new Galvotor(config, false);
	}
	
	/**
	 * The URI should carry key_id, user_id, sig and salt query parameters; a missing one is stored
	 * as null in the map.
	 */
	public LoginTask(BaseLoginActivity activity, Uri uri) {
		
		mActivity = activity;
		Configuration config = AndroidConfiguration.getConfiguration(activity, null);

		mParams.put("key_id", uri.getQueryParameter("key_id"));
		mParams.put("user_id", uri.getQueryParameter("user_id"));
		mParams.put("sig", uri.getQueryParameter("sig"));
		mParams.put("salt", uri.getQueryParameter("salt"));
		
		mClient = new Galvotor(config, false);
	}
	
	@Override
	protected void onPreExecute() {		
	}
	
	@Override
	protected UserBean doInBackground(Void... args) {

		mError = "";
		UserBean user = null;
		try {

			user = mClient.authenticate(mParams);

			//the credentials were right, but the user hasn't been authorized yet
			if(user != null && (!user.isStateAuthorized() && !user.isUnactivated() && !user.isStateSettingPassword())) {
			
				user = null;
				mError = "Your account has not been authorized yet.";
			}
			
			//Branded apps require access to the app's conference
			if(user != null && mActivity.isBrandedApp()) {

				ConferenceBean conference;
				//Setting the password during the login process is a special case that requires us to get the conference
				//without the user
				
				if(user.isStateSettingPassword()) {
				
					conference = Conference.getConferenceFromAppId(null, mActivity.getApplicationContext());
				}
				else {

					conference = Conference.getConferenceFromAppId(user, mActivity.getApplicationContext());
				}
	
				// No conference found means the login is rejected even though the credentials were
				// accepted.
				if(conference == null) {

					user = null;
					mError = "You do not have access to this conference.";
				}
				else {

					user.setConference(conference);
				}
			}

			if(user != null) {

				// This runs only after every check has passed, so a rejected user never has an
				// account saved.
				mActivity.getConfig().addAccount(user);
			}
		}
		catch (ApiException e) {

			ApiResponse response = e.getResponse();
			if(response != null && response.isClientError()) {

				// A 4xx with an empty body is read as bad credentials, and one with a body shows
				// the server's error text. Any other status, a missing response, or any other
				// exception gives the generic unavailable message.
				if(TextUtils.isEmpty(response.getBody())) {

					mError = "Your email or password is invalid.";
				}
				else {

					mError = response.getErrorBody();
				}
			}
			else {

				mError = "Server unavailable. Please try later.";
			}
		}
		catch (Exception e) {

			mError = "Server unavailable. Please try later.";
		}
		
		return user;
	}

	@Override
	protected void onCancelled() {

		mActivity.onAuthenticationCancelled();
	}
	
	@Override
	protected void onPostExecute(UserBean user) {
	
		if(user != null) {			
			mActivity.onAuthentication(user);
		}
		else {
			mActivity.onAuthenticationFailed(mError);
		}
	}
}
