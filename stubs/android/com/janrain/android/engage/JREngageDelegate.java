// Stand-in for the Janrain Engage library: the callbacks the app's sign-in actions implement.
package com.janrain.android.engage;

import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;

public interface JREngageDelegate
{
	void jrAuthenticationDidSucceedForUser(JRDictionary auth_info, String provider);

	void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String tokenUrlPayload, String provider);

	void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider);

	void jrSocialDidCompletePublishing();

	void jrEngageDialogDidFailToShowWithError(JREngageError error);

	void jrAuthenticationDidNotComplete();

	void jrAuthenticationDidFailWithError(JREngageError error, String provider);

	void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider);

	void jrSocialDidNotCompletePublishing();

	void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider);
}
