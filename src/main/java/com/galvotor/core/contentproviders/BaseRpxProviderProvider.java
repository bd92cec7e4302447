/*
 * Serves the rpx_providers table through content-provider calls on the inherited database mDb,
 * reading the one table with no join. Query columns pass through a fixed map of table-qualified
 * names, insert replaces conflicting rows, and update and delete apply the caller's selection
 * directly. URI matching depends on a matcher supplied by a subclass, into which addURIs has
 * registered these paths under the authority from getAuthority. URIs that are not matched fall to
 * the base class, except in query, which throws.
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

public abstract class BaseRpxProviderProvider extends BaseProvider {

    private static final String TAG                   = "RpxProvider";
    private static final String PATH_RPX_PROVIDERS    = "rpx_providers";
    private static final int    RPX_PROVIDERS         = 100;
    /**
     * Match codes: RPX_PROVIDERS for the rpx_providers collection and RPX_PROVIDER_ID for one row
     * addressed as rpx_providers/ followed by a number.
     */
    private static final int    RPX_PROVIDER_ID       = 101;

    // @formatter:off
    public static final String[] PROJECTION = {
        "_id",
        "name",
        "descriptive_name",
        "enabled_for_sharing",
        "enabled_for_signup",
        "position"
    };
    // @formatter:on

    // @formatter:off
    private static HashMap<String, String> sRpxProvidersProjectionMap;
    static {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("_id", "rpx_providers._id");
        map.put("descriptive_name", "rpx_providers.descriptive_name");
        map.put("enabled_for_sharing", "rpx_providers.enabled_for_sharing");
        map.put("enabled_for_signup", "rpx_providers.enabled_for_signup");
        map.put("name", "rpx_providers.name");
        map.put("position", "rpx_providers.position");

        // Built once when the class loads and shared by every query.
        sRpxProvidersProjectionMap = DBUtils.buildProjectionMap(map);
    }
    // @formatter:on

    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_RPX_PROVIDERS, RPX_PROVIDERS);
        matcher.addURI(authority, PATH_RPX_PROVIDERS + "/#", RPX_PROVIDER_ID);
    }

    public static Uri getContentUri(Context context) {
        String authority = getAuthority(context);

        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + PATH_RPX_PROVIDERS);
    }

    public static String getAuthority(Context context) {
        // Reads the authority from the provider_rpx_provider string resource, which must be the
        // value passed to addURIs.
        return context.getString(R.string.provider_rpx_provider);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        SQLiteDatabase db = mDb.getWritableDatabase();

        Uri rUri = null;
        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case RPX_PROVIDERS:
                // replace removes any row conflicting on a unique constraint before inserting; a
                // -1 error result leaves the returned URI null.
                Long rowId = db.replace("rpx_providers", null, values);
                if (rowId > 0) {
                    rUri = ContentUris.withAppendedId(uri, rowId);
                }
                break;

            default:
                // Any other code, including a single-row rpx_providers/# URI, is handled by the
                // base class.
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
            case RPX_PROVIDERS:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("rpx_providers");
                // Only names in the alias map may be requested, or the builder throws; a null
                // projection returns every mapped column.
                qb.setProjectionMap(sRpxProvidersProjectionMap);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    // The cursor listens on the collection URI, so a notifyChange there reaches
                    // its observers.
                    cursor.setNotificationUri(getContext().getContentResolver(), BaseRpxProviderProvider.getContentUri(getContext()));
                }
                break;

            default:
                // Single-row URIs are not served by query and end up here too.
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
            case RPX_PROVIDERS:
                count = db.update("rpx_providers", values, selection, selectionArgs);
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
            case RPX_PROVIDERS:
                // A null selection deletes every row of rpx_providers; the return value is the
                // number of rows removed.
                count = db.delete("rpx_providers", selection, selectionArgs);
                break;

            default:
                count = super.delete(uri, selection, selectionArgs);
        }

        return count;
    }
}
