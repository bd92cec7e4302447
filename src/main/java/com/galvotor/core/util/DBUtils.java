/*
 * Provides static helpers for building provider SQL fragments and for swapping the shared
 * GalvotorDatabase helper under the app's content providers. The projection and selection helpers
 * only build strings. closeDB and reopenDB work as a pair: closeDB closes the database, detaches
 * the helper from eleven providers and clears the static instance, so the next getInstance call in
 * reopenDB creates a fresh helper. reopenDB then attaches that helper to the same providers.
 */
package com.galvotor.core.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.contentproviders.BaseMenuItemProvider;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.contentproviders.BaseProvider;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.contentproviders.BaseRpxProviderProvider;
import com.galvotor.core.contentproviders.BaseSyncResultProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.HashMap;
import java.util.Map;

/*
 * Static DB utilities.
 */
public class DBUtils
{
	/**
	 * Maps each column alias to "<expression> AS <alias>", so {"name" → "users.name"} yields
	 * {"name" → "users.name AS name"}; the input map is left unchanged.
	 */
	public static HashMap<String, String> buildProjectionMap(HashMap<String, String> columns)
    {
        HashMap<String, String> projectionMap = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : columns.entrySet())
		{
         final String value = entry.getValue();
		 final String key = entry.getKey();
		 projectionMap.put(key, value + " AS " + key);
        }

        return projectionMap;
    }

	
    /**
     * Joins with the operator and wraps only the new clause in parentheses, so ("a=1", "b=2",
     * "AND") gives "a=1 AND (b=2)"; a null or empty original returns newSelection as is.
     */
    public static String appendSelection(String originalSelection, String newSelection,
            String operator)
    {
        String selection = originalSelection;

        if (!TextUtils.isEmpty(originalSelection)) {
            selection += " " + operator + " (" + newSelection + ")";
        } else {
            selection = newSelection;
        }

        return selection;
    }
    
    /**
     * Closes the GalvotorDatabase instance and detaches it from all content providers.
     * <p/>
     * @param context
     */
    public static void closeDB(Context context)
    {
        // close the db and null out instance
        GalvotorDatabase helper = GalvotorDatabase.getInstance(context);
        // Getting the writable database opens it if needed, so the close calls below act on a live
        // connection.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.close();
        helper.close();

        // Must list the same authorities as reopenDB, or a provider would keep the old helper or
        // never receive the new one.
        String[] authorities = new String[] {
            BaseConferenceProvider.getAuthority(context),
            BaseUserProvider.getAuthority(context),
            BaseEventProvider.getAuthority(context),
            BaseExhibitorProvider.getAuthority(context),
            BaseCheckInProvider.getAuthority(context),
            BaseMessageProvider.getAuthority(context),
            BaseMapProvider.getAuthority(context),
            BaseMenuItemProvider.getAuthority(context),
            BaseSyncResultProvider.getAuthority(context),
            BaseRpxAuthProvider.getAuthority(context),
            BaseRpxProviderProvider.getAuthority(context),
        };

        for (String authority : authorities) {
            // Each provider must run in this process, since the local provider object is cast and
            // changed directly; the client is released after each change.
            ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(
                    authority);
            BaseProvider provider = (BaseProvider)cpc.getLocalContentProvider();
            // A null helper leaves the provider with no database until reopenDB attaches a new
            // one.
            provider.setOpenHelper(null);
            cpc.release();
        }

        // null out the static instance
        GalvotorDatabase.setInstance(null);
    }

    /**
     * Reopens the GalvotorDatabase instance and attaches it to all content providers.
     * <p/>
     * @param context
     */
    public static void reopenDB(Context context)
    {
        // instantiate a new instance
        GalvotorDatabase helper = GalvotorDatabase.getInstance(context);
        // With the static instance cleared by closeDB, getInstance builds a new helper; opening
        // and closing the writable database once makes the open happen here rather than on a
        // provider's first query.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.close();

        String[] authorities = new String[] {
            BaseConferenceProvider.getAuthority(context),
            BaseUserProvider.getAuthority(context),
            BaseEventProvider.getAuthority(context),
            BaseExhibitorProvider.getAuthority(context),
            BaseCheckInProvider.getAuthority(context),
            BaseMessageProvider.getAuthority(context),
            BaseMapProvider.getAuthority(context),
            BaseMenuItemProvider.getAuthority(context),
            BaseSyncResultProvider.getAuthority(context),
            BaseRpxAuthProvider.getAuthority(context),
            BaseRpxProviderProvider.getAuthority(context),
        };

        for (String authority : authorities) {
            ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(
                    authority);
            BaseProvider provider = (BaseProvider)cpc.getLocalContentProvider();
            // Every provider gets this same helper instance.
            provider.setOpenHelper(helper);
            cpc.release();
        }
    }
}
