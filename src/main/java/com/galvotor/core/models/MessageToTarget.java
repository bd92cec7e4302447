/*
 * Builds the ContentProviderOperation lists that store a message's recipients as role-target rows
 * of type MESSAGE_TO_ROLE. The update variants first delete every recipient row of the message and
 * then insert rows for each recipient, so the stored set is replaced, not merged. The insert
 * variant serves a message whose row is inserted in the same batch.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.galvotor.api.bean.MessageItemBean;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class MessageToTarget {

    @SuppressWarnings("unused")
    public static ArrayList<ContentProviderOperation> getUpdateOperations(ContentResolver resolver, Uri targetsUri, MessageItemBean[] targets, Long messageId, long conferenceId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Delete all targets matching this message id.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(targetsUri);
        builder.withSelection("role_owner_id = ? AND role_type_id = ?", new String[]{Long.toString(messageId.longValue()), Integer.toString(Role.MESSAGE_TO_ROLE)});
        ops.add(builder.build());

        if (targets != null && targets.length > 0) {
            // Insert new targets.
            for (MessageItemBean target : targets) {
                // The recipient type is lower-cased and looked up in GalvotorDatabase.TYPES to get
                // the stored type id.
                int typeId = GalvotorDatabase.TYPES.get(target.getType().toLowerCase()).intValue();
                ops.addAll(RoleTarget.getInsertOperations(targetsUri, Role.MESSAGE_TO_ROLE, messageId.longValue(), conferenceId, target.getId().longValue(), typeId, null, null));
            }
        }

        return (ops);
    }

    @SuppressWarnings("unused")
    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context context, MessageItemBean[] targets, Long oldMessageId, Long newMessageId, long conferenceId) {
        Uri targetsUri = BaseMessageProvider.getRoleTargetsUri(context);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Delete all targets matching the old message id.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(targetsUri);
        builder.withSelection("role_owner_id = ? AND role_type_id = ?", new String[]{Long.toString(oldMessageId.longValue()), Integer.toString(Role.MESSAGE_TO_ROLE)});
        ops.add(builder.build());

        if (targets != null && targets.length > 0) {
            // Insert new targets.
            for (MessageItemBean target : targets) {
                int typeId = GalvotorDatabase.TYPES.get(target.getType().toLowerCase()).intValue();
                ops.addAll(RoleTarget.getInsertOperations(targetsUri, Role.MESSAGE_TO_ROLE, newMessageId.longValue(), conferenceId, target.getId().longValue(), typeId, null, null));
            }
        }

        return (ops);
    }

    @SuppressWarnings("unused")
    public static ArrayList<ContentProviderOperation> getInsertOperations(ContentResolver resolver, Uri targetsUri, MessageItemBean[] targets, int messageRef, long conferenceId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if (targets != null && targets.length > 0) {
            // Insert new targets.
            for (MessageItemBean target : targets) {
                int typeId = GalvotorDatabase.TYPES.get(target.getType().toLowerCase()).intValue();
                ops.addAll(RoleTarget.getInsertOperations(targetsUri, Role.MESSAGE_TO_ROLE, messageRef, conferenceId, target.getId().longValue(), typeId, null, null));
            }
        }

        return (ops);
    }
}
