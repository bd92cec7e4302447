/*
 * Serves user records through an Android content provider: addURIs registers each user path with a
 * match code, and query, insert, update and delete switch on that code and pass any other URI to
 * the superclass. Most user reads go through the seven-argument getUsers, which applies one shared
 * column map, an optional "terms" text search and an optional "limit". The attendee, contact,
 * speaker, exhibitor-contact and single-user reads first parse numeric query parameters to choose
 * a joined table expression from UsersTable. Every cursor from the user paths is tied to the users
 * URI, so a single change notification refreshes all of these lists.
 */
package com.galvotor.core.contentproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.galvotor.api.util.StringUtils;
import com.galvotor.core.R;
import com.galvotor.core.db.UsersTable;
import com.galvotor.core.util.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Subclasses inherit the routing below, and each CRUD method falls through to BaseProvider for
 * codes it does not handle.
 */
public abstract class BaseUserProvider extends BaseProvider {
    private static final String TAG = "UserProvider";

    private static final String PATH_USERS = "users";
    private static final String PATH_ATTENDEES = "attendees";
    private static final String PATH_CONTACTS = "contacts";
    private static final String PATH_EXHIBITOR_CONTACTS = "exhibitor_contacts";
    private static final String PATH_SPEAKERS = "speakers";
    private static final String PATH_RECOMMENDED_USERS = "recommended_users";
    private static final String PATH_USER_IDS_FOR_SYNC = "user_ids_for_sync";
    private static final String PATH_USERS_WEB_LINKS = "users_web_links";
    private static final String PATH_USERS_TAGS = "users_tags";

    /**
     * Match codes returned by the UriMatcher; they must stay distinct because the switches in
     * query, insert, update and delete branch on them.
     */
    private static final int USERS = 1000;
    private static final int USER_ID = 1001;
    private static final int ATTENDEES = 1002;
    private static final int CONTACTS = 1003;
    private static final int SPEAKERS = 1004;
    private static final int RECOMMENDED_USERS = 1005;
    private static final int EXHIBITOR_CONTACTS = 1006;

    private static final int USER_IDS_FOR_SYNC = 1100;

    private static final int USERS_WEB_LINKS = 1200;

    private static final int USERS_TAGS = 1300;

    /**
     * Column lists for callers; every name in them is a key of sUsersProjectionMap, which the
     * query builder uses to turn a name into a SQL expression.
     */
    public static final String[] USER_PROJECTION;
    public static final String[] USERS_PROJECTION;
    public static final String[] SPEAKERS_PROJECTION;

    /**
     * Shared by all user queries through setProjectionMap, so a column name must be added here
     * before any caller can request it.
     */
    private static HashMap<String, String> sUsersProjectionMap;

    static {
        HashMap<String, String> map = new HashMap<>();

        map.put("_id", "users._id");
        map.put("position", "users.position");
        map.put("organization", "users.organization");
        // Gives 1 when the left-joined contacts_role_targets row exists and 0 when target_id is
        // NULL, so this column needs a table expression that supplies that alias.
        map.put("is_contact", "CASE WHEN contacts_role_targets.target_id IS NULL THEN 0 ELSE 1 END");
        map.put("first_name", "users.first_name");
        map.put("last_name", "users.last_name");
        map.put("current_state", "users.current_state");
        map.put("updated_on", "users.updated_on");
        // Like is_contact, this resolves only against tables that join speakers_role_targets.
        map.put("speaker_type", "speakers_role_targets.label");
        // Computed in SQL, e.g. "Ada" and "Lovelace" give "Ada Lovelace"; in SQLite a NULL on
        // either side makes the whole value NULL.
        map.put("full_name", "users.first_name || ' ' || users.last_name");
        map.put("bio", "users.bio");
        map.put("icon_id", "users.icon_id");

        // Queries use the map built here, not the raw map above.
        sUsersProjectionMap = DBUtils.buildProjectionMap(map);

        USER_PROJECTION = new String[] {
            "_id",
            "position",
            "organization",
            "is_contact",
            "full_name",
            "first_name",
            "last_name",
            "bio",
            "icon_id"
        };

        USERS_PROJECTION = new String[] {
            "_id",
            "full_name",
            "position",
            "organization",
            "is_contact",
            "first_name",
            "last_name",
            "bio",
            "icon_id"
        };

        SPEAKERS_PROJECTION = new String[] {
            "_id",
            "full_name",
            "position",
            "organization",
            "first_name",
            "last_name",
            "is_contact",
            "speaker_type",
            "bio",
            "icon_id"
        };
    }

