package com.galvotor.core.contentproviders;

import android.accounts.Account;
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
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.galvotor.core.R;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.CheckIn;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.galvotor.core.util.DBUtils;

import java.util.HashMap;

/**
 * Abstract content provider for check-ins and chatter.
 */
public abstract class BaseCheckInProvider extends BaseProvider {
    /**
     * Path used for all check-in records and, with an appended id, for a single check-in.
     */
    private static final String PATH_ALL_CHECK_INS = "all_check_ins";

    /**
     * Path used when querying check-ins in check-in mode.
     */
    private static final String PATH_CHECK_INS = "check_ins";

    /**
     * Path used when querying the chatter.
     */
    private static final String PATH_CHATTER = "chatter";

    /**
     * Projection map for check-ins joined with the users, conferences and events tables.
     *
     * {@see BaseCheckInProvider#CHECK_INS_PROJECTION}
     */
    private static HashMap<String, String> sCheckInsProjectionMap;

    /**
     * {@link UriMatcher} code for the all checkins URI.
     */
    private static final int ALL_CHECK_INS = 1000;

    /**
     * {@link UriMatcher} code for the checkins URI.
     */
    private static final int CHECK_INS = 1001;

    /**
     * {@link UriMatcher} code for the chatter URI.
     */
    private static final int CHATTER = 1002;

    /**
     * {@link UriMatcher} code for the URI of a single checkin.
     */
    private static final int CHECK_IN_ID = 1003;

    private static final String TAG = "CheckInProvider";

    /**
     * Columns of the check-ins table.
     */
    public static final String[] CHECK_INS_TABLE_PROJECTION = new String[] {
            "_id",
            "mode_id",
            "display_value",
            "updated_on",
            "conference_id",
            "user_id",
            "location_id",
            "location_type_id",
            "sync_state",
            "col_post_to_facebook",
            "col_post_to_twitter",
            "col_post_to_linkedin"
    };

    /**
     * This list of columns is used in querying checkins to determine which to retrieve.
     */
    public static final String[] CHECK_INS_PROJECTION = new String[] {
            "_id",
            "mode_id",
            "display_value",
            "updated_on",
            "location_name",
            "user_title",
            "icon_id"
    };

