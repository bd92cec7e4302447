// Stand-in for the Janrain Engage library: holds the delegates and opens JRSignInActivity for a sign-in.
package com.janrain.android.engage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in service. initInstance starts afresh with the given delegate (if any); every delegate
 * added since, until it is removed, hears the outcome of each sign-in that JRSignInActivity completes.
 */
public class JREngage
{
	private static JREngage sInstance;

	private final List<JREngageDelegate> mDelegates = new ArrayList<JREngageDelegate>();

	private JREngage() {}

	public static JREngage initInstance(Context context, String appId, String tokenUrl, JREngageDelegate delegate)
	{
		sInstance = new JREngage();
		if (delegate != null)
			sInstance.addDelegate(delegate);
		return sInstance;
	}

	public static JREngage getInstance()
	{
		return sInstance;
	}

	public void addDelegate(JREngageDelegate delegate)
	{
		if (!mDelegates.contains(delegate))
			mDelegates.add(delegate);
	}

	public void removeDelegate(JREngageDelegate delegate)
	{
		mDelegates.remove(delegate);
	}

	/**
	 * Opens the sign-in screen with the provider filled in.
	 */
	public void showAuthenticationDialog(Activity fromActivity, String provider)
	{
		Intent intent = new Intent(fromActivity, JRSignInActivity.class);
		intent.putExtra(JRSignInActivity.EXTRA_PROVIDER, provider);
		fromActivity.startActivity(intent);
	}

	List<JREngageDelegate> getDelegates()
	{
		return new ArrayList<JREngageDelegate>(mDelegates);
	}
}
