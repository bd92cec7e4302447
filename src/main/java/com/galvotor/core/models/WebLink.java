/*
 * Defines the known web link types, builds the insert for a web link row, and maps between a
 * type's stored id, its key text and its drawable. The stored link_type_id is the constant's
 * ordinal in KEYS, which every mapping here compares against.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.galvotor.core.R;

import java.util.ArrayList;

public class WebLink {
    /**
     * Ordinals are stored as link_type_id, so reordering or inserting constants changes the
     * meaning of rows already stored.
     */
    public static enum KEYS {
        FACEBOOK,
        TWITTER,
        LINKEDIN,
        BLOG,
        RSS,
        WEBSITE,
        MYSPACE
    }

    /**
     * Returns a single insert, so callers can treat the last element as the web link insert.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Uri contentUri, String link, Integer linkTypeId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();

        values.put("link", link);
        values.put("link_type_id", linkTypeId);

        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(contentUri);
        op.withValues(values);
        operations.add(op.build());

        return operations;
    }

    /**
     * Case-insensitive: "Twitter" upper-cases to TWITTER, ordinal 1; an unknown key such as
     * "Other" throws IllegalArgumentException and yields null. A null key throws
     * NullPointerException, which is not caught.
     */
    public static Integer getTypeIdFromKey(String key) {
        int id;
        Integer result = null;

        try {
            id = KEYS.valueOf(key.toUpperCase()).ordinal();
        } catch (IllegalArgumentException e) {
            id = -1;
        }

        if (id >= 0) {
            result = id;
        }

        return result;
    }

    /**
     * Display-cased key for a type id, e.g. 2 gives "LinkedIn", which getTypeIdFromKey maps back
     * to 2; ids outside 0 to 6 give null.
     */
    public static String getKeyFromTypeId(int typeId) {
        String key = null;

        if (typeId == WebLink.KEYS.FACEBOOK.ordinal()) {
            key = "Facebook";
        } else if (typeId == WebLink.KEYS.TWITTER.ordinal()) {
            key = "Twitter";
        } else if (typeId == WebLink.KEYS.LINKEDIN.ordinal()) {
            key = "LinkedIn";
        } else if (typeId == WebLink.KEYS.BLOG.ordinal()) {
            key = "Blog";
        } else if (typeId == WebLink.KEYS.RSS.ordinal()) {
            key = "Rss";
        } else if (typeId == WebLink.KEYS.WEBSITE.ordinal()) {
            key = "Website";
        } else if (typeId == WebLink.KEYS.MYSPACE.ordinal()) {
            key = "Myspace";
        }

        return key;
    }

    /**
     * Drawable for a type id, or null for ids outside the KEYS ordinals.
     */
    public static Integer getImageResIdFromTypeId(int typeId) {
        Integer resId = null;

        if (typeId == WebLink.KEYS.FACEBOOK.ordinal()) {
            resId = R.drawable.facebook;
        } else if (typeId == WebLink.KEYS.TWITTER.ordinal()) {
            resId = R.drawable.twitter;
        } else if (typeId == WebLink.KEYS.LINKEDIN.ordinal()) {
            resId = R.drawable.linkedin;
        } else if (typeId == WebLink.KEYS.BLOG.ordinal()) {
            resId = R.drawable.blog;
        } else if (typeId == WebLink.KEYS.RSS.ordinal()) {
            resId = R.drawable.rss;
        } else if (typeId == WebLink.KEYS.WEBSITE.ordinal()) {
            resId = R.drawable.website;
        } else if (typeId == WebLink.KEYS.MYSPACE.ordinal()) {
            resId = R.drawable.myspace;
        }

        return resId;
    }


}
