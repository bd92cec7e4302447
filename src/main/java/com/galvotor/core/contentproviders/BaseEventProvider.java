/*
 * Exposes conference events, tracks and event-tag links through a content provider, and falls back
 * to BaseProvider for any URI it does not claim. addURIs registers this class's paths and then the
 * base paths on one UriMatcher. Each of delete, insert, query and update matches the URI against
 * getUriMatcher() and then either runs SQL on mDb or hands the call to the superclass. Event
 * queries all go through getEvents(uri, tables, ...), which takes the table join from the caller,
 * maps column names through sEventsProjectionMap and adds filters read from the URI's query
 * parameters.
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
import com.galvotor.core.db.EventsTable;
import com.galvotor.core.util.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseEventProvider extends BaseProvider {
    private static final String TAG = "EventProvider";

    /**
     * Match codes that the switch statements below dispatch on; any URI that matches none of them
     * is handled by BaseProvider.
     */
    private static final int EVENTS = 1000;
    private static final int EVENT_ID = 1001;
    private static final int RECOMMENDED = 1002;
    private static final int SCHEDULE = 1003;
    private static final int TRACKS = 1200;
    private static final int TRACK_ID = 1201;
    private static final int EVENTS_TAGS = 1300;

    private static final String PATH_EVENTS = "events";
    private static final String PATH_TRACKS = "tracks";
    private static final String PATH_RECOMMENDED = "recommended";
    private static final String PATH_SCHEDULE = "schedule";
    private static final String PATH_EVENTS_TAGS = "events_tags";

    /**
     * Maps the column names that callers request to qualified SQL expressions, so that callers can
     * ask for "track" or "is_my_event" without knowing the join; it is built once in the static
     * block.
     */
    private static HashMap<String, String> sEventsProjectionMap;

    static {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("_id", "events._id");
        map.put("title", "events.title");
        map.put("track_id", "events.track_id");
        map.put("conference_id", "events.conference_id");
        map.put("start", "events.start");
        map.put("finish", "events.finish");
        map.put("location_id", "events.location_id");
        map.put("location", "events.location");
        map.put("track", "tracks.name");
        // Computed column: 1 when the joined schedule_role_targets row exists and 0 otherwise, so
        // it only resolves when the table string joins schedule_role_targets.
        map.put("is_my_event", "CASE WHEN schedule_role_targets.target_id IS NULL THEN 0 ELSE 1 END");
        map.put("content", "events.content");
        map.put("icon_id", "events.icon_id");
        map.put("name", "tracks.name");
        map.put("map_id", "features.map_id");
        sEventsProjectionMap = DBUtils.buildProjectionMap(map);
    }

    public static final String[] EVENTS_PROJECTION = new String[] {
            "_id",
            "title",
            "track_id",
            "conference_id",
            "start",
            "finish",
            "map_id",
            "location_id",
            "location",
            "track",
            "is_my_event",
            "icon_id",
            "content"
    };

    public static final String[] EVENT_PROJECTION = new String[] {
            "_id",
            "title",
            "track_id",
            "conference_id",
            "start",
            "finish",
            "map_id",
            "location_id",
            "location",
            "track",
            "is_my_event",
            "icon_id",
            "content"
    };

    /**
     * In UriMatcher, "#" matches only a numeric segment, so "events/12" gives EVENT_ID while
     * "events/abc" matches neither of the events patterns.
     */
    public static void addURIs(UriMatcher matcher, String authority) {
        matcher.addURI(authority, PATH_EVENTS, EVENTS);
        matcher.addURI(authority, PATH_EVENTS + "/#", EVENT_ID);
        matcher.addURI(authority, PATH_SCHEDULE, SCHEDULE);
        matcher.addURI(authority, PATH_RECOMMENDED, RECOMMENDED);
        matcher.addURI(authority, PATH_TRACKS, TRACKS);
        matcher.addURI(authority, PATH_TRACKS + "/#", TRACK_ID);
        matcher.addURI(authority, PATH_EVENTS_TAGS, EVENTS_TAGS);

        BaseProvider.addURIs(matcher, authority);
    }

    /**
     * The authority comes from a string resource, so the URIs built here match what addURIs
     * registered only when both read R.string.provider_event from the same resources.
     */
    public static Uri getBaseContentUri(Context context) {
        String authority = getAuthority(context);
        return Uri.parse("content://" + authority);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_event);
    }

    public static Uri getEventsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EVENTS).build();
    }

    public static Uri getRoleTargetsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("role_targets").build();
    }

    public static Uri getRecommendedUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_RECOMMENDED).build();
    }

    public static Uri getScheduleUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_SCHEDULE).build();
    }

    public static Uri getTracksUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_TRACKS).build();
    }

    public static Uri getTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("tags").build();
    }

    public static Uri getEventsTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EVENTS_TAGS).build();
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

    /**
     * Only EVENTS_TAGS rows are deleted here, using the caller's selection as given; every other
     * URI type is passed to BaseProvider.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = getUriMatcher().match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        int count;
        switch (uriType) {
            case EVENTS_TAGS:
                count = db.delete("events_tags",
                        selection,
                        selectionArgs);
                break;
            default:
                count = super.delete(uri, selection, selectionArgs);
                break;
        }
        return count;
    }

    /**
     * Events and event-tag links are inserted with insertOrThrow, so a constraint failure throws
     * instead of returning -1; tracks use replaceOrThrow, which overwrites a row whose unique key
     * already exists.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        long row;
        int uriType = getUriMatcher().match(uri);
        switch (uriType) {
            case EVENTS:
                row = db.insertOrThrow("events", null, values);
                break;
            case TRACKS:
                row = db.replaceOrThrow("tracks", null, values);
                break;
            case EVENTS_TAGS:
                row = db.insertOrThrow("events_tags", null, values);
                break;
            default:
                return super.insert(uri, values);
        }

        // A new URI is built only for a positive row id; for example, inserting at row 42 via
        // ".../events" returns ".../events/42", and otherwise the method returns null.
        Uri res = null;
        if (row > 0) {
            res = ContentUris.withAppendedId(uri, row);
        }
        return res;
    }

    /**
     * Each event and track query gets the events URI as its notification URI, so a change notified
     * on that URI refreshes all of them; cursors returned by the superclass are passed through
     * without being changed here.
     */
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        SQLiteDatabase db = mDb.getReadableDatabase();
        int uriType = getUriMatcher().match(uri);

        Cursor cursor;
        switch (uriType) {
            case EVENTS:
                cursor = getEvents(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case EVENT_ID:
                cursor = getEvent(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case RECOMMENDED:
                cursor = getRecommendedEvents(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case SCHEDULE:
                cursor = getMySchedule(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case TRACKS:
                cursor = getTracks(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
                return cursor;
        }

        // getRecommendedEvents can return null when nothing matches, which is why this check is
        // needed.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), getEventsUri(getContext()));
        }

        if (isSyncRequested(uri)) {
        }

        return cursor;
    }

    /**
     * Queries the tracks table with no projection map, so the caller's column names and selection
     * go to SQLite unchanged.
     */
    public Cursor getTracks(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables("tracks");

        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Each filter from the URI is ANDed onto the caller's selection, and its value is appended
     * after the caller's selectionArgs, so the placeholders keep their order.
     */
    public Cursor getEvents(Uri uri, String tables, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(tables);
        builder.setProjectionMap(sEventsProjectionMap);

        // conference_id restricts results to one conference; an empty or missing value leaves the
        // results unfiltered.
        String conferenceId = uri.getQueryParameter("conference_id");
        if (!TextUtils.isEmpty(conferenceId)) {
            String itemSelection = "events.conference_id = ?";
            String[] itemSelectionArgs = new String[]{conferenceId};

            selection = DBUtils.appendSelection(selection, itemSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, itemSelectionArgs);
        }

        String terms = uri.getQueryParameter("terms");
        if (!TextUtils.isEmpty(terms)) {
            // Both placeholders get the same wrapped pattern: terms "java" binds "%java%" twice
            // and matches the text anywhere in the title or content, ignoring case.
            String itemSelection = "LOWER(events.title) LIKE LOWER(?) OR LOWER(events.content) LIKE LOWER(?)";
            String[] itemSelectionArgs = new String[2];
            Arrays.fill(itemSelectionArgs, "%" + terms + "%");

            selection = DBUtils.appendSelection(selection, itemSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, itemSelectionArgs);
        }

        String date = uri.getQueryParameter("start_date");
        if (!TextUtils.isEmpty(date)) {
            // date() takes the calendar-date part of events.start, so a start_date such as
            // "2000-01-31" matches every event starting on that day.
            String itemSelection = "date(events.start) = ?";
            String[] itemSelectionArgs = new String[]{date};

            selection = DBUtils.appendSelection(selection, itemSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, itemSelectionArgs);
        }

        // A null limit makes SQLiteQueryBuilder add no LIMIT clause, which is why an empty
        // parameter is turned into null.
        String limit = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }

        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /**
     * Joins each event to its tag rows through events_tags, then passes this table string to the
     * getTags overload that takes a tables argument.
     */
    public Cursor getTags(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getTags("events "
                + "JOIN events_tags on events_tags.event_id = events._id "
                + "JOIN tags ON tags._id = events_tags.tag_id", uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * user_id is optional here: when it is present, EventsTable supplies the table join for that
     * user, and otherwise only the plain events table is used, in which only the events.* mappings
     * resolve; a user_id that is not numeric throws NumberFormatException.
     */
    public Cursor getEvents(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String userId = uri.getQueryParameter("user_id");

        String tables = "events";

        if (!TextUtils.isEmpty(userId)) {
            tables = EventsTable.getEventsTables(Long.parseLong(userId));
        }

        return getEvents(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * user_id is required here, because Long.parseLong throws NumberFormatException when the
     * parameter is missing.
     */
    public Cursor getEvent(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = EventsTable.getEventsTables(userId);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tables);
        builder.setProjectionMap(sEventsProjectionMap);
        // appendWhereEscapeString quotes the numeric id from the path as an SQL literal, and
        // SQLiteQueryBuilder ANDs this clause with any selection the caller passes.
        builder.appendWhere("events._id = ");
        builder.appendWhereEscapeString(uri.getLastPathSegment());
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Passes a join of tags to events_tags, with event_id as the only column, to getTagMatchingIds
     * for the given user, and returns the resulting event ids as strings.
     */
    public ArrayList<String> getMatchingEventIds(long userId) {
        String[] projection = {"event_id"};
        String tables = "tags"
                + " JOIN events_tags "
                + "ON events_tags.tag_id = tags._id";

        return getTagMatchingIds(userId, tables, projection);
    }

    /**
     * The matched ids are written straight into an IN list rather than bound as arguments, so the
     * caller's selectionArgs stay as they are; when no ids match, no query runs and the method
     * returns null.
     */
    public Cursor getRecommendedEvents(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String userId = uri.getQueryParameter("user_id");

        ArrayList<String> ids = getMatchingEventIds(Long.parseLong(userId));

        Cursor cursor = null;

        if (!ids.isEmpty()) {
            String itemSelection = "events._id IN (" + StringUtils.join(ids) + ")";

            selection = DBUtils.appendSelection(selection, itemSelection, "AND");

            // Goes through getEvents with the same URI, so user_id also picks the table join, and
            // the conference, terms, date and limit filters still apply.
            cursor = getEvents(uri, db, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    /**
     * Uses the schedule join from EventsTable for this user, and then applies the same URI filters
     * as any other event query; user_id is required.
     */
    public Cursor getMySchedule(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = EventsTable.getScheduleTables(userId);

        return getEvents(uri, tables, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * For a single event or track, the id from the path is the whole WHERE clause and the caller's
     * selection is ignored; for example, ".../tracks/5" updates only the track whose _id is 5.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        int count;
        int uriType = getUriMatcher().match(uri);

        switch (uriType) {
            case EVENT_ID:
                String eventId = uri.getLastPathSegment();
                String itemSelection = "events._id = ?";
                String[] itemSelectionArgs = new String[]{eventId};
                count = db.update("events", values, itemSelection, itemSelectionArgs);
                break;
            case TRACK_ID:
                String trackId = uri.getLastPathSegment();
                itemSelection = "tracks._id = ?";
                itemSelectionArgs = new String[]{trackId};
                count = db.update("tracks", values, itemSelection, itemSelectionArgs);
                break;
            default:
                count = super.update(uri, values, selection, selectionArgs);
                break;
        }

        return count;
    }
}
