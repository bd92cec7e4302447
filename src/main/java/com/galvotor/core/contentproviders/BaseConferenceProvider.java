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
import com.galvotor.core.db.ConferencesTable;
import com.galvotor.core.jobs.SyncConferenceTagsJob;
import com.galvotor.core.jobs.SyncConferencesJob;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.galvotor.core.syncadapters.ConferenceSyncAdapter;
import com.galvotor.core.util.DBUtils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Abstract content provider for conferences, conference days and tags.
 */
public abstract class BaseConferenceProvider extends BaseProvider {
    private static final String TAG = "ConferenceProvider";

    /**
     * Path used for all conferences and, with an appended id, for a single conference.
     */
    private static final String PATH_CONFERENCES = "conferences";

    /**
     * This identifier is used internally by the provider when querying or updating the
     * conference days.
     */
    private static final String PATH_DAYS = "days";

    /**
     * This identifier is used internally by the provider when querying or updating the
     * conference tags.
     */
    private static final String PATH_CONFERENCES_TAGS = "conferences_tags";

    /**
     * This identifier is used internally by the provider when querying the
     * interest tags.
     */
    private static final String PATH_INTEREST_TAGS = "interest_tags";

    /**
     * Projection map for the conferences table.
     */
    private static HashMap<String, String> sConferencesProjectionMap;

    /**
     * Projection map for conference days joined with their conference.
     */
    private static HashMap<String, String> sDaysProjectionMap;

    /**
     * Projection map for the interest tags query.
     */
    private static HashMap<String, String> sInterestTagsProjectionMap;

    /**
     * {@link android.content.UriMatcher} code for the conferences URI.
     */
    private static final int CONFERENCES = 1000;

    /**
     * {@link android.content.UriMatcher} code for the conference URI.
     */
    private static final int CONFERENCE_ID = 1001;

    /**
     * {@link android.content.UriMatcher} code for the URI for all conference days across all
     * conferences.
     */
    private static final int DAYS = 1100;

    /**
     * {@link android.content.UriMatcher} code for the URI for a conference day.
     */
    private static final int DAY_ID = 1101;

    /**
     * {@link android.content.UriMatcher} code for the conferences tags URI.
     */
    private static final int CONFERENCES_TAGS = 1200;

    /**
     * {@link android.content.UriMatcher} code for the interest tags URI.
     */
    private static final int INTEREST_TAGS = 1201;

    /**
     * List of conference columns in which we're interested.
     */
    public static final String[] CONFERENCE_PROJECTION = new String[] {
            "_id",
            "subdomain",
            "start",
            "finish",
            "timezone",
            "current_state",
            "ems_activated",
            "is_public",
            "is_oauth",
            "is_open",
            "name",
            "hashtags"
    };

    /**
     * List of columns in which we're interested in the simple conferences list query.
     */
    public static final String[] CONFERENCES_PROJECTION = new String[] {
            "_id",
            "subdomain",
            "name"
    };

    /**
     * Projection from the interest tags table used when querying interest tags per
     * conference.
     */
    public static final String[] INTEREST_TAGS_PROJECTION = new String[] {
            "_id",
            "parent",
            "child",
            "name",
            "is_interest_tag"
    };

    /**
     * Projection used for querying conference days.
     */
    public static final String[] DAYS_PROJECTION = new String[] {
            "_id",
            "conference_id",
            "day",
            "timezone"
    };


    /**
     * The authority comes from a string resource on every call, matching getAuthority.
     */
    public static Uri getBaseContentUri(Context context) {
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
        return context.getString(R.string.provider_conference);
    }

