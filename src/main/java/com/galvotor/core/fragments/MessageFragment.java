/*
 * Shows one message and lets the user archive it or reply to its sender. The message id comes from
 * the activity's intent, and a cursor loader fetches that row by id. A data binder fills the
 * message scroll view, while the subject, sender id and sender text are kept for replyMessage.
 * archiveMessage starts a background task and moves to the archived tab of the message list.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.activities.MessageActivity;
import com.galvotor.core.activities.MessageComposeActivity;
import com.galvotor.core.activities.MessageListActivity;
import com.galvotor.core.asynctasks.ArchiveMessageTask;
import com.galvotor.core.binders.MessageDataBinder;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.db.GalvotorDatabase;

public class MessageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "MessageFragment";
	
	private static final int MESSAGE_LOADER = 1;
	
	private ViewGroup mRootView;
	private MessageDataBinder mBinder;
	
	private long mMessageId;
	private long mFromUserId;	
	private String mSubject;
	private String mFromText;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getLoaderManager().initLoader(MESSAGE_LOADER, null, this);
		
		Activity activity = this.getActivity();
		if (activity != null) {
			mBinder = new MessageDataBinder(activity.getApplicationContext());
			
			Intent intent = activity.getIntent();
			if (intent != null) {
				mMessageId = intent.getLongExtra(MessageActivity.MESSAGE_ID, 0);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.message_fragment, container, false);
		return mRootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		
		// Without a message id, null is returned instead of a loader.
		if (mMessageId != 0) {
			Uri uri = ContentUris.withAppendedId(BaseMessageProvider.getMessagesUri(this.getApplicationContext()), mMessageId);
			loader = new CursorLoader(this.getActivity().getApplicationContext(), uri, BaseMessageProvider.MESSAGES_PROJECTION, null, null, null);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		MessageActivity activity = (MessageActivity) this.getActivity();
		
		if (activity != null) {
			cursor.moveToFirst();
			
			// Every row is bound into the same scroll view, so after the loop the title and stored
			// fields reflect the last row.
			while (!cursor.isAfterLast()) {
				mBinder.bindMessageFragment(activity.findViewById(R.id.message_scroll_view), activity.getApplicationContext(), cursor);
				
				// These values are kept for replyMessage.
				mSubject = cursor.getString(cursor.getColumnIndex("subject"));
				mFromUserId = cursor.getLong(cursor.getColumnIndex("from_user_id"));
				mFromText = cursor.getString(cursor.getColumnIndex("from_text"));
				
				activity.setTitle(mSubject);
				
				cursor.moveToNext();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Starts the archive task and immediately opens the archived tab, without waiting for the task
	 * to finish.
	 */
	public void archiveMessage() {
        Context context = getActivity().getApplicationContext();
        AndroidConfiguration config = new AndroidConfiguration(context);
        long conferenceId = config.getConferenceId();
		
		ArchiveMessageTask amt = new ArchiveMessageTask(context, conferenceId, mMessageId);
		amt.execute();
		
		Toast.makeText(getActivity(), getActivity().getString(R.string.archiving_message), Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		intent.putExtra("current_tab_tag", "archived");
		startActivity(intent);
	}

	/**
	 * Addresses the reply to the original sender as a user and prefixes the subject, e.g. "Lunch"
	 * becomes "Re: Lunch". MessageComposeFragment reads these extras in onCreate.
	 */
	public void replyMessage() {
		Intent intent = new Intent(getActivity(), MessageComposeActivity.class);
		intent.putExtra("to_id", mFromUserId);
		intent.putExtra("to_type_id", GalvotorDatabase.TYPE_USER);
		intent.putExtra("subject", "Re: " + mSubject);
		intent.putExtra("to_text", mFromText);
		
		getActivity().startActivity(intent);
	}
}
