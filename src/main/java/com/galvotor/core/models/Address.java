/*
 * Turns one AddressBean into a ContentValues of six address columns and wraps it in a single
 * insert for the given provider Uri, which the caller then applies.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.galvotor.api.bean.AddressBean;

import java.util.ArrayList;

public class Address {
    private static final String TAG = Address.class.getSimpleName();

    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Uri contentProviderUri, AddressBean addressBean) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentValues vals = getContentValues(addressBean);

        // Only an insert is built, never an update or delete, so applying the list twice stores
        // the address twice.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentProviderUri);

        builder.withValues(vals);

        operations.add(builder.build());

        return operations;
    }

    /**
     * Null bean fields are put as null column values rather than left out.
     */
    public static ContentValues getContentValues(AddressBean addressBean) {
        ContentValues vals = new ContentValues();

        vals.put("street", addressBean.getStreet());
        vals.put("street2", addressBean.getStreet2());
        vals.put("city", addressBean.getCity());
        vals.put("state", addressBean.getState());
        vals.put("postal_code", addressBean.getPostalCode());
        vals.put("country_code", addressBean.getCountryCode());

        return vals;
    }
}
