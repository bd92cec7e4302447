/*
 * Syncs check-ins. The upload path runs one upload job for each conference that has check-ins
 * waiting to be sent. The manual path works on the conference named in the extras: it downloads
 * five comment pages, refreshes each user waiting to sync and then notifies observers of the
 * all-check-ins URI. Periodic requests do nothing.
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
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.jobs.SyncCheckInsFromNetworkJob;
import com.galvotor.core.jobs.SyncCheckInsToNetworkJob;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncUserJob;
import com.galvotor.core.models.CheckIn;
import com.galvotor.core.models.User;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckInSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = "CheckInSyncAdapter";

	public CheckInSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}
	
	@Override  
	public void performUploadOnlySync(Account account,
			Bundle extras, 
			String authority,
			ContentProviderClient provider, 
			final SyncResult syncResult) throws Exception {
        // Read from local data; an empty list means no job runs.
        ArrayList<Long> conferenceIds = CheckIn.getConferenceIdsForSync(getContext());

        for (long conferenceId : conferenceIds) {
            // Each job gets its own configuration so that it targets only its conference.
            final AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);
            final SyncJob job = new SyncCheckInsToNetworkJob(config);
            job.execute();
        }
	}

    @Override
    public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // Bundle.getLong returns 0 when the key is absent, and unlike getConferenceId this does
        // not fall back to the configured conference.
        long conferenceId = extras.getLong(BaseSyncAdapter.CONFERENCE_ID_KEY);
    	ContentResolver resolver = getContext().getContentResolver();
        AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);

        // Always requests pages 1 through 5 in order, each with a fresh parameter map, whether or
        // not the earlier pages came back full.
        for (int i = 1; i <= 5; i++) {
	        HashMap<String, String> checkInParams = new HashMap<String, String>();
            checkInParams.put("comment_page", Integer.toString(i));

            SyncJob syncCheckInJob = new SyncCheckInsFromNetworkJob(config, checkInParams);
            syncCheckInJob.execute();
        }

        // User refreshes reuse the same conference configuration as the check-in download.
        for (Long id : User.getUserIdsForSync(getContext())) {
			HashMap<String, String> userParams = new HashMap<String, String>();
			userParams.put("user_id", Long.toString(id));

	        SyncJob syncUserJob = new SyncUserJob(config, userParams);
	        syncUserJob.execute();
        }

    	// notify observers of the check-in changes
	    Uri checkInUri = BaseCheckInProvider.getAllCheckInsUri(getContext());
	    // Passing false for syncToNetwork keeps this notification from requesting another network
	    // sync.
	    resolver.notifyChange(checkInUri, null, false);
    }

    @Override
    public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) throws Exception {
        // No-op
    }
}
