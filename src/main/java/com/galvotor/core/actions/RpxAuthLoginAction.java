/*
 * Signs a user in with a social provider through JREngage and, on success, opens the profile
 * editing screen. execute registers this action as a delegate and opens the provider's dialog. A
 * returned token goes to a background task that authenticates against the API, checks the user's
 * state and, in a branded app, the conference, and then adds the account to the configuration.
 * This action never calls the action listeners; task failures appear only as a toast built from
 * mError.
 */
package com.galvotor.core.actions;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;
import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;
import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.activities.UserEditActivity;
import com.galvotor.core.models.Conference;
import com.galvotor.core.models.RpxProvider;
import com.galvotor.core.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class RpxAuthLoginAction extends Action implements JREngageDelegate
{
    private static final String TAG = "RpxAuthLoginAction";

    private JREngage mEngage;

    private RpxProvider mProvider;

    /**
     * Non-null only between the token's arrival and onPostExecute.
     */
    private RpxAuthLoginTask mTask;

	public RpxAuthLoginAction(BaseActivity activity, RpxProvider provider)
    {
        super(activity);
		mProvider = provider;
        mEngage = JREngage.getInstance();
    }

    @Override
    public void execute()
    {
		mEngage.addDelegate(this);
        mEngage.showAuthenticationDialog(getActivity(), mProvider.getName().toLowerCase());
    }

    public void jrAuthenticationDidSucceedForUser(JRDictionary auth_info, String provider)
    {
        mEngage.removeDelegate(this);
        String token = auth_info.get("token").toString();
        mTask = new RpxAuthLoginTask();
        mTask.execute(new String[] {token});
    }

    public void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String tokenUrlPayload, String provider)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void jrSocialDidCompletePublishing()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Dialog and authentication failures are ignored here: no toast and no listener call. A sign-in
     * that ends stops this action listening, so a later one answers alone.
     */
    public void jrEngageDialogDidFailToShowWithError(JREngageError error) { mEngage.removeDelegate(this); }

    public void jrAuthenticationDidNotComplete() { mEngage.removeDelegate(this); }

    public void jrAuthenticationDidFailWithError(JREngageError error, String provider) { mEngage.removeDelegate(this); }

    public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider) { mEngage.removeDelegate(this); }

    public void jrSocialDidNotCompletePublishing()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private class RpxAuthLoginTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        private String mError;

        @Override
    	protected void onPreExecute()
        {
            Toast.makeText(getActivity(),
                           getString(R.string.authenticating),
                           Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            // Stays false unless a user passes every check below and is added to the
            // configuration.
            boolean result = false;
            mError = "";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token",args[0]);
            // The client is built with a second argument of false, unlike in the link and unlink
            // actions.
            Galvotor client = new Galvotor(getConfig(), false);

            try
            {
                UserBean user = client.rpxAuthenticate(params);

                // A user is kept only if at least one of the two state checks holds; when both are
                // false, the user is dropped with a not-authorized message.
                if((user != null) && (!user.isStateAuthorized() && !user.isUnactivated()))
            	{
                    user = null;
                    mError = "Your account has not been authorized yet.";
                }

                // In a branded app the user must also map to this app's conference. A null lookup
                // drops the user; otherwise the conference is attached before saving.
                if ((user != null) && getConfig().isBrandedApp())
                {
                    ConferenceBean conference = Conference.getConferenceFromAppId(user, getApplicationContext());

                    if (conference == null)
                    {
                        user = null;
                        mError = "You do not have access to this conference.";
                    }
                    else
                        user.setConference(conference);
                }

                if(user != null)
                {
                    // Every accepted user is saved with current state "unactivated", whatever
                    // state the server returned, and only then counts as a success.
                    user.setCurrentState("unactivated");
                    getConfig().addAccount(user);
                    result = true;
                }
            }
            catch (ApiException exception)
            {
                Log.e(TAG, exception.toString(), exception);
                String body = exception.getResponse().getBody();
                Log.v(TAG, body);

                // Uses the same error-body format as the link action: the first entry of
                // errors.base is shown, and the generic message is used otherwise.
                if (!TextUtils.isEmpty(body))
                {
                    try
                    {
                        JSONObject ob = new JSONObject(body);
                        mError = "Authentication Failed: " +
                            ob.getJSONObject("errors").getJSONArray("base").getString(0);
                    }
                    catch(Exception ignored) {}
                }

                if (TextUtils.isEmpty(mError))
                    mError = "An error has occured. Please try again.";
            }
            catch (Exception exception)
            {
                Log.e(TAG, exception.toString(), exception);
                mError = "An error has occured. Please try again.";
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Success opens UserEditActivity without a toast; failure shows mError as
            // doInBackground left it.
            if (success)
            {
            	Intent intent = new Intent(getActivity(), UserEditActivity.class);
            	getActivity().startActivity(intent);
            }
            else
            {
                Toast.makeText(getActivity(),
                               mError,
                               Toast.LENGTH_SHORT).show();
            }

            mTask = null;
        }
    }
}
