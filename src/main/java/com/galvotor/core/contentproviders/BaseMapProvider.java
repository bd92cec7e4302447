/*
 * Serves map data through a content provider. It registers URI patterns for maps, worlds, data
 * sources, tiles and features, and builds their content URIs from an authority read from string
 * resources. It handles the map and feature cases of insert, query, update and delete itself and
 * passes every other match up to BaseProvider. Map queries read the SQLite database in mDb through
 * SQLiteQueryBuilder, register the maps URI for change notification and may request a sync.
 * openFile serves read-only files from the app's files directory. These cases are reached only if
 * getUriMatcher returns a matcher that addURIs has filled.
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
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.galvotor.core.R;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.galvotor.core.util.DBUtils;
import com.galvotor.core.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public abstract class BaseMapProvider extends BaseProvider {
    /**
     * Match codes returned by the UriMatcher. WORLDS, DATA_SOURCES and TILES have no case of their
     * own below, so they always reach BaseProvider's methods.
     */
    private static final int MAPS = 100;
    private static final int MAP_ID = 101;
    private static final int WORLDS = 200;
    private static final int DATA_SOURCES = 300;
    private static final int TILES = 400;
    private static final int FEATURES = 500;

    private static final String TAG = "MapProvider";

    private static final String PATH_MAPS = "maps";
    private static final String PATH_WORLDS = "worlds";
    private static final String PATH_DATA_SOURCES = "data_sources";
    private static final String PATH_TILES = "tiles";
    private static final String PATH_FEATURES = "features";

    /**
     * Maps client column names to qualified columns. subdomain comes from the conferences table,
     * so it resolves only in a query that joins conferences, as getMap does.
     */
    private static HashMap<String, String> sMapsProjectionMap;
    static {
        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "maps._id");
        projectionMap.put("conference_id", "maps.conference_id");
        projectionMap.put("name", "maps.name");
        projectionMap.put("facet", "maps.facet");
        projectionMap.put("json", "maps.json");
        projectionMap.put("subdomain", "conferences.subdomain");
        sMapsProjectionMap = DBUtils.buildProjectionMap(projectionMap);
    }

    /**
     * Column set for a list of maps, while MAP_PROJECTION is for one map and includes subdomain,
     * which only the joined single-map query can supply.
     */
    public static final String[] MAPS_PROJECTION = new String[] {
            "_id", "name"
    };

    public static final String[] MAP_PROJECTION = new String[] {
            "_id", "conference_id",
            "name", "facet",
            "json", "subdomain"
    };

    /**
     * Registers the six patterns under the given authority. In maps/#, the # matches only a
     * numeric segment, so maps/abc gives NO_MATCH.
     */
    public static void addURIs(UriMatcher uriMatcher, String authority) {
        uriMatcher.addURI(authority, PATH_MAPS, MAPS);
        uriMatcher.addURI(authority, PATH_MAPS + "/#", MAP_ID);
        uriMatcher.addURI(authority, PATH_WORLDS, WORLDS);
        uriMatcher.addURI(authority, PATH_DATA_SOURCES, DATA_SOURCES);
        uriMatcher.addURI(authority, PATH_TILES, TILES);
        uriMatcher.addURI(authority, PATH_FEATURES, FEATURES);
    }

    public static Uri getBaseContentUri(Context context) {
        String authority = getAuthority(context);
        return Uri.parse("content://" + authority);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_map);
    }

    public static Uri getMapsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_MAPS).build();
    }

    public static Uri getWorldsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_WORLDS).build();
    }

    public static Uri getDataSourcesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_DATA_SOURCES).build();
    }

    public static Uri getTilesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_TILES).build();
    }

    public static Uri getFeaturesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_FEATURES).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Resolves the URI path against the app's private files directory, so path /maps/x.json
        // becomes <filesDir>/maps/x.json.
        File baseDir = getContext().getFilesDir();
        File path = new File(baseDir, uri.getPath());

        ParcelFileDescriptor pfd = null;

        // Rejects paths that escape the files directory, for example through .. segments. The
        // caller then gets null rather than an exception.
        if (!isInsideDirectory(baseDir, path)) {
            Log.e(TAG, "Error finding: " + path.getAbsolutePath());
            return pfd;
        }

        try {
            // The file is opened read-only. A missing file is logged and null is returned.
            pfd = ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error finding: " + path.getAbsolutePath() + "\n" + e.toString());
        }

        return pfd;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The added separator stops sibling prefixes from matching. With base /data/files,
            // /data/files2/x fails, while /data/files/x passes.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either canonical path cannot be resolved, the file is treated as outside the
            // directory.
            return false;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = getUriMatcher().match(uri);
        final SQLiteDatabase db = mDb.getWritableDatabase();

        int count;
        switch (match) {
            case FEATURES:
                // Deletes feature rows with the caller's own selection. With a null selection,
                // every feature row is removed.
                count = db.delete("features", selection, selectionArgs);
                break;

            default:
                count = super.delete(uri, selection, selectionArgs);
                break;
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        int uriType = getUriMatcher().match(uri);
        long newId;

        switch (uriType) {
            case MAPS:
                // insertOrThrow throws SQLException on a constraint failure instead of returning
                // -1.
                newId = db.insertOrThrow("maps", null, values);
                break;

            case FEATURES:
                // replaceOrThrow deletes any row that conflicts on a unique constraint, then
                // inserts the new one.
                newId = db.replaceOrThrow("features", null, values);
                break;

            default:
                return super.insert(uri, values);
        }

        Uri newUri = null;

        // A positive row id is appended to the request URI. For example, id 12 on .../maps gives
        // .../maps/12. Otherwise null is returned.
        if (newId > 0) {
            newUri = ContentUris.withAppendedId(uri, newId);
        }

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        int uriType = getUriMatcher().match(uri);

        Cursor cursor;

        switch (uriType) {
            case MAPS:
                cursor = getMaps(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case MAP_ID:
                cursor = getMap(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            default:
                // Delegated queries return at once, without the notification URI or sync request
                // below.
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
                return cursor;
        }

        if (cursor != null) {
            Context context = getContext();
            // Both map cases listen on the maps collection URI, so a change notified there
            // refreshes list and single-map cursors alike.
            cursor.setNotificationUri(context.getContentResolver(), getMapsUri(context));
        }

        // request a sync if the uri asks for one
        if (isSyncNeeded(uri)) {
            // The sync is requested after the cursor is built, and ContentResolver.requestSync
            // does not block, so the current rows are returned without waiting.
            requestSync(uri);
        }

        return cursor;
    }

    /**
     * Asks the map sync adapter for a manual sync of the conference in the URI's conference_id
     * parameter, which must be numeric.
     */
    private void requestSync(Uri uri) {
        Bundle extras = new Bundle();
        extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, Long.parseLong(uri.getQueryParameter("conference_id")));
        extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
        ContentResolver.requestSync(getAccount(), getAuthority(), extras);
    }

    /**
     * Lists maps from the maps table alone. Optional query parameters narrow the result:
     * conference_id filters the rows and limit caps their number.
     */
    public Cursor getMaps(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("maps");

        qb.setProjectionMap(sMapsProjectionMap);

        String conferenceId = uri.getQueryParameter("conference_id");
        if (!TextUtils.isEmpty(conferenceId)) {
            String[] conferenceSelectionArgs = new String[] { conferenceId };
            String conferenceSelection = "maps.conference_id = ?";

            // The conference filter is joined to the caller's selection with AND, and its value
            // goes after the caller's arguments, so the ? placeholders stay in order.
            selection = DBUtils.appendSelection(selection, conferenceSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, conferenceSelectionArgs);
        }

        // An absent or empty limit becomes null, which means no LIMIT clause.
        String limit = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /**
     * Joins conferences so subdomain can be returned. A map whose conference_id has no matching
     * conference row yields no row.
     */
    public Cursor getMap(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("maps JOIN conferences on conferences._id = maps.conference_id");

        qb.setProjectionMap(sMapsProjectionMap);

        // The id segment is escaped and quoted, so .../maps/7 gives maps._id = '7'.
        // SQLiteQueryBuilder ANDs this with the caller's selection.
        qb.appendWhere("maps._id = ");
        qb.appendWhereEscapeString(uri.getLastPathSegment());

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDb.getWritableDatabase();
        int uriType = getUriMatcher().match(uri);

        int rows;

        switch (uriType) {
            // Updates only the row whose id is in the path, bound as an argument. The caller's
            // selection and arguments are not applied in this case.
            case MAP_ID:
                String mapId = uri.getLastPathSegment();
                String[] mapIdSelectionArgs = new String[] { mapId };
                String mapIdSelection = "maps._id = ?";

                rows = db.update("maps", values, mapIdSelection, mapIdSelectionArgs);
                break;

            default:
                // All other URIs, including the maps collection, are updated by BaseProvider.
                rows = super.update(uri, values, selection, selectionArgs);
                break;
        }

        return rows;
    }
}
