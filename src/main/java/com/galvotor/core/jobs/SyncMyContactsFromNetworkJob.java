/*
 * Replaces the local contact list with the user ids the server says the current user follows.
 * Delete operations for this user's contact role targets in the conference are queued first,
 * followed by one insert per returned id with type user. Both go in one list, so an id that is
 * returned again is re-inserted after the deletes run. Users observers are notified at the end of
 * every run.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncMyContactsFromNetworkJob extends SyncJob {

    public SyncMyContactsFromNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<Long> ids = getClient().getFollowingUserIds(new HashMap<String, String>());

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Remove all local following records
        ops.addAll(RoleTarget.getDeleteOperations(BaseUserProvider.getRoleTargetsUri(getContext()),
                Role.CONTACTS_ROLE, getUserId(), getConferenceId()));

        // Insert new ones
        for (long id : ids) {
            // The two nulls leave the optional role target fields unset. An empty id list queues
            // only the deletes.
            ops.addAll(RoleTarget.getInsertOperations(BaseUserProvider.getRoleTargetsUri(getContext()),
                    Role.CONTACTS_ROLE, getUserId(), getConferenceId(),
                    id, GalvotorDatabase.TYPE_USER, null,
                    null));
        }

        if (!ops.isEmpty()) {
            getContentResolver().applyBatch(BaseUserProvider.getAuthority(getContext()), ops);
        }

        // The users URI is notified even when the batch was skipped, so user lists refresh after
        // every run.
        getContentResolver().notifyChange(BaseUserProvider.getUsersUri(getContext()), null, false);
    }

}
