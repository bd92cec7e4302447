/*
 * Only the manual path does work: it downloads maps for the conference named in the extras,
 * requesting just the records updated since the last map record that was synced. Upload and
 * periodic requests do nothing.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncMapsJob;
import com.galvotor.core.models.ZSyncResult;

import java.util.HashMap;

public class MapSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = "MapSyncAdapter";

	public MapSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}

	@Override
	public void performUploadOnlySync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}
	
	@Override
	public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
		// An absent key yields 0 here, with no fall back to the configured conference.
		long conferenceId = extras.getLong(BaseSyncAdapter.CONFERENCE_ID_KEY);
        AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("map_page", "1");
        // Only page 1 is requested here.
        params.put("updated", ZSyncResult.getLastUpdatedRecordTime(config, SyncMapsJob.class));
		SyncJob job = new SyncMapsJob(config, params);
		job.execute();
	}
}
