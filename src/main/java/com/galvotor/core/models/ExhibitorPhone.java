/*
 * Builds operations that link an exhibitor to a phone row through the exhibitors_phones join
 * table, storing only the first phone in the array. The insert variant refers to the exhibitor and
 * the phone by batch back-references. The update variant deletes the old phones and links, then
 * re-inserts with the literal exhibitor id.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.galvotor.api.bean.PhoneBean;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;

import java.util.ArrayList;

public class ExhibitorPhone {

    /**
     * pExhibitorRefIndex is the exhibitor insert's slot, and pRefIndex is the slot of this list's
     * first operation. A null or empty array yields no operations.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context pContext, int pExhibitorRefIndex, int pRefIndex, PhoneBean[] pPhones) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        if (pPhones != null && pPhones.length > 0) {
            opsList.addAll(Phone.getContentProviderOperations(
                    BaseExhibitorProvider.getPhonesUri(pContext),
                    pPhones[0]));

            // The last Phone operation is taken as the one producing the phone id. For example,
            // with pRefIndex 11 and one Phone operation, phoneRef is 11, and the link insert lands
            // at 12.
            int phoneRef = pRefIndex + opsList.size() - 1;

            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsPhonesUri(pContext));

            builder.withValueBackReference("exhibitor_id", pExhibitorRefIndex);
            builder.withValueBackReference("phone_id", phoneRef);

            opsList.add(builder.build());
        }

        return opsList;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context pContext, long pExhibitorId, int pRefIndex, PhoneBean[] pPhones) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        // Phones are deleted before their join rows because the subquery finds them through
        // exhibitors_phones. If the join rows were removed first, this delete would match nothing.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newDelete(BaseExhibitorProvider.getPhonesUri(pContext));

        builder.withSelection("phones._id IN (" +
                "SELECT phone_id " +
                "FROM exhibitors_phones " +
                "WHERE exhibitor_id = ?)",
                new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        builder =
                ContentProviderOperation.newDelete(BaseExhibitorProvider.getExhibitorsPhonesUri(pContext));

        builder.withSelection("exhibitor_id = ?", new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        if (pPhones != null && pPhones.length > 0) {
            opsList.addAll(Phone.getContentProviderOperations(
                    BaseExhibitorProvider.getPhonesUri(pContext),
                    pPhones[0]));

            // The two deletes count toward the list size. With pRefIndex 4 and one Phone operation
            // the size is 3, so phoneRef is 6.
            int phoneRef = pRefIndex + opsList.size() - 1;

            builder = ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsPhonesUri(pContext));
            builder.withValue("exhibitor_id", pExhibitorId);
            builder.withValueBackReference("phone_id", phoneRef);

            opsList.add(builder.build());
        }

        return opsList;
    }

}
