/*
 * Links a social provider account through JREngage. execute registers this action as a delegate
 * and opens that provider's sign-in dialog, and JREngage then calls back with the result. A
 * successful token goes to a background task that calls the API and stores the answer locally with
 * RpxAuth.create. Success and the four failure callbacks reach the listeners, and the task's
 * message is also shown as a toast. Each of those callbacks removes the delegate first, so a later
 * sign-in on the shared JREngage instance does not call back into this action.
 */
package com.galvotor.core.actions;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;
import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;
import com.galvotor.api.bean.RpxAuthBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.models.RpxAuth;
import com.galvotor.core.models.RpxProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class RpxAuthLinkAction extends Action implements JREngageDelegate
{
	private static final String TAG = "RpxAuthLinkAction";

	private JREngage mEngage;

	private RpxProvider mProvider;

	/**
	 * Set when a token arrives and cleared in onPostExecute, so it is non-null only while a link
	 * request is running.
	 */
	private RpxAuthLinkTask mTask;

	public RpxAuthLinkAction(BaseActivity activity, RpxProvider provider)
	{
		super(activity);
		mProvider = provider;
		mEngage = JREngage.getInstance();
	}

	public RpxProvider getProvider()
	{
		return mProvider;
	}

	public void setProvider(RpxProvider provider)
	{
		mProvider = provider;
	}

	@Override
	public void execute()
	{
		mEngage.addDelegate(this);
		// The provider name is lowercased before it is passed to the sign-in dialog.
		mEngage.showAuthenticationDialog(getActivity(), mProvider.getName().toLowerCase());
	}

	public void jrAuthenticationDidSucceedForUser(JRDictionary auth_info, String provider)
	{
		mEngage.removeDelegate(this);
		String token = auth_info.get("token").toString();
		mTask = new RpxAuthLinkTask();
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

	public void jrEngageDialogDidFailToShowWithError(JREngageError error)
	{
		// Failures carry a null message, so listeners get no text and no toast is shown.
		mEngage.removeDelegate(this);
		onExecuteFailed(null);
	}

	public void jrAuthenticationDidNotComplete()
	{
		mEngage.removeDelegate(this);
		onExecuteFailed(null);
	}

	public void jrAuthenticationDidFailWithError(JREngageError error, String provider)
	{
		mEngage.removeDelegate(this);
		onExecuteFailed(null);
	}

	public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider)
	{
		mEngage.removeDelegate(this);
		onExecuteFailed(null);
	}

	public void jrSocialDidNotCompletePublishing()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private class RpxAuthLinkTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			Toast.makeText(getActivity(),
                           getString(R.string.authenticating),
                           Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			String result = "";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", args[0]);
            Galvotor client = new com.galvotor.api.client.Galvotor(getConfig());

			try
            {
                RpxAuthBean rpxAuth = client.linkRpxAccount(params);
				RpxAuth.create(getApplicationContext(), rpxAuth);

                // This exact text marks success, because onPostExecute compares against it; the
                // two strings must change together.
                result = "Succesfully authenticated.";
            }
            catch (ApiException exception)
            {
                // An error body shaped as {"errors":{"base":[...]}} supplies its first base entry.
                // Any other body, or no body, leaves result empty, so the generic message below is
                // used.
                String body = exception.getResponse().getBody();

                if (!TextUtils.isEmpty(body))
                {
                    try
                    {
                        JSONObject ob = new JSONObject(body);
                        result = "Authentication Failed: " +
                            ob.getJSONObject("errors").getJSONArray("base").getString(0);
                    }
                    catch(Exception ignored) {}
                }

                if (TextUtils.isEmpty(result))
                    result = "An error has occured. Please try again.";
            }
            catch (Exception error)
            {
                result = "An error has occured. Please try again.";
            }

			return result;
		}

		@Override
		protected void onPostExecute(final String message)
		{
            // Listeners are told before the toast appears, and the message is shown whether or not
            // the link succeeded.
            if (message.equals("Succesfully authenticated."))
            	onExecuteSuccess(message);
            else
            	onExecuteFailed(message);

            Toast.makeText(getActivity(),
                           message,
                           Toast.LENGTH_SHORT).show();

            mTask = null;
		}
	}
}
