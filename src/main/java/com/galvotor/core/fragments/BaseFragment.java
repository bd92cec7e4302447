/*
 * Gives fragments typed shortcuts to the hosting activity, cast to BaseActivity, and through it to
 * its configuration and application context; the cast throws if the host is another activity type.
 */
package com.galvotor.core.fragments;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;

public class BaseFragment extends SherlockFragment
{
	public BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}

	public AndroidConfiguration getConfig()
	{
		return getBaseActivity().getConfig();
	}

	public Context getApplicationContext()
	{
		return getBaseActivity().getApplicationContext();
	}
}
