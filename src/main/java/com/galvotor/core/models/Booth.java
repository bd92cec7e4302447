/*
 * Builds provider operations that store an exhibitor's booths. With an exhibitorId it deletes that
 * exhibitor's booths and inserts the new ones with that id; without one, each insert takes
 * exhibitor_id by back-reference from an earlier operation in the caller's batch.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.galvotor.api.bean.BoothBean;

import java.util.ArrayList;

public class Booth {
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(ContentResolver cr, Uri contentProviderUri, int exhibitorRefIndex, BoothBean[] booths, Long exhibitorId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ArrayList<ContentValues> valsArray = getContentValues(booths);

        if(exhibitorId != null) {
            //delete all the exhibitor's booths first
            ContentProviderOperation.Builder delBuilder = ContentProviderOperation.newDelete(contentProviderUri);

            // Placed before the inserts so the whole booth set is replaced; a booth absent from
            // booths is removed.
            delBuilder.withSelection("exhibitor_id = ?", new String[] { Long.toString(exhibitorId) });
            operations.add(delBuilder.build());
        }

        for(ContentValues vals : valsArray) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentProviderUri);

            builder.withValues(vals);

            if(exhibitorId != null) {
                builder.withValue("exhibitor_id", exhibitorId);
            } else {
                // exhibitorRefIndex counts from the start of the batch the caller applies, e.g. 0
                // when the exhibitor insert comes first; that operation's result id is used.
                builder.withValueBackReference("exhibitor_id", exhibitorRefIndex);
            }

            operations.add(builder.build());
        }

        return operations;
    }

    public static ArrayList<ContentValues> getContentValues(BoothBean[] booths) {
        ArrayList<ContentValues> allVals = new ArrayList<>();

        // A null array gives an empty list, leaving at most the delete.
        if(booths != null) {
            for(BoothBean booth : booths) {
                ContentValues vals = new ContentValues();
                vals.put("feature_id", booth.getId());
                vals.put("booth_name", booth.getBoothName());
                vals.put("building_name", booth.getBuildingName());

                allVals.add(vals);
            }
        }

        return allVals;
    }
}
