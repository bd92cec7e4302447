/*
 * Builds the batch operations that replace every stored day of one conference. A delete of all day
 * rows for that conference comes first, then one insert per day string. That order lets the new
 * rows survive the delete. An empty list yields only the delete, which clears the conference's
 * days.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galvotor.core.contentproviders.BaseConferenceProvider;

import java.util.ArrayList;

public class ConferenceDay {
    public static ArrayList<ContentProviderOperation> getOps(Context context, long conferenceId, ArrayList<String> days) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        Uri uri = BaseConferenceProvider.getDaysUri(context);

        // delete existing days from local storage
        builder = ContentProviderOperation.newDelete(uri);
        // Only rows of this conference are removed; other conferences' days are untouched.
        builder.withSelection("conference_days.conference_id = ?", new String[] {Long.toString(conferenceId)});
        operations.add(builder.build());

        // reinsert all days
        for(String day : days) {
            builder = ContentProviderOperation.newInsert(uri);
            ContentValues values = getContentValues(conferenceId, day);
            builder.withValues(values);
            operations.add(builder.build());
        }

        return operations;
    }

    /**
     * One row per day: the conference id plus the day string as given.
     */
    public static ContentValues getContentValues(long conferenceId, String day) {
        ContentValues values = new ContentValues();
        values.put("conference_id", conferenceId);
        values.put("day", day);
        return values;
    }
}
