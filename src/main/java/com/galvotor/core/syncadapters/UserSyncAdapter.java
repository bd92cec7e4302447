/*
 * Handles user-data syncs, running each job directly on the calling thread rather than through a
 * pool. Upload-only syncs push contacts for every conference where the current user has the
 * contacts role. Manual syncs run the interest-tag upload only when the extras name that job's
 * class, and automatic syncs do nothing. Each job gets an AndroidConfiguration built for a single
 * conference id.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.jobs.SyncInterestTagsToNetworkJob;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncMyContactsToNetworkJob;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;

/**
 * Sync adapter for user related data.
 */
public class UserSyncAdapter extends BaseSyncAdapter
{
    private static final String TAG = "UserSyncAdapter";

    public UserSyncAdapter(final Context context, final boolean autoInitialize)
    {
        super(context, autoInitialize);
    }

    @Override
    public void performUploadOnlySync(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult)
            throws Exception
    {
        ContentResolver cr = getContext().getContentResolver();

        // Conferences come from the role-targets table, filtered by the current user and the
        // contacts role; an empty list means no job runs.
        ArrayList<Long> conferenceIds =
                RoleTarget.getConferenceIdsForSync(cr, BaseUserProvider.getRoleTargetsUri(getContext()),
                        getCurrentUserId(), Role.CONTACTS_ROLE);
        for (Long conferenceId : conferenceIds) {
            AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);

            // Jobs run one after another, each finishing before the next conference is handled,
            // and an exception from one stops the rest.
            SyncJob job = new SyncMyContactsToNetworkJob(config);
            job.execute();
        }
    }

    @Override
    public void performManualSync(Account account, Bundle extras, String conferenceAuthority,
                                  ContentProviderClient provider, SyncResult syncResult)
            throws Exception
    {
        long conferenceId = getConferenceId(extras);

        // The sync class must be non-null, since equals is called on it; any value other than the
        // interest-tag job's fully qualified class name makes this sync a no-op.
        String syncClass = getSyncClass(extras);
        AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);

        if (syncClass.equals(SyncInterestTagsToNetworkJob.class.getName())) {
            SyncJob job = new SyncInterestTagsToNetworkJob(config);
            job.execute();
        }
    }


    /**
     * Automatic syncs are accepted and ignored.
     */
    @Override
    public void performAutomaticSync(Account account, Bundle bundle, String authority,
                                     ContentProviderClient cpc, SyncResult syncResult)
            throws Exception
    {
        // not supported
    }
}
