/*
 * Asks the server to send a password reset for the given email and tells the login help activity
 * whether the request went through. The background step first looks up the app's conference
 * without a user to choose the subdomain. It then builds a client on the stored configuration with
 * that subdomain and posts the email. When the API rejects the call, its response is kept so the
 * error body can be shown.
 */
package com.galvotor.core.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.ApiResponse;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.SimpleConfiguration;
import com.galvotor.api.http.HttpClientException;
import com.galvotor.core.activities.LoginHelpActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Conference;

import java.util.HashMap;

public class RequestResetPasswordTask extends AsyncTask<Void, Void, ApiResponse> {

    private static final String TAG = "RequestResetPasswordTask";

    private LoginHelpActivity mActivity;
    private String mEmail;

    public RequestResetPasswordTask(LoginHelpActivity activity, String email) {

        mActivity = activity;
        mEmail = email;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ApiResponse doInBackground(Void... args) {

        ApiResponse response;
        // The lookup passes no user, so the subdomain comes from the app's conference alone. A
        // conference with a non-empty subdomain sends the request there; a null conference or
        // empty subdomain uses the fallback below.
        ConferenceBean conference = Conference.getConferenceFromAppId(null, mActivity.getApplicationContext());
        String subdomain = conference != null ? conference.getSubdomain() : null;

        if (TextUtils.isEmpty(subdomain)) {
            // Falls back to the "my" subdomain when the conference has none or could not be fetched.
            subdomain = "my";
        }

        // The cast requires the stored configuration to be a SimpleConfiguration, because only
        // that type exposes setSubdomain here.
        SimpleConfiguration config = (SimpleConfiguration) AndroidConfiguration
                .getConfiguration(mActivity.getApplicationContext(), null);
        config.setSubdomain(subdomain);

        Galvotor client = new Galvotor(config, false);

        try {

            HashMap<String, String> params = new HashMap<String, String>();
            // The email is sent under the auth[email] form key.
            params.put("auth[email]", mEmail);

            response = client.requestResetPassword(params);
        } catch (ApiException e) {

            // An API error still carries the server response, which onPostExecute inspects for its
            // error status and body.
            response = e.getResponse();
        } catch (HttpClientException e) {

            // A network failure has no response; onPostExecute reports it as a failure.
            response = null;
        }

        return response;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(ApiResponse response) {

        if (mActivity != null) {

            // Error responses pass their error body to the activity, and no response passes none;
            // any other response counts as success.
            if (response == null || response.isError()) {
                mActivity.onRequestFailure(response != null ? response.getErrorBody() : null);
            } else {

                mActivity.onRequestSuccess();
            }
        }
    }
}
