/*
 * Pushes pending schedule changes: each schedule role target of this user and conference that has
 * a sync state calls addEventToSchedule for SYNC_POST or removeEventFromSchedule for SYNC_DELETE.
 * A local update or delete is queued only after the matching call succeeds. Queued operations are
 * applied in one batch, and then the events URI is notified.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import com.galvotor.api.client.ApiException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncMyScheduleToNetworkJob extends SyncJob {

    public SyncMyScheduleToNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        // The IS NOT NULL clause guarantees syncState is non-null for the equals checks below. The
        // arguments bind in order to user id, role type and conference id.
        String where = "role_owner_id = ? AND role_type_id = ? AND conference_id = ? AND sync_state IS NOT NULL";
        String[] whereArgs = new String[]{Long.toString(getUserId()), Integer.toString(Role.SCHEDULE_ROLE),
                Long.toString(getConferenceId())};

        ArrayList<RoleTarget> targets = RoleTarget.getRoleTargets(getContentResolver(),
                BaseEventProvider.getRoleTargetsUri(getContext()), where, whereArgs);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (RoleTarget target : targets) {
            long targetId = target.getTargetId();
            String syncState = target.getSyncState();
            // The label is sent as the action source key when present.
            String actionSourceKey = target.getLabel();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("event_id", Long.toString(targetId));
            // A null or empty label adds no action_source_key, so the request carries only
            // event_id.
            if (!TextUtils.isEmpty(actionSourceKey)) {
                params.put("action_source_key", actionSourceKey);
            }

            try {
                if (syncState.equals("SYNC_POST")) {
                    // The update is queued only after this call returns normally.
                    getClient().addEventToSchedule(params);

                    ops.addAll(RoleTarget.getUpdateOperations(
                            BaseEventProvider.getRoleTargetsUri(getContext()),
                            Role.SCHEDULE_ROLE, getUserId(),
                            getConferenceId(), targetId,
                            GalvotorDatabase.TYPE_EVENT, null,
                            null));
                } else if (syncState.equals("SYNC_DELETE")) {
                    // A target with any other sync state makes no call and queues nothing.
                    getClient().removeEventFromSchedule(params);

                    ops.addAll(RoleTarget.getDeleteOperations(
                            BaseEventProvider.getRoleTargetsUri(getContext()),
                            Role.SCHEDULE_ROLE, getUserId(),
                            getConferenceId(), targetId));
                }
            } catch (ApiException e) {
                // the target stays pending for the next sync; the refusal goes in this sync's result
                mSyncResult.setException(e.getResponse().getBody());
            }
        }

        // The batch holds operations only for targets whose calls succeeded.
        if (!ops.isEmpty()) {
            getContentResolver().applyBatch(BaseEventProvider.getAuthority(getContext()), ops);
        }

        // The notification is sent even when no batch ran.
        getContentResolver().notifyChange(BaseEventProvider.getEventsUri(getContext()), null, false);
    }
}
