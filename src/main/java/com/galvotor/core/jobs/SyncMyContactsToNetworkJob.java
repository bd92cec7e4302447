/*
 * Pushes pending changes to the user's contacts: each contact role target of this user and
 * conference that has a sync state becomes a follow call for SYNC_POST or an unfollow call for
 * SYNC_DELETE. A local operation is queued only after its call succeeds: an update after a follow,
 * a delete after an unfollow. All queued operations are applied in one batch, and then user
 * observers are notified.
 */
package com.galvotor.core.jobs;

import android.content.ContentProviderOperation;

import com.galvotor.api.client.ApiException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncMyContactsToNetworkJob extends SyncJob {

    public SyncMyContactsToNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        // The IS NOT NULL clause keeps syncState non-null below, so equals can be called on it
        // directly. The three placeholders bind in order to user id, role type and conference id.
        String where = "role_owner_id = ? AND role_type_id = ? AND conference_id = ? AND sync_state IS NOT NULL";
        String[] whereArgs = new String[]{Long.toString(getUserId()), Integer.toString(Role.CONTACTS_ROLE),
                Long.toString(getConferenceId())};

        ArrayList<RoleTarget> targets = RoleTarget.getRoleTargets(getContentResolver(),
                BaseUserProvider.getRoleTargetsUri(getContext()), where, whereArgs);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (RoleTarget target : targets) {
            long targetId = target.getTargetId();
            String syncState = target.getSyncState();

            HashMap<String, String> params = new HashMap<String, String>();
            // The contact is identified by user_id, and the same params serve both follow and
            // unfollow.
            params.put("user_id", Long.toString(targetId));

            try {
                if (syncState.equals("SYNC_POST")) {
                    // The update is queued only after followUser returns, so a call that throws
                    // queues nothing for this target.
                    getClient().followUser(params);

                    ops.addAll(RoleTarget.getUpdateOperations(
                            BaseUserProvider.getRoleTargetsUri(getContext()),
                            Role.CONTACTS_ROLE, getUserId(),
                            getConferenceId(), targetId,
                            GalvotorDatabase.TYPE_USER, null,
                            null));
                } else if (syncState.equals("SYNC_DELETE")) {
                    // A target with any other sync state makes no call and queues nothing.
                    getClient().unfollowUser(params);

                    ops.addAll(RoleTarget.getDeleteOperations(
                            BaseUserProvider.getRoleTargetsUri(getContext()),
                            Role.CONTACTS_ROLE, getUserId(),
                            getConferenceId(), targetId));
                }
            } catch (ApiException e) {
                // the target stays pending for the next sync; the refusal goes in this sync's result
                mSyncResult.setException(e.getResponse().getBody());
            }
        }

        // Only targets whose calls succeeded contribute operations, and they are applied together.
        if (!ops.isEmpty()) {
            getContentResolver().applyBatch(BaseUserProvider.getAuthority(getContext()), ops);
        }

        getContentResolver().notifyChange(BaseUserProvider.getUsersUri(getContext()), null, false);
    }
}