    /**
     * Registers the four check-in paths on the given matcher. The "#" wildcard matches digits
     * only, so all_check_ins followed by a non-numeric segment matches no code.
     */
    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_ALL_CHECK_INS, ALL_CHECK_INS);
        matcher.addURI(authority, PATH_ALL_CHECK_INS + "/#", CHECK_IN_ID);
        matcher.addURI(authority, PATH_CHECK_INS, CHECK_INS);
        matcher.addURI(authority, PATH_CHATTER, CHATTER);
    }

    /**
     * Builds the base content URI of the provider.
     *
     * @param context The context used to resolve the authority.
     * @return The base content URI of the provider.
     */
    public static Uri getBaseContentUri(Context context) {
        // The authority is read from a string resource on every call, so URIs built here always
        // agree with getAuthority.
        String authority = getAuthority(context);
        return Uri.parse("content://" + authority);
    }

    /**
     * Returns the provider's authority.
     *
     * @param context The context used to resolve the authority.
     * @return The provider's authority.
     */
    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_check_in);
    }

    /**
     * Builds a URL for the all checkins resources.
     *
     * @param context The context used to resolve the authority.
     * @return Access path for all checkins.
     */
    public static Uri getAllCheckInsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_ALL_CHECK_INS).build();
    }

    /**
     * Builds a URL for the checkins resources.
     *
     * @param context The context used to resolve the authority.
     * @return Access path for checkins.
     */
    public static Uri getCheckInsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_CHECK_INS).build();
    }

    /**
     * Build the chatter URL.
     *
     * @param context The context used to resolve the authority.
     * @return Access path for chatter.
     */
    public static Uri getChatterUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_CHATTER).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A single-id URI deletes by its last path segment alone; the caller's selection and
        // selectionArgs are ignored. Every other URI, including all_check_ins, is passed to the
        // base provider.
        String id;
        int count;
        int match = getUriMatcher().match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        switch (match) {
            case CHECK_IN_ID:
                id = uri.getLastPathSegment();
                String idSelection = "check_ins._id = ?";
                String[] idSelectionArgs = new String[] { id };
                count = db.delete("check_ins", idSelection, idSelectionArgs);
                break;
            default:
                count = super.delete(uri, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only all_check_ins accepts inserts; every other URI throws
        // UnsupportedOperationException.
        SQLiteDatabase db = mDb.getWritableDatabase();
        Uri result = null;
        Long id;
        int match = getUriMatcher().match(uri);
        switch (match) {
            case ALL_CHECK_INS:
                id = db.insertOrThrow("check_ins", null, values);
                // The result is the request URI with the new row id appended, e.g.
                // .../all_check_ins/42, and stays null unless a positive id came back.
                if (id != null && id > 0) {
                    result = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return result;
    }

    /**
     * Overrides ContentProvider.query().
     *
     * @param uri The URI identifying the source data.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments for the selection clause.
     * @param sortOrder The sort order for the cursor.
     * @return A cursor housing the resulting records.
     * @see android.content.ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        Cursor c;
        // Each of the three list URIs has its own query; the single-id URI is not queryable here
        // and throws like any unknown URI.
        int match = getUriMatcher().match(uri);
        switch (match) {
            case ALL_CHECK_INS:
                c = getAllCheckIns(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case CHECK_INS:
                c = getCheckIns(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case CHATTER:
                c = getChatter(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }

        // Every cursor listens on the all_check_ins URI, whichever URI was queried, so one
        // notification there refreshes check-in and chatter lists alike.
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), getAllCheckInsUri(getContext()));
        }

        // The sync is requested after the local query, so the returned cursor holds the rows
        // present now and is refreshed through its notification URI later.
        if (isSyncNeeded(uri)) {
            requestSync(uri);
        }

        return c;
    }

    /**
     * Only the chatter URI starts a sync. Its URI must carry a numeric conference_id parameter:
     * Long.parseLong throws NumberFormatException when it is missing or not a number.
     */
    private void requestSync(Uri uri) {
        int match = getUriMatcher().match(uri);
        switch (match) {
            case CHATTER:
                Account account = getAccount();
                String conferenceIdStr = uri.getQueryParameter("conference_id");
                Bundle extras = new Bundle();
                long conferenceId = Long.parseLong(conferenceIdStr);
                extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, conferenceId);
                extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
                ContentResolver.requestSync(account, getAuthority(getContext()), extras);
                break;
        }
    }

    /**
     * Used to retrieve the checkins from the database.
     *
     * @param uri The URL identifying the source data.
     * @param db The readable database.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used along with the selection clause to query
     *                      the provider.
     * @param sortOrder The sort order of the resulting records.
     * @return Cursor housing the resulting CheckIns.
     */
    public Cursor getAllCheckIns(Uri uri, SQLiteDatabase db, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder) {
        // Plain table query with no projection map, so only real check_ins columns can be
        // requested; joined names such as location_name or user_title are not available on this
        // URI.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("check_ins");
        String limitStr = uri.getQueryParameter("limit");
        // An absent or empty limit parameter becomes null, which leaves the query without a LIMIT
        // clause; limit=20 caps the cursor at 20 rows.
        if (TextUtils.isEmpty(limitStr)) {
            limitStr = null;
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limitStr);
    }

    /**
     * Used to retrieve the checkins from the database.
     *
     * @param uri The URL identifying the source data.
     * @param db The readable database.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used along with the selection clause to query
     *                      the provider.
     * @param sortOrder The sort order of the resulting records.
     * @return Cursor housing resulting checkins.
     */
    public Cursor getConferenceCheckIns(Uri uri, SQLiteDatabase db, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The inner join on users drops check-ins whose user row is missing. Conferences and
        // events are both left-joined on location_id, so either may be NULL and location_type_id
        // decides which one is used.
        qb.setTables("check_ins JOIN users ON check_ins.user_id = users._id"
                + " LEFT OUTER JOIN conferences ON check_ins.location_id = conferences._id"
                + " LEFT OUTER JOIN events ON check_ins.location_id = events._id");
        // Requested columns are resolved through sCheckInsProjectionMap, which turns names like
        // location_name and user_title into expressions over the joined tables.
        qb.setProjectionMap(sCheckInsProjectionMap);
        String conferenceIdStr = uri.getQueryParameter("conference_id");
        // Without a conference_id parameter, check-ins of every conference are returned.
        if (!TextUtils.isEmpty(conferenceIdStr)) {
            String conferenceWhereClause = "check_ins.conference_id = ?";
            String[] conferenceWhereArgs = new String[]{conferenceIdStr};
            // The clause and its argument are appended after the caller's, in the same order, so
            // each "?" keeps lining up with its argument.
            selection = DBUtils.appendSelection(selection, conferenceWhereClause, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, conferenceWhereArgs);
        }

        String limitStr = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limitStr)) {
            limitStr = null;
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limitStr);
    }

    /**
     * Used to retrieve the checkins from the database.
     *
     * @param uri The URL identifying the source data.
     * @param db The readable database.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used along with the selection clause to query
     *                      the provider.
     * @param sortOrder The sort order of the resulting records.
     * @return Cursor housing the resulting checkins.
     */
    public Cursor getCheckIns(Uri uri, SQLiteDatabase db, String[] projection,
                                  String selection, String[] selectionArgs, String sortOrder) {
        // The mode is stored as the enum ordinal, so reordering CheckIn.MODES changes which rows
        // count as check-ins.
        String checkInWhereClause = "check_ins.mode_id = ?";
        String[] checkInWhereArgs = new String[] {
                Integer.toString(CheckIn.MODES.CHECK_IN.ordinal())
        };
        selection = DBUtils.appendSelection(selection, checkInWhereClause, "AND");
        selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, checkInWhereArgs);
        // location type 4 is an event, 1 a conference
        checkInWhereClause = "(check_ins.location_type_id = ? AND events.title IS NOT NULL)"
                + " OR (check_ins.location_type_id = ? AND conferences.name IS NOT NULL)";
        checkInWhereArgs = new String[] {
                Integer.toString(GalvotorDatabase.TYPE_EVENT),
                Integer.toString(GalvotorDatabase.TYPE_CONFERENCE)
        };
        // Location types other than 4 and 1 are excluded, as are rows whose event or conference is
        // absent, because the left joins leave its title or name NULL.
        selection = DBUtils.appendSelection(selection, checkInWhereClause, "AND");
        selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, checkInWhereArgs);
        // Arguments end up as caller args, mode ordinal, "4", "1", then conference_id; with no
        // caller selection and conference_id=7 that is [ordinal, "4", "1", "7"].
        return getConferenceCheckIns(uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Used to retrieve the chatter messages from the database.
     *
     * @param uri The URL identifying the source data.
     * @param db The readable database.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used along with the selection clause to query
     *                      the provider.
     * @param sortOrder The sort order of the resulting records.
     * @return Cursor housing the resulting chatter records.
     */
    public Cursor getChatter(Uri uri, SQLiteDatabase db, String[] projection,
                                  String selection, String[] selectionArgs, String sortOrder) {
        // Chatter is every mode other than CHECK_IN, so a mode added to CheckIn.MODES shows up in
        // chatter by default.
        String checkInWhereClause = "check_ins.mode_id != ?";
        String[] checkInWhereArgs = new String[] {
                Integer.toString(CheckIn.MODES.CHECK_IN.ordinal())
        };
        selection = DBUtils.appendSelection(selection, checkInWhereClause, "AND");
        selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, checkInWhereArgs);
        // location type 4 is an event, 1 a conference
        checkInWhereClause = "(check_ins.location_type_id = ? AND events.title IS NOT NULL)"
                + " OR (check_ins.location_type_id = ? AND conferences.name IS NOT NULL)";
        checkInWhereArgs = new String[] {
                Integer.toString(GalvotorDatabase.TYPE_EVENT),
                Integer.toString(GalvotorDatabase.TYPE_CONFERENCE)
        };
        selection = DBUtils.appendSelection(selection, checkInWhereClause, "AND");
        selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, checkInWhereArgs);
        // Same join, location filter and conference filter as getCheckIns; only the mode test is
        // inverted.
        return getConferenceCheckIns(uri, db, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String id;
        SQLiteDatabase db = mDb.getWritableDatabase();
        String idSelection;
        String[] idSelectionArgs;
        int result;
        // A single-id URI updates by its last path segment alone, ignoring the caller's selection;
        // other URIs go to the base provider.
        int match = getUriMatcher().match(uri);
        switch (match) {
            case CHECK_IN_ID:
                id = uri.getLastPathSegment();
                idSelection = "check_ins._id = ?";
                idSelectionArgs = new String[] { id };
                result = db.update("check_ins", values, idSelection, idSelectionArgs);
                break;
            default:
                result = super.update(uri, values, selection, selectionArgs);
        }
        return result;
    }

    static {
        // build the projection map used to join checkins to the app's users, events and conferences
        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "check_ins._id");
        projectionMap.put("conference_id", "check_ins.conference_id");
        projectionMap.put("location_id", "check_ins.location_id");
        projectionMap.put("user_id", "check_ins.user_id");
        projectionMap.put("location_type_id", "check_ins.location_type_id");
        projectionMap.put("sync_state", "check_ins.sync_state");
        projectionMap.put("mode_id", "check_ins.mode_id");
        projectionMap.put("display_value", "check_ins.display_value");
        projectionMap.put("updated_on", "check_ins.updated_on");
        // Picks the location name by type: 4 reads events.title, 1 reads conferences.name,
        // anything else yields an empty string.
        projectionMap.put("location_name",
                "case check_ins.location_type_id when 4 then events.title"
                + " when 1 then conferences.name else '' end");
        // In SQLite "||" with a NULL operand gives NULL, so a user missing a first or last name
        // gets a NULL user_title.
        projectionMap.put("user_title",
                "users.first_name || ' ' || users.last_name");
        projectionMap.put("icon_id", "users.icon_id");
        projectionMap.put("col_post_to_facebook", "check_ins.col_post_to_facebook");
        projectionMap.put("col_post_to_twitter", "check_ins.col_post_to_twitter");
        projectionMap.put("col_post_to_linkedin", "check_ins.col_post_to_linkedin");
        sCheckInsProjectionMap = DBUtils.buildProjectionMap(projectionMap);
    }
}
