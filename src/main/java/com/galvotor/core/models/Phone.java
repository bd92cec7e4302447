/*
 * Turns a phone bean into a single insert of its work, cell and fax numbers into the given phones
 * URI.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.galvotor.api.bean.PhoneBean;

import java.util.ArrayList;

public class Phone {

    @SuppressWarnings("unused")
    private static final String TAG = Phone.class.getSimpleName();

    @SuppressWarnings("unused")
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Uri phonesUri, PhoneBean phone) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentValues values = getContentValues(phone);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(phonesUri);
        builder.withValues(values);
        ops.add(builder.build());

        return (ops);
    }

    @SuppressWarnings("unused")
    public static ContentValues getContentValues(PhoneBean phone) {
        ContentValues values = new ContentValues();

        values.put("work_number", phone.getWorkNumber());
        values.put("cell_number", phone.getCellNumber());
        values.put("fax_number", phone.getFaxNumber());

        return (values);
    }
}
