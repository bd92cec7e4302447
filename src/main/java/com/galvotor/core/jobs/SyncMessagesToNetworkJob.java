/*
 * Walks the messages marked for sync and pushes each one according to its sync state: SYNC_POST
 * sends a new message, and SYNC_PUT archives a message that has a server id. A successful call
 * updates the local record from the server's bean. An ApiException is logged and the local message
 * is deleted, so a refused message is not retried. Messages in other states are left alone, and
 * observers are notified once after the loop.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.MessageBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Message;
import com.galvotor.core.models.RoleTarget;
import com.galvotor.core.util.Log;

import java.util.HashMap;

/**
 * Send outgoing messages to the network and handle responses.
 */
public class SyncMessagesToNetworkJob extends SyncJob {

    private static final String TAG = "SyncMessagesToNetworkJob";

    public SyncMessagesToNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        for (Message message : Message.getMessagesForSync(getContext())) {
            if (message.getSyncState().equals("SYNC_POST")) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("message[subject]", message.getSubject());
                params.put("message[body]", message.getBody());

                // Only the first recipient target is used. Its type decides which recipient
                // parameter is added.
                RoleTarget target = message.getToRoleTargets().get(0);

                // A target type other than user or exhibitor adds no recipient parameter, and the
                // message is still sent.
                switch (target.getTargetTypeId()) {
                    case GalvotorDatabase.TYPE_USER:
                        params.put("message[to_user_id]", Long.toString(target.getTargetId()));
                        break;
                    case GalvotorDatabase.TYPE_EXHIBITOR:
                        params.put("message[to_exhibitor_id]", Long.toString(target.getTargetId()));
                        break;
                }

                try {
                    // Only ApiException is caught. Any other exception ends the loop and skips the
                    // final change notification.
                    MessageBean bean = getClient().sendMessage(params);
                    message.update(getContext(), bean);
                } catch (ApiException e) {
                    Log.e(TAG, e.toString(), e);
                    message.delete(getContext());
                }
            } else if (message.getSyncState().equals("SYNC_PUT")) {
                // A message without an id makes no call and is not modified here, so it keeps its
                // SYNC_PUT state.
                if (message.getId() != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", Long.toString(message.getId()));

                    try {
                        MessageBean bean = getClient().archiveMessage(params);
                        message.update(getContext(), bean);
                    } catch (ApiException e) {
                        Log.e(TAG, e.toString(), e);
                        message.delete(getContext());
                    }
                }
            }
        }

        // Notify observers of message changes
        Message.notifyChange(getContext(), false);
    }
}
