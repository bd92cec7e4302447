/*
 * Only the upload path does work: it sends the current user's schedule to the network for each
 * conference that has schedule role targets for that user. Manual and periodic requests do
 * nothing.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncMyScheduleToNetworkJob;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;

public class EventSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = "EventSyncAdapter";

	public EventSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}

	@Override
	public void performUploadOnlySync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
		ContentResolver resolver = getContext().getContentResolver();
		// Conferences are chosen from role targets under the event provider, filtered by the
		// current user id and the schedule role.
		ArrayList<Long> conferenceIds = RoleTarget.getConferenceIdsForSync(resolver, BaseEventProvider.getRoleTargetsUri(getContext()), getCurrentUserId(), Role.SCHEDULE_ROLE);

		// The jobs run one after another, so an exception from one job ends the loop and reaches
		// onPerformSync.
		for (long conferenceId : conferenceIds) {
			final AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);
			final SyncJob job = new SyncMyScheduleToNetworkJob(config);
			job.execute();
		}
	}
	
	@Override
	public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
		// No-op: events are only uploaded
	}
}
