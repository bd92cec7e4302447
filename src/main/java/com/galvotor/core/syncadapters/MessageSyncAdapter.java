/*
 * Syncs messages. The upload path runs one send job for each conference that has outgoing
 * messages. The manual path works on the conference named in the extras: it first sends pending
 * messages, then downloads messages updated since the last record, refreshes users waiting to sync
 * and finally notifies observers of the messages URI. Periodic requests do nothing.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncMessagesFromNetworkJob;
import com.galvotor.core.jobs.SyncMessagesToNetworkJob;
import com.galvotor.core.jobs.SyncUserJob;
import com.galvotor.core.models.Message;
import com.galvotor.core.models.User;
import com.galvotor.core.models.ZSyncResult;
import com.galvotor.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageSyncAdapter extends BaseSyncAdapter {
    private static final String TAG = "MessageSyncAdapter";

	public MessageSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}

    @Override
    public void performUploadOnlySync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // Read from local message data; an empty list means no job runs.
        ArrayList<Long> conferenceIds = Message.getConferenceIdsForSync(getContext());
        Log.v(TAG, "conferenceIds = " + conferenceIds.toString());

        for (long conferenceId : conferenceIds) {
            final AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);
            final SyncJob job = new SyncMessagesToNetworkJob(config);
            job.execute();
        }
    }

    @Override
    public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // An absent key yields 0, with no fall back to the configured conference.
        long conferenceId = extras.getLong(BaseSyncAdapter.CONFERENCE_ID_KEY);
        AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);
    	ContentResolver resolver = getContext().getContentResolver();

        // Sending happens before the download, so if it throws, nothing is downloaded and no
        // observers are notified.
        SyncJob sendSyncMsgJob = new SyncMessagesToNetworkJob(config);
        sendSyncMsgJob.execute();

        // download new messages from server
	    HashMap<String, String> msgParams = new HashMap<String, String>();
        msgParams.put("page", "1");
        // The download asks for page 1 with a limit of 50, and there is no loop over later pages.
        msgParams.put("limit", "50");
        msgParams.put("updated", ZSyncResult.getLastUpdatedRecordTime(config, SyncMessagesFromNetworkJob.class));

        SyncJob syncMsgJob = new SyncMessagesFromNetworkJob(config, msgParams);
        syncMsgJob.execute();

        // refresh users pending sync
        for (Long id : User.getUserIdsForSync(getContext())) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Long.toString(id));

            SyncJob syncUserJob = new SyncUserJob(config, params);
            syncUserJob.execute();
        }

    	// notify observers of the message changes
	    Uri messagesUri = BaseMessageProvider.getMessagesUri(getContext());
	    // Passing false for syncToNetwork keeps this notification from requesting another network
	    // sync.
	    resolver.notifyChange(messagesUri, null, false);
    }
}
