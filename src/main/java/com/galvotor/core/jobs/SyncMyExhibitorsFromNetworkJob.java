/*
 * Replaces the user's followed exhibitors with the ids returned by the server. Delete operations
 * for this user's exhibitor role targets in the conference are queued first, then one insert per
 * returned id with type exhibitor, all in a single list. The list is applied as one batch, and the
 * all-exhibitors URI is notified on every run.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncMyExhibitorsFromNetworkJob extends SyncJob {

    public SyncMyExhibitorsFromNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<Long> ids = getClient().getFollowingExhibitorIds(new HashMap<String, String>());

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Remove all local following records
        ops.addAll(RoleTarget.getDeleteOperations(BaseExhibitorProvider.getRoleTargetsUri(getContext()),
                Role.MY_EXHIBITORS_ROLE, getUserId(), getConferenceId()));

        // Insert new ones
        for (long id : ids) {
            // The nulls leave the optional role target fields unset. With no returned ids, only
            // the deletes are queued.
            ops.addAll(RoleTarget.getInsertOperations(BaseExhibitorProvider.getRoleTargetsUri(getContext()),
                    Role.MY_EXHIBITORS_ROLE, getUserId(), getConferenceId(),
                    id, GalvotorDatabase.TYPE_EXHIBITOR, null,
                    null));
        }

        if (!ops.isEmpty()) {
            // Deletes and inserts share one batch, so a re-followed exhibitor is removed and
            // re-inserted in that order.
            getContentResolver().applyBatch(BaseExhibitorProvider.getAuthority(getContext()), ops);
        }

        // The notification is sent even when no batch ran.
        getContentResolver().notifyChange(BaseExhibitorProvider.getAllExhibitorsUri(getContext()), null, false);
    }
}
