/*
 * Serves the sync_results table through insert and query calls on the inherited database mDb,
 * leaving update and delete to the base class. Query passes caller column names to SQL unmapped
 * and takes an optional row cap from a limit query parameter. getUriMatcher is redeclared
 * abstract, so each subclass must supply the matcher that addURIs has filled.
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
import android.text.TextUtils;

import com.galvotor.core.R;

public abstract class BaseSyncResultProvider extends BaseProvider {

    private static final String TAG                   = "SyncResultProvider";
    public static final String PATH_SYNC_RESULTS     = "sync_results";
    private static final int SYNC_RESULTS            = 1000;
    /**
     * Codes 1000 and 1001 stand for the collection and a numeric single-row path; insert and query
     * serve only the collection.
     */
    private static final int SYNC_RESULT_ID          = 1001;

    // @formatter:off
    public static final String[] PROJECTION = {
        "_id",
        "sync_type",
        "args",
        "download_count",
        "start",
        "finish",
        "last_updated_record_time",
        "exception"
    };
    // @formatter:on

    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_SYNC_RESULTS, SYNC_RESULTS);
        matcher.addURI(authority, PATH_SYNC_RESULTS + "/#", SYNC_RESULT_ID);
    }

    public static Uri getContentUri(Context context) {
        String authority = getAuthority(context);

        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + PATH_SYNC_RESULTS);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_sync_result);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();

        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case SYNC_RESULTS:
                // insertOrThrow throws SQLException on failure rather than returning -1, so
                // callers see the error instead of a null URI.
                Long rowId = db.insertOrThrow("sync_results", null, values);

                Uri rUri = null;
                if (rowId > 0) {
                    rUri = ContentUris.withAppendedId(uri, rowId);
                }

                return rUri;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();

        final int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case SYNC_RESULTS:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("sync_results");
                // A limit parameter caps the rows: sync_results?limit=5 adds LIMIT 5, while an
                // absent or empty value means no limit.
                String limit = uri.getQueryParameter("limit");
                if (TextUtils.isEmpty(limit)) {
                    limit = null;
                }
                // No projection map is set, so projection and selection reach SQL as written, and
                // no notification URI is attached to the cursor.
                return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
	public abstract UriMatcher getUriMatcher();
}
