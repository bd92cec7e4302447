/*
 * Handles manual syncs of the conference list or of conference tags, chosen by the job class name
 * held in the extras; the upload and periodic paths do nothing. It also builds per-conference sync
 * keys. For this adapter, BaseSyncAdapter.checkCredentials skips every check that needs a
 * conference.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.jobs.SyncConferenceTagsJob;
import com.galvotor.core.jobs.SyncConferencesJob;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.models.ZSyncResult;

import java.util.HashMap;

public class ConferenceSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = "ConferenceSyncAdapter";
    public static final String SYNC_TYPE = "ConferenceSyncAdapter";

	public ConferenceSyncAdapter(Context context, boolean autoInitialize) {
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

    /**
     * Example: conferenceId 42 and syncTypeId 3 give "ConferenceSyncAdapter_42_3".
     */
    public static String getSyncKey(long conferenceId, int syncTypeId) {
        return "ConferenceSyncAdapter_" + conferenceId + '_' + syncTypeId;
    }

	@Override
	public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // The extras must include a sync class. A null value throws at the comparison below, and
        // onPerformSync's general handler then cancels the account's syncs. A class name that
        // matches neither branch does nothing.
        String syncClass = getSyncClass(extras);
        AndroidConfiguration config;
        HashMap<String, String> params;
        SyncJob syncJob = null;

        if (syncClass.equals(SyncConferencesJob.class.getName())) {
            // The conference list is fetched with no conference id in the configuration.
            config = new AndroidConfiguration(getContext(), null);
            String terms = extras.getString(TERMS_KEY);
            params = new HashMap<String, String>();
            params.put("conference_page", "1");

            // Search terms and the updated filter are exclusive. With terms, the search ignores
            // the last sync time; without them, only conferences updated since the last recorded
            // record are requested.
            if (!TextUtils.isEmpty(terms)) {
                params.put(TERMS_KEY, terms);
            } else {
                params.put("updated", ZSyncResult.getLastUpdatedRecordTime(config, SyncConferencesJob.class));
            }

            syncJob = new SyncConferencesJob(config, params);
            syncJob.run();
            // Clears the first-sync flag on the adapter's own configuration, not the job's, and
            // only after run returns.
            getConfig().setFirstSyncFlag(syncJob.getSyncType(), false);
        } else if (syncClass.equals(SyncConferenceTagsJob.class.getName())) {
            // Resolved from the extras, falling back to the configured conference.
            long conferenceId = getConferenceId(extras);
            config = new AndroidConfiguration(getContext(), conferenceId);
            syncJob = new SyncConferenceTagsJob(config);
            syncJob.run();
            getConfig().setFirstSyncFlag(syncJob.getSyncType(), false);
        }
	}
}
