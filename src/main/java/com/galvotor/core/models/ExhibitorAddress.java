/*
 * Builds operations that link an exhibitor to an address row through the exhibitors_addresses join
 * table. Only the first element of the address array is ever stored. The insert variant finds the
 * exhibitor by back-reference. The update variant first deletes the exhibitor's old addresses and
 * links, then inserts again with the literal exhibitor id.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.galvotor.api.bean.AddressBean;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;

import java.util.ArrayList;

public class ExhibitorAddress {

    /**
     * pExhibitorRefIndex is the batch slot of the exhibitor insert. pRefIndex is the slot that
     * this list's first operation will occupy. A null or empty array yields no operations.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context pContext, int pExhibitorRefIndex, int pRefIndex, AddressBean[] pAddresses) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        if (pAddresses != null && pAddresses.length > 0) {
            opsList.addAll(Address.getContentProviderOperations(
                    BaseExhibitorProvider.getAddressesUri(pContext),
                    pAddresses[0]));

            // The code treats the last operation returned by Address as the one whose result holds
            // the address id. For example, with pRefIndex 11 and a single Address operation,
            // addressRef is 11.
            int addressRef = pRefIndex + opsList.size() - 1;

            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsAddressesUri(pContext));

            builder.withValueBackReference("exhibitor_id", pExhibitorRefIndex);
            builder.withValueBackReference("address_id", addressRef);

            opsList.add(builder.build());
        }

        return opsList;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context pContext, long pExhibitorId, int pRefIndex, AddressBean[] pAddresses) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        // Address rows are deleted through the join table before the join rows are removed. The
        // subquery reads exhibitors_addresses, so running these two deletes in the opposite order
        // would find no links and leave the old addresses behind.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newDelete(BaseExhibitorProvider.getAddressesUri(pContext));

        builder.withSelection("addresses._id IN ( " +
                "SELECT address_id FROM exhibitors_addresses" +
                    " WHERE exhibitor_id = ?)", new String[] {Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        builder =
                ContentProviderOperation.newDelete(BaseExhibitorProvider.getExhibitorsAddressesUri(pContext));

        builder.withSelection("exhibitor_id = ?",
                new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        if (pAddresses != null && pAddresses.length > 0) {
            opsList.addAll(Address.getContentProviderOperations(
                    BaseExhibitorProvider.getAddressesUri(pContext),
                    pAddresses[0]));

            // The two deletes already occupy slots in this list. With pRefIndex 5 and one Address
            // operation the size is 3, so addressRef is 7.
            int addressRef = pRefIndex + opsList.size() - 1;

            builder = ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsAddressesUri(pContext));
            builder.withValue("exhibitor_id", pExhibitorId);
            builder.withValueBackReference("address_id", addressRef);

            opsList.add(builder.build());
        }

        return opsList;
    }

}
