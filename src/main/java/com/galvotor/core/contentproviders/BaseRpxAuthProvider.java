/*
 * Serves rpx_auths rows, each tied to an rpx_providers row by provider_id, through
 * content-provider calls on the inherited database mDb. Queries join every provider with its auth
 * rows and rename columns through a fixed alias map, while inserts, updates and deletes touch
 * rpx_auths alone. Each call matches the URI with getUriMatcher, so a subclass must register these
 * paths with addURIs under the authority from getAuthority. URIs that are not matched go to the
 * base class, except in query, which throws.
 */
package com.galvotor.core.contentproviders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galvotor.core.R;
import com.galvotor.core.util.DBUtils;
import com.galvotor.core.util.Log;

import java.util.HashMap;

public abstract class BaseRpxAuthProvider extends BaseProvider {

    private static final String TAG                = "RpxAuthProvider";
    private static final String PATH_RPX_AUTHS     = "rpx_auths";
    private static final int    RPX_AUTHS          = 100;
    private static final int    RPX_AUTH_ID        = 101;

    // @formatter:off
    public static final String[] PROJECTION = {
        "provider_id",
        "provider_name",
        "provider_descriptive_name",
        "is_linked",
        "_id",
        "identifier",
        "username",
        "user_id",
        "sync_state"
    };
    // @formatter:on

    // @formatter:off
    private static HashMap<String, String> sRpxAuthsProjectionMap;
    static {
        // Keys are the column names callers may request and values are the SQL put in their place;
        // names are table-qualified because both joined tables have an _id.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("_id", "rpx_auths._id");
        map.put("identifier", "rpx_auths.identifier");
        // Derived flag: an auth row with user_id 7 and a null sync_state gives 1, while a null
        // user_id, a provider with no auth row, or any non-null sync_state gives 0.
        map.put("is_linked", "CASE WHEN rpx_auths.user_id IS NULL OR rpx_auths.sync_state IS NOT NULL THEN 0 ELSE 1 END");
        map.put("provider_name", "rpx_providers.name");
        map.put("provider_descriptive_name", "rpx_providers.descriptive_name");
        map.put("provider_id", "rpx_providers._id");
        map.put("username", "rpx_auths.username");
        map.put("user_id", "rpx_auths.user_id");
        map.put("sync_state", "rpx_auths.sync_state");

        // Built once when the class loads and shared by every query.
        sRpxAuthsProjectionMap = DBUtils.buildProjectionMap(map);
    }
    // @formatter:on

    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_RPX_AUTHS, RPX_AUTHS);
        // The # wildcard takes one numeric segment, so rpx_auths/12 yields RPX_AUTH_ID and plain
        // rpx_auths yields RPX_AUTHS.
        matcher.addURI(authority, PATH_RPX_AUTHS + "/#", RPX_AUTH_ID);
    }

    public static Uri getContentUri(Context context) {
        String authority = getAuthority(context);

        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + PATH_RPX_AUTHS);
    }

    public static String getAuthority(Context context) {
        // The authority comes from a string resource, and addURIs must receive the same value for
        // URIs built by getContentUri to match.
        return context.getString(R.string.provider_rpx_auth);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        SQLiteDatabase db = mDb.getWritableDatabase();

        Uri rUri = null;
        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case RPX_AUTHS:
                // replace removes any row that conflicts on a unique constraint before inserting,
                // and it returns -1 on error, which leaves rUri null.
                Long rowId = db.replace("rpx_auths", null, values);
                if (rowId > 0) {
                    rUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;

            default:
                rUri = super.insert(uri, values);
        }

        return rUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();

        Cursor cursor = null;
        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case RPX_AUTHS:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                // The left outer join keeps providers that have no auth row and fills their
                // rpx_auths columns with null.
                qb.setTables("rpx_providers LEFT OUTER JOIN rpx_auths ON rpx_providers._id = rpx_auths.provider_id");
                // Requested names must be keys of the alias map or the builder throws; a null
                // projection selects every mapped column.
                qb.setProjectionMap(sRpxAuthsProjectionMap);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    // The cursor listens on the collection URI, so a notifyChange there reaches
                    // its observers.
                    cursor.setNotificationUri(getContext().getContentResolver(), BaseRpxAuthProvider.getContentUri(getContext()));
                }
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        int count = 0;

        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case RPX_AUTHS:
                // Writes go to rpx_auths only, so selection must name that table's real columns,
                // not aliases such as is_linked.
                count = db.update("rpx_auths", values, selection, selectionArgs);
                break;

            default:
                count = super.update(uri, values, selection, selectionArgs);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int uriType = getUriMatcher().match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        int count;

        switch (uriType) {
            case RPX_AUTHS:
                count = db.delete("rpx_auths", selection, selectionArgs);
                break;

            default:
                count = super.delete(uri, selection, selectionArgs);
        }

        return count;
    }
}