    /**
     * "users/#" matches only a numeric segment, so "users/42" yields USER_ID while "users" alone
     * yields USERS. The base paths are registered into the same matcher afterwards.
     */
    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_USERS, USERS);
        matcher.addURI(authority, PATH_USERS + "/#", USER_ID);
        matcher.addURI(authority, PATH_ATTENDEES, ATTENDEES);
        matcher.addURI(authority, PATH_CONTACTS, CONTACTS);
        matcher.addURI(authority, PATH_RECOMMENDED_USERS, RECOMMENDED_USERS);
        matcher.addURI(authority, PATH_SPEAKERS, SPEAKERS);
        matcher.addURI(authority, PATH_EXHIBITOR_CONTACTS, EXHIBITOR_CONTACTS);
        matcher.addURI(authority, PATH_USER_IDS_FOR_SYNC, USER_IDS_FOR_SYNC);
        matcher.addURI(authority, PATH_USERS_WEB_LINKS, USERS_WEB_LINKS);
        matcher.addURI(authority, PATH_USERS_TAGS, USERS_TAGS);

        BaseProvider.addURIs(matcher, authority);
    }

    /**
     * The authority comes from the provider_user string resource, so every URI below follows
     * whatever that resource is set to.
     */
    public static Uri getBaseContentUri(Context context) {
        String authority = getAuthority(context);
        return Uri.parse("content://" + authority);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_user);
    }

    public static Uri getUsersUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_USERS).build();
    }

    public static Uri getAttendeesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_ATTENDEES).build();
    }

    public static Uri getContactsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_CONTACTS).build();
    }

    public static Uri getExhibitorContactsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITOR_CONTACTS).build();
    }

    public static Uri getSpeakersUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_SPEAKERS).build();
    }

    public static Uri getRecommendedUsersUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_RECOMMENDED_USERS).build();
    }

    /**
     * This and the other literal-path builders below use segments that have no match code in this
     * class, so the CRUD methods here send those URIs to the superclass.
     */
    public static Uri getWebLinksUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("web_links").build();
    }

    public static Uri getRoleTargetsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("role_targets").build();
    }

    public static Uri getTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("tags").build();
    }

    public static Uri getUsersTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_USERS_TAGS).build();
    }

    public static Uri getParentTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("parent_tags").build();
    }

    public static Uri getChildTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("child_tags").build();
    }

    public static Uri getAllTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("all_tags").build();
    }

    public static Uri getUserIdsForSyncUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_USER_IDS_FOR_SYNC).build();
    }

    public static Uri getUsersWebLinksUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_USERS_WEB_LINKS).build();
    }

    /**
     * Only the two link tables are deleted from directly; a users URI or any other URI goes to the
     * superclass with the caller's selection unchanged.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);

        int rowsDeleted = 0;

        SQLiteDatabase db = mDb.getWritableDatabase();

        switch (match) {
            case USERS_WEB_LINKS:
                rowsDeleted = db.delete("users_web_links", selection, selectionArgs);
                break;

            case USERS_TAGS:
                rowsDeleted = db.delete("users_tags", selection, selectionArgs);
                break;

            default:
                rowsDeleted = super.delete(uri, selection, selectionArgs);
        }

        return rowsDeleted;
    }

    /**
     * insertOrThrow raises an SQLException on a failed insert, so the -1 check below rarely
     * applies; the boxed Long is unboxed for the comparison.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();

        int match = getUriMatcher().match(uri);

        Long result;

        switch (match) {
            case USERS:
                result = db.insertOrThrow("users", null, values);
                break;

            case USERS_WEB_LINKS:
                result = db.insertOrThrow("users_web_links", null, values);
                break;

            case USERS_TAGS:
                result = db.insertOrThrow("users_tags", null, values);
                break;

            default:
                return super.insert(uri, values);
        }

        // A new row id of 42 under ".../users" yields ".../users/42"; an id of 0 or less leaves
        // the result null.
        Uri resultUri = null;
        // If the insert didn't succeed, then the row ID is -1
        if (result > 0) {
            // getting the row url
            resultUri = ContentUris.withAppendedId(uri, result);
        }

        return resultUri;
    }

    /**
     * The sync-id path returns early and skips both the notification URI and the sync check, while
     * the other local paths share the steps after the switch.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();

        int match = getUriMatcher().match(uri);

        Cursor resultCursor;

        switch (match) {
            case USERS:
                resultCursor = getUsers(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case USER_ID:
                resultCursor = getUser(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case ATTENDEES:
                resultCursor = getAttendees(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case CONTACTS:
                resultCursor = getMyContacts(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case SPEAKERS:
                resultCursor = getEventSpeakers(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case RECOMMENDED_USERS:
                resultCursor = getRecommendedUsers(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case EXHIBITOR_CONTACTS:
                resultCursor = getExhibitorContacts(uri, db, projection, selection, selectionArgs, sortOrder);
                break;

            case USER_IDS_FOR_SYNC:
                return getUserIdsForSync(uri, db, projection, selection, selectionArgs, sortOrder);

            default:
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        // The recommended-users path can return null when no tag matches, hence this guard.
        if (resultCursor != null) {
            resultCursor.setNotificationUri(getContext().getContentResolver(),
                getUsersUri(getContext()));
        }

        // request a sync if the uri asks for one
        if (isSyncRequested(uri)) {
            requestSync(uri);
        }

        return resultCursor;
    }

    /**
     * Only a single-user URI updates directly. Its id is taken from the last path segment and
     * bound as an argument, and in that branch the caller's selection and selectionArgs are not
     * used.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);

        int rowsUpdated = 0;

        SQLiteDatabase db = mDb.getWritableDatabase();

        switch (match) {
            case USER_ID:
                String id = uri.getLastPathSegment();
                String where = "users._id = ?";
                String[] whereArgs = new String[]{id};
                rowsUpdated = db.update("users", values, where, whereArgs);
                break;

            default:
                rowsUpdated = super.update(uri, values, selection, selectionArgs);
        }

        return rowsUpdated;
    }

    private void requestSync(Uri uri) {
    	// does nothing
    }

    /**
     * Queries the bare users table, so only columns that the map resolves against users alone will
     * work here.
     */
    public Cursor getUsers(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return getUsers(uri, "users", db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Collects user ids that are referenced from role_targets, messages or check_ins but have no
     * row in users; UNION removes duplicates across the three sources. None of the method's
     * arguments are used.
     */
    public Cursor getUserIdsForSync(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String sql = "SELECT role_targets.target_id AS _id FROM role_targets LEFT OUTER JOIN users"
            + " ON role_targets.target_id = users._id WHERE users._id IS NULL"
            + " AND role_targets.target_type_id = 2 AND role_targets.role_type_id = 6"
            + " UNION SELECT messages.from_user_id AS _id FROM messages LEFT OUTER JOIN users"
            + " ON messages.from_user_id = users._id WHERE users._id IS NULL"
            + " UNION SELECT check_ins.user_id AS _id FROM check_ins LEFT OUTER JOIN users"
            + " ON check_ins.user_id = users._id WHERE users._id IS NULL";

        return db.rawQuery(sql, null);
    }

    /**
     * The core read that the list queries share, with the table expression passed in by the
     * caller.
     */
    public Cursor getUsers(Uri uri, String tables, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);
        queryBuilder.setProjectionMap(sUsersProjectionMap);

        String terms = uri.getQueryParameter("terms");

        // One search pattern is bound three times, e.g. terms "ann" becomes "%ann%" and matches a
        // first name "Joanna"; both sides are lowercased, so case does not matter.
        if (!TextUtils.isEmpty(terms)) {
            String termSelection = "LOWER(users.first_name) LIKE LOWER(?) OR" +
                " LOWER(users.last_name) LIKE LOWER(?) OR" +
                " LOWER(users.bio) LIKE LOWER(?)";
            String[] termSelectionArgs = new String[3];
            Arrays.fill(termSelectionArgs, "%" + terms + "%");
            selection = DBUtils.appendSelection(selection, termSelection, "AND");
            // The term arguments go after the caller's arguments because the term clause is
            // appended after the caller's selection, which keeps the placeholders in order.
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, termSelectionArgs);
        }

        String limit = uri.getQueryParameter("limit");

        // An empty or missing limit becomes null, which leaves out the LIMIT clause.
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }

        return queryBuilder.query(db, projection, selection, selectionArgs,
            null, null, sortOrder, limit);
    }

    /**
     * conference_id and user_id are required; Long.parseLong throws NumberFormatException when
     * either is absent or not numeric.
     */
    public Cursor getUser(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        long currentUserId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = UsersTable.getAttendeeTables(currentUserId, conferenceId);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tables);
        queryBuilder.setProjectionMap(sUsersProjectionMap);
        queryBuilder.appendWhere("users._id = ");
        // The id is written as a quoted SQL literal, e.g. users._id = '42', and the builder
        // combines this condition with the caller's selection.
        queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());

        return queryBuilder.query(db, projection, selection, selectionArgs,
            null, null, sortOrder);
    }

    /**
     * Needs the same two numeric parameters as getUser, and search and limit work as in getUsers.
     */
    public Cursor getAttendees(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        long currentUserId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = UsersTable.getAttendeesTables(currentUserId, conferenceId);
        return getUsers(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor getMyContacts(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        long currentUserId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = UsersTable.getContactsTables(currentUserId, conferenceId);
        return getUsers(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the user_id values that the base helper finds through the tag joins for the given
     * user.
     */
    public ArrayList<String> getMatchingUserIds(long userId) {
        String[] userIDProjection = new String[] {
            "user_id"
        };

        String tables = "tags JOIN users_tags ON users_tags.tag_id = tags._id";

        return getTagMatchingIds(userId, tables, userIDProjection);
    }

    /**
     * Needs user_id, and, because it delegates to getAttendees, conference_id as well.
     */
    public Cursor getRecommendedUsers(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        ArrayList<String> matchingIDs = getMatchingUserIds(userId);

        Cursor cursor;

        // An empty match list gives a null cursor rather than an empty one.
        if (matchingIDs.isEmpty()) {
            cursor = null;
        } else {
            // The ids are placed straight into the SQL text instead of being bound as arguments.
            String recommendedSelection = "users._id IN (" + StringUtils.join(matchingIDs) + ")";
            cursor = getAttendees(uri, db, projection,
                DBUtils.appendSelection(selection, recommendedSelection, "AND"), selectionArgs, sortOrder);
        }

        return cursor;
    }

    /**
     * Needs event_id, conference_id and user_id; each is parsed as a long.
     */
    public Cursor getEventSpeakers(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String eventId = uri.getQueryParameter("event_id");
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        long currentUserId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = UsersTable.getSpeakersTables(Long.parseLong(eventId), currentUserId, conferenceId);
        return getUsers(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Needs exhibitor_id, conference_id and user_id; each is parsed as a long.
     */
    public Cursor getExhibitorContacts(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String exhibitorId = uri.getQueryParameter("exhibitor_id");
        long conferenceId = Long.parseLong(uri.getQueryParameter("conference_id"));
        long currentUserId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = UsersTable.getExhibitorContactsTables(Long.parseLong(exhibitorId), currentUserId, conferenceId);
        return getUsers(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Links users to web links through the users_web_links join table, then passes that table
     * expression to the base helper.
     */
    @Override
    public Cursor getWebLinks(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String tables = "users" +
            " JOIN users_web_links" +
            " on users_web_links.user_id = users._id" +
            " JOIN web_links" +
            " ON web_links._id = users_web_links.web_link_id";

        return getWebLinks(tables, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The same users-to-tags join is used for parent, child and all tags; only the base helper
     * called differs.
     */
    @Override
    public Cursor getParentTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tables = "users" +
            " JOIN users_tags" +
            " on users_tags.user_id = users._id" +
            " JOIN tags" +
            " ON tags._id = users_tags.tag_id";

        return getParentTags(tables, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getChildTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tables = "users" +
            " JOIN users_tags" +
            " on users_tags.user_id = users._id" +
            " JOIN tags" +
            " ON tags._id = users_tags.tag_id";

        return getChildTags(tables, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String tables = "users" +
            " JOIN users_tags" +
            " on users_tags.user_id = users._id" +
            " JOIN tags" +
            " ON tags._id = users_tags.tag_id";

        return getTags(tables, uri, db, projection, selection, selectionArgs, sortOrder);
    }
}
