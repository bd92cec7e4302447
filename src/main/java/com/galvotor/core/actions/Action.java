/*
 * Base for user-triggered operations that run against one BaseActivity, whose context and
 * resources the accessors forward. Subclasses implement execute and report the outcome through
 * onExecuteSuccess or onExecuteFailed, which call every registered listener in the order it was
 * added.
 */
package com.galvotor.core.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;

import java.util.ArrayList;

public abstract class Action
{
	/**
	 * A listener added twice is called twice, and each removal drops one occurrence. Callbacks
	 * must not add or remove listeners, because the for-each loops would then throw
	 * ConcurrentModificationException.
	 */
	protected ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

	private BaseActivity mActivity;

	public Action(BaseActivity activity)
	{
		mActivity = activity;
	}

	public BaseActivity getActivity()
	{
		return mActivity;
	}

	public AndroidConfiguration getConfig()
	{
		return mActivity.getConfig();
	}

	public Context getApplicationContext()
	{
		return mActivity.getApplicationContext();
	}

	public ContentResolver getContentResolver()
	{
		return mActivity.getContentResolver();
	}

	public CharSequence getString(int id)
	{
		return mActivity.getString(id);
	}

	public FragmentManager getSupportFragmentManager()
	{
		return mActivity.getSupportFragmentManager();
	}

	public abstract void execute();

	public void addActionListener(ActionListener listener)
	{
		actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		actionListeners.remove(listener);
	}

	protected void onExecuteSuccess(String message)
	{
		for (ActionListener listener : actionListeners)
			listener.actionDidSucceed(this, message);
	}

	protected void onExecuteFailed(String message)
	{
		for (ActionListener listener : actionListeners)
			listener.actionDidFailed(this, message);
	}
}