    /**
     * Builds a URL for the conference table.
     *
     * @param context The context used to resolve the authority.
     * @return Access path for conferences.
     */
    public static Uri getConferencesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_CONFERENCES).build();
    }

    /**
     * Builds a URL for the conference days table.
     *
     * @param context The context used to resolve the authority.
     * @return Access path for days.
     */
    public static Uri getDaysUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_DAYS).build();
    }

    public static Uri getTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("tags").build();
    }

    public static Uri getInterestTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_INTEREST_TAGS).build();
    }

    public static Uri getConferencesTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_CONFERENCES_TAGS).build();
    }

    /**
     * These codes share the matcher with the codes added by BaseProvider.addURIs, so the switch
     * statements below only tell them apart while the values differ.
     */
    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_CONFERENCES, CONFERENCES);
        matcher.addURI(authority, PATH_CONFERENCES + "/#", CONFERENCE_ID);
        matcher.addURI(authority, PATH_DAYS, DAYS);
        matcher.addURI(authority, PATH_DAYS + "/#", DAY_ID);
        matcher.addURI(authority, PATH_CONFERENCES_TAGS, CONFERENCES_TAGS);
        matcher.addURI(authority, PATH_INTEREST_TAGS, INTEREST_TAGS);
        BaseProvider.addURIs(matcher, authority);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is passed straight through; a null selection deletes every row of
        // conference_days or conferences_tags.
        SQLiteDatabase db = mDb.getWritableDatabase();
        int result;
        int match = getUriMatcher().match(uri);
        switch (match) {
            case DAYS:
                result = db.delete("conference_days", selection, selectionArgs);
                break;
            case CONFERENCES_TAGS:
                result = db.delete("conferences_tags", selection, selectionArgs);
                break;
            default:
                result = super.delete(uri, selection, selectionArgs);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        Long id;
        Uri result = null;
        // URIs not handled here, including single-id URIs, go to the base provider's insert.
        int match = getUriMatcher().match(uri);
        switch (match) {
            case CONFERENCES:
                id = db.insertOrThrow("conferences", null, values);
                break;
            case DAYS:
                id = db.insertOrThrow("conference_days", null, values);
                break;
            case CONFERENCES_TAGS:
                id = db.insertOrThrow("conferences_tags", null, values);
                break;
            default:
                return super.insert(uri, values);
        }

        // The result is the request URI with the new row id appended, e.g. .../days/15; it stays
        // null if no positive id came back.
        if (id > 0) {
            result = ContentUris.withAppendedId(uri, id);
        }
        return result;
    }

    /**
     * Overrides ContentProvider.query().
     *
     * @param uri The URI identifying the source data.
     * @param projection List of columns to retrieve.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used to retrieve data.
     * @param sortOrder The sort order of the cursor.
     * @return A cursor housing the queried records.
     *
     * @see android.content.ContentProvider#query(android.net.Uri, String[], String, String[],
     *      String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        Cursor c;
        int match = getUriMatcher().match(uri);
        // List and single-id URIs share one query method, which adds the id restriction itself.
        switch (match) {
            case CONFERENCES:
            case CONFERENCE_ID:
                c = getConferences(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            case DAYS:
            case DAY_ID:
                c = getDays(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            case INTEREST_TAGS:
                c = getInterestTags(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                c = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return c;
    }

    /**
     * Utility method encapsulating the logic used to retrieve the list conference days.
     *
     * @param db SQLiteDatabase instance
     * @param uri URI passed in from callers
     * @param projection Optional array of columns to be returned.
     * @param selection SQL where clause
     * @param selectionArgs The where args for the selection
     * @param sortOrder Optional SQL sort by clause.
     * @return A query of the conference days table
     */
    public Cursor getDays(SQLiteDatabase db, Uri uri, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder) {
        int match = getUriMatcher().match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The inner join drops days whose conference row is missing.
        qb.setTables("conferences JOIN conference_days ON conferences._id = conference_days.conference_id");
        qb.setProjectionMap(sDaysProjectionMap);
        // SQLiteQueryBuilder combines this id test with the caller's selection using AND. The id
        // is escaped as a string literal.
        if (match == DAY_ID) {
            qb.appendWhere("conference_days._id = ");
            qb.appendWhereEscapeString(uri.getLastPathSegment());
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Day cursors listen on the conferences URI, so a change notified there also refreshes day
        // lists.
        c.setNotificationUri(getContext().getContentResolver(), getConferencesUri(getContext()));
        return c;
    }

    /**
     * Utility method encapsulating the logic used to retrieve the list of conferences.
     *
     * @param db SQLiteDatabase instance
     * @param uri URI passed in from callers
     * @param projection Optional array of columns to be returned.
     * @param selection SQL where clause
     * @param selectionArgs The where args for the selection
     * @param sortOrder Optional SQL sort by clause.
     * @return A query of the conferences table
     */
    public Cursor getConferences(SQLiteDatabase db, Uri uri, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor result;
        String terms = uri.getQueryParameter("terms");
        int match = getUriMatcher().match(uri);
        qb.setTables("conferences");
        qb.setProjectionMap(sConferencesProjectionMap);
        if (match == CONFERENCE_ID) {
            qb.appendWhere("conferences._id = ");
            qb.appendWhereEscapeString(uri.getLastPathSegment());
        }
        // The search is case-insensitive on both sides and matches name or subdomain anywhere in
        // the text; a "%" or "_" typed in terms acts as a LIKE wildcard.
        if (!TextUtils.isEmpty(terms)) {
            String termsSelection = "LOWER(conferences.name) LIKE LOWER(?) OR LOWER("
                    + "conferences.subdomain) LIKE LOWER(?)";
            String[] termsSelectionArgs = new String[2];
            // Both placeholders get the same pattern, e.g. terms "expo" gives ["%expo%",
            // "%expo%"].
            Arrays.fill(termsSelectionArgs, "%" + terms + "%");
            selection = DBUtils.appendSelection(selection, termsSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, termsSelectionArgs);
        }
        // An absent or empty limit parameter leaves the query unlimited.
        String limitStr = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limitStr)) {
            limitStr = null;
        }
        result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limitStr);
        // Unlike days and interest tags, this cursor listens on the exact request URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        // The sync request follows the local query, so the cursor first shows cached rows.
        if (isSyncRequested(uri)) {
            requestSync(uri, terms);
        }

        return result;
    }

    /**
     * Tell the Platform to sync with the server.
     *
     * @param uri The URI to the conference data.
     * @param terms The user's search text.
     */
    private void requestSync(Uri uri, String terms) {
        // Without an account nothing is requested and only local data is returned.
        Account account = getAccount();
        if (account != null) {
            Bundle extras = new Bundle();
            extras.putBoolean(ConferenceSyncAdapter.MANUAL_SYNC_KEY, true);
            // A search or an expedited request first cancels the account's pending syncs for every
            // authority (null means any), then asks for a manual, expedited sync so results come
            // back promptly.
            if (!TextUtils.isEmpty(terms) || shouldSyncBeExpedited(uri)) {
                ContentResolver.cancelSync(account, null);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            }

            if (!TextUtils.isEmpty(terms)) {
                extras.putString("terms", terms);
            }
            // SYNC_CLASS names the job the sync adapter should run for this request.
            extras.putString(ConferenceSyncAdapter.SYNC_CLASS, SyncConferencesJob.class.getName());
            ContentResolver.requestSync(account, getAuthority(), extras);
        }
    }

    /**
     * Requests a manual, expedited sync of one conference's tags, whatever is already stored. As in
     * requestSync, nothing is requested without an account.
     */
    private void syncTags(long conferenceId) {
        Account account = getAccount();
        Bundle extras = new Bundle();
        extras.putBoolean(ConferenceSyncAdapter.MANUAL_SYNC_KEY, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putString(ConferenceSyncAdapter.SYNC_CLASS, SyncConferenceTagsJob.class.getName());
        extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, conferenceId);
        if (account != null) {
            ContentResolver.requestSync(account, getAuthority(), extras);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
        String[] selectionArgs) {
        int result;
        String id;
        SQLiteDatabase db = mDb.getWritableDatabase();
        String idSelection;
        String[] idSelectionArgs;
        // A single-id URI updates by its last path segment alone, ignoring the caller's where
        // clause; other URIs go to the base provider.
        int match = getUriMatcher().match(uri);
        switch (match) {
            case CONFERENCE_ID:
                id = uri.getLastPathSegment();
                idSelection = "conferences._id = ?";
                idSelectionArgs = new String[] { id };
                result = db.update("conferences", values, idSelection, idSelectionArgs);
                break;
            default:
                result = super.update(uri, values, where, selectionArgs);
        }
        return result;
    }

    @Override
    public Cursor getTags(Uri uri, SQLiteDatabase db, String[] projection,
        String selection, String[] selectionArgs, String sortOrder) {
        // Inner joins keep only tags linked to a conference through conferences_tags; the base
        // getTags runs the query over this table expression.
        String tables = "conferences JOIN conferences_tags on conferences_tags.conference_id = conferences._id"
                + " JOIN tags ON tags._id = conferences_tags.tag_id";
        return getTags(tables, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Gets the conference's interest tags for a specific user.
     *
     * @param uri The URI to the interest tags.
     * @param db The readable database instance.
     * @param projection List of columns to select when retrieving data.
     * @param selection The selection clause.
     * @param selectionArgs List of arguments used to qualify the data to retrieve.
     * @param sortOrder The sort order of the records in the cursor.
     * @return A cursor housing the resulting data.
     */
    public Cursor getInterestTags(Uri uri, SQLiteDatabase db, String[] projection,
                                  String selection, String[] selectionArgs, String sortOrder) {
        // Both user_id and conference_id parameters are required; Long.parseLong throws
        // NumberFormatException when either is missing or not numeric. conference_id is read here
        // only for the tag sync.
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        String interestTagsTable = ConferencesTable.getInterestTagsTable(userId);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(interestTagsTable);
        // DISTINCT collapses duplicate rows the joined tables can produce for one tag.
        qb.setDistinct(true);
        qb.setProjectionMap(sInterestTagsProjectionMap);
        Cursor result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // An empty result on an expedited request triggers a tag sync for the conference; the
        // empty cursor is still returned.
        if (result.getCount() == 0 && shouldSyncBeExpedited(uri)) {
            syncTags(conferenceId);
        }
        // Listens on the conferences URI, so a change notified there re-queries the interest tags.
        result.setNotificationUri(getContext().getContentResolver(), getConferencesUri(getContext()));
        return result;
    }

    static {
        // projection map for conferences
        HashMap<String, String> projection = new HashMap<String, String>();
        // One HashMap is reused for all three maps: it is cleared before each set of keys and
        // passed to DBUtils.buildProjectionMap after each.
        String table = "conferences.";
        projection.put("_id", table + "_id");
        projection.put("name", table + "name");
        projection.put("subdomain", table + "subdomain");
        projection.put("start", table + "start");
        projection.put("finish", table + "finish");
        projection.put("timezone", table + "timezone");
        projection.put("current_state", table + "current_state");
        projection.put("ems_activated", table + "ems_activated");
        projection.put("is_public", table + "is_public");
        projection.put("is_oauth", table + "is_oauth");
        projection.put("is_open", table + "is_open");
        projection.put("hashtags", table + "hashtags");
        sConferencesProjectionMap = DBUtils.buildProjectionMap(projection);

        // projection map for conference days
        projection.clear();
        table = "conference_days.";
        projection.put("_id", table + "_id");
        projection.put("conference_id", table + "conference_id");
        projection.put("day", table + "day");
        // Days take their timezone from the joined conference row.
        projection.put("timezone", "conferences.timezone");
        sDaysProjectionMap = DBUtils.buildProjectionMap(projection);

        // projection map for interest tags
        projection.clear();
        projection.put("_id", "tags._id");
        projection.put("parent", "tags.parent");
        projection.put("child", "tags.child");
        projection.put("name", "tags.name");
        projection.put("user_id", "users_tags.user_id");
        projection.put("conference_id", "conferences_tags.conference_id");
        // A tag counts as an interest tag (1) when a users_tags row exists for it, otherwise 0.
        projection.put("is_interest_tag", "CASE WHEN users_tags.tag_id IS NULL THEN 0 ELSE 1 END");
        sInterestTagsProjectionMap = DBUtils.buildProjectionMap(projection);
    }
}
