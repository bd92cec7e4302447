/*
 * Only the upload path does work: it runs a single SyncRpxAuthsToNetworkJob. Manual and periodic
 * requests do nothing.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncRpxAuthsToNetworkJob;

public class RpxAuthSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = "RpxAuthSyncAdapter";

	public RpxAuthSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}

	@Override
	public void performUploadOnlySync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // Unlike the other upload paths, this runs one job with no conference id rather than one
        // job per conference.
        final AndroidConfiguration config = new AndroidConfiguration(getContext(), null);
        final SyncJob job = new SyncRpxAuthsToNetworkJob(config);
        job.execute();
	}
	
	@Override
	public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception {
        // No-op
	}
}
