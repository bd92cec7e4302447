/*
 * Replaces the user's schedule with the event ids the server reports as attended. Delete
 * operations for this user's schedule role targets in the conference are queued first, then one
 * insert per returned id with type event. The list is applied as one batch, and the events URI is
 * notified on every run.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncMyScheduleFromNetworkJob extends SyncJob {

    public SyncMyScheduleFromNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<Long> ids = getClient().getAttendingEventIds(new HashMap<String, String>());

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Remove all local attending records
        ops.addAll(RoleTarget.getDeleteOperations(BaseEventProvider.getRoleTargetsUri(getContext()),
                Role.SCHEDULE_ROLE, getUserId(), getConferenceId()));

        // Insert new ones
        for (long id : ids) {
            // The nulls leave the optional role target fields unset. An empty id list queues only
            // the deletes.
            ops.addAll(RoleTarget.getInsertOperations(BaseEventProvider.getRoleTargetsUri(getContext()),
                    Role.SCHEDULE_ROLE, getUserId(), getConferenceId(),
                    id, GalvotorDatabase.TYPE_EVENT, null,
                    null));
        }

        if (!ops.isEmpty()) {
            // Because deletes come before inserts in the same batch, an event still on the
            // server's list ends up present.
            getContentResolver().applyBatch(BaseEventProvider.getAuthority(getContext()), ops);
        }

        // The notification is sent even when no batch was applied.
        getContentResolver().notifyChange(BaseEventProvider.getEventsUri(getContext()), null, false);
    }
}
