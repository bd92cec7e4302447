// Stand-in for the GoogleAnalyticsTracker analytics library: each call only logs.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance()
	{
		return sInstance;
	}

	/**
	 * The context goes unused here, while the library uses it to store hits.
	 */
	public void startNewSession(String accountId, Context context)
	{
		Log.v(TAG, "startNewSession " + accountId);
	}

	public void setCustomVar(int index, String name, String value)
	{
		Log.v(TAG, "setCustomVar " + index + " " + name + "=" + value);
	}

	public void trackPageView(String page)
	{
		Log.v(TAG, "trackPageView " + page);
	}

	public void stopSession()
	{
		Log.v(TAG, "stopSession");
	}
}
