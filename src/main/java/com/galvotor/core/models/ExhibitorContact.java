/*
 * Builds role-target operations that attach user contacts to an exhibitor under the
 * exhibitor-contacts role. An existing exhibitor first has all of its contact role targets
 * deleted, and the contacts are then re-added, so the stored set matches the bean.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.galvotor.api.bean.ExhibitorContactBean;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class ExhibitorContact {
    private static final String TAG = "Speaker";

    /**
     * A null pExhibitorId marks a new exhibitor, and pRefIndex is then that exhibitor's slot in
     * the batch. pConferenceId is passed to every inserted role target.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context pContext, int pRefIndex, ExhibitorContactBean[] pContacts, Long pExhibitorId, long pConferenceId) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder;

        Uri roleTargetsUri = BaseExhibitorProvider.getRoleTargetsUri(pContext);

        // The delete filters on owner and role type only, with no conference condition, so it
        // clears this exhibitor's contacts in every conference before the new contacts are
        // inserted.
        if (pExhibitorId != null) {
            builder =
                    ContentProviderOperation.newDelete(roleTargetsUri);

            builder.withSelection("role_owner_id = ? AND role_type_id = ?",
                    new String[]{Long.toString(pExhibitorId.longValue()), Integer.toString(Role.EXHIBITOR_CONTACTS_ROLE)});

            opsList.add(builder.build());
        }

        if (pContacts != null && pContacts.length > 0) {
            for (ExhibitorContactBean contact : pContacts) {
                if (pExhibitorId == null) {
                    // For a new exhibitor, pRefIndex is passed in the owner position, while the
                    // existing-exhibitor branch passes the stored id there.
                    opsList.addAll(RoleTarget.getInsertOperations(
                            roleTargetsUri,
                            Role.EXHIBITOR_CONTACTS_ROLE,
                            pRefIndex,
                            pConferenceId,
                            contact.getUserId(),
                            GalvotorDatabase.TYPE_USER,
                            null,
                            null));
                } else {
                    opsList.addAll(RoleTarget.getInsertOperations(
                            roleTargetsUri,
                            Role.EXHIBITOR_CONTACTS_ROLE,
                            pExhibitorId.longValue(),
                            pConferenceId,
                            contact.getUserId(),
                            GalvotorDatabase.TYPE_USER,
                            null,
                            null));
                }
            }
        }

        return opsList;
    }
}
