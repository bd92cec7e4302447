/*
 * Marks one message as archived in the local message content provider and flags it for upload,
 * without calling the server itself. The update targets the single message row by id, then
 * notifies observers of the whole messages collection so that lists showing the message refresh.
 */
package com.galvotor.core.asynctasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.models.Message;

public class ArchiveMessageTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "ArchiveMessageTask";

	private Context mContext;
	private long mMessageId;
	private ContentResolver mResolver;

	public ArchiveMessageTask(Context context, long conferenceId, long messageId) {
		mContext = context;
		mResolver = context.getContentResolver();
		mMessageId = messageId;
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		ContentValues values = new ContentValues();
		// The state is stored as the enum ordinal, so reordering Message.STATES would change what
		// existing rows mean.
		values.put("state_id", Message.STATES.ARCHIVED.ordinal());
		values.put("sync_state", "SYNC_PUT");

		Uri uri = ContentUris.withAppendedId(BaseMessageProvider.getMessagesUri(mContext), mMessageId);

		mResolver.update(uri, values, null, null);
		// The change is announced on the collection URI rather than the row URI, and the true flag
		// asks the platform to sync the change to the network.
		mResolver.notifyChange(BaseMessageProvider.getMessagesUri(mContext), null, true);
		
		return null;
	}

	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}

}
