/*
 * Defines the events table and the join strings that list events with their track, their location
 * feature and whether the given user has put them on a schedule. getEventsTables and
 * getScheduleTables build the same chain of joins and differ only in how role_targets is joined:
 * outer for the full list, inner for the user's schedule. Both alias role_targets as
 * schedule_role_targets, which V_COL_IS_MY_EVENT relies on. Both also write the user id and Role's
 * schedule role type straight into the text.
 */
package com.galvotor.core.db;

import com.galvotor.core.models.Role;

public class EventsTable {
    public static final String TABLE_NAME = "events";
    /**
     * Inner joins through events_tags, giving one row per tag of each event and leaving out events
     * with no tags.
     */
    public static final String EVENTS_JOIN_TAGS = TABLE_NAME +
            " JOIN " + EventsTagsTable.TABLE_NAME +
            " on " + EventsTagsTable.Q_COL_EVENT_ID +
            " = " + EventsTable.Q_COL_ID +
            " JOIN " + "tags" +
            " ON " + "tags._id" +
            " = " + EventsTagsTable.Q_COL_TAG_ID;

    /**
     * Only resolves when the FROM clause defines the schedule_role_targets alias, as both builders
     * below do. It is 1 when the schedule join matched a row and 0 otherwise.
     */
    public static final String V_COL_IS_MY_EVENT = "CASE WHEN " +
            "schedule_role_targets.target_id" + " IS NULL THEN 0 ELSE 1 END";
    public static final String A_COL_IS_MY_EVENT = "is_my_event";

    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_TRACK_ID = "track_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_START = "start";
    public static final String COL_FINISH = "finish";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_LOCATION = "location";
    public static final String COL_CONTENT = "content";
    public static final String COL_ICON_ID = "icon_id";
    public static final String COL_UPDATED_ON = "updated_on";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_TITLE = TABLE_NAME + "." + COL_TITLE;
    public static final String Q_COL_TRACK_ID = TABLE_NAME + "." + COL_TRACK_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_START = TABLE_NAME + "." + COL_START;
    public static final String Q_COL_FINISH = TABLE_NAME + "." + COL_FINISH;
    public static final String Q_COL_LOCATION_ID = TABLE_NAME + "." + COL_LOCATION_ID;
    public static final String Q_COL_LOCATION = TABLE_NAME + "." + COL_LOCATION;
    public static final String Q_COL_CONTENT = TABLE_NAME + "." + COL_CONTENT;
    public static final String Q_COL_ICON_ID = TABLE_NAME + "." + COL_ICON_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;

    public static final String A_COL_TRACK = "track";

    /**
     * track_id and location_id may be null, which is why the builders join tracks and features
     * with outer joins. Title, start, finish and icon_id are required.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_TITLE);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_TRACK_ID);
        sql.append(" INTEGER, ");
        sql.append(COL_CONFERENCE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_START);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_FINISH);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_LOCATION_ID);
        sql.append(" INTEGER, ");
        sql.append(COL_LOCATION);
        sql.append(" TEXT, ");
        sql.append(COL_CONTENT);
        sql.append(" TEXT, ");
        sql.append(COL_ICON_ID);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_UPDATED_ON);
        sql.append(" TEXT NOT NULL");
        sql.append(");");

        return sql.toString();
    }

    /**
     * Returns table joins for all events, marking those on the user's schedule.
     */
    public static String getEventsTables(long userId) {
        // Every condition on the role target sits in the ON clause, including the user and the
        // sync-state test. An event without a matching target is therefore kept, with null alias
        // columns, and V_COL_IS_MY_EVENT becomes 0. A target whose sync_state is 'SYNC_DELETE'
        // counts as absent, while a null sync_state counts as present.
        StringBuilder sql = new StringBuilder();

        sql.append(TABLE_NAME);
        sql.append(" LEFT OUTER JOIN ");
        sql.append("tracks");
        sql.append(" ON ");
        sql.append(Q_COL_TRACK_ID);
        sql.append(" = ");
        sql.append("tracks._id");
        sql.append(" LEFT OUTER JOIN ");
        sql.append("features");
        sql.append(" ON ");
        sql.append("features._id");
        sql.append(" = ");
        sql.append(Q_COL_LOCATION_ID);
        sql.append(" LEFT OUTER JOIN ");
        sql.append("role_targets");
        sql.append(" AS ");
        sql.append("schedule_role_targets");
        sql.append(" ON ");
        sql.append("schedule_role_targets.target_id");
        sql.append(" = ");
        sql.append(Q_COL_ID);
        sql.append(" AND ");
        sql.append("schedule_role_targets.role_type_id");
        sql.append(" = ");
        // schedule role type
        sql.append(Role.SCHEDULE_ROLE);
        sql.append(" AND ");
        sql.append("schedule_role_targets.role_owner_id");
        sql.append(" = ");
        sql.append(userId);
        // The parentheses keep the OR from binding to the AND terms before it. Without them, any
        // target whose sync_state is not 'SYNC_DELETE' would match every event, regardless of
        // target, type or owner.
        sql.append(" AND (");
        sql.append("schedule_role_targets.sync_state");
        sql.append(" IS NULL OR ");
        sql.append("schedule_role_targets.sync_state");
        sql.append(" != '");
        sql.append("SYNC_DELETE");
        sql.append("')");

        return sql.toString();
    }

    /**
     * Returns the joined tables for the My Schedule screen: only events on the user's schedule.
     */
    public static String getScheduleTables(long userId) {
        // Same text as getEventsTables except that role_targets is joined with a plain JOIN, so
        // events lacking a live schedule target for this user are dropped. For user 7, only events
        // with a schedule-type role target owned by 7 and not marked 'SYNC_DELETE' remain.
        StringBuilder sql = new StringBuilder();

        sql.append(TABLE_NAME);
        sql.append(" LEFT OUTER JOIN ");
        sql.append("tracks");
        sql.append(" ON ");
        sql.append(Q_COL_TRACK_ID);
        sql.append(" = ");
        sql.append("tracks._id");
        sql.append(" LEFT OUTER JOIN ");
        sql.append("features");
        sql.append(" ON ");
        sql.append("features._id");
        sql.append(" = ");
        sql.append(Q_COL_LOCATION_ID);
        sql.append(" JOIN ");
        sql.append("role_targets");
        sql.append(" AS ");
        sql.append("schedule_role_targets");
        sql.append(" ON ");
        sql.append("schedule_role_targets.target_id");
        sql.append(" = ");
        sql.append(Q_COL_ID);
        sql.append(" AND ");
        sql.append("schedule_role_targets.role_type_id");
        sql.append(" = ");
        // schedule role type
        sql.append(Role.SCHEDULE_ROLE);
        sql.append(" AND ");
        sql.append("schedule_role_targets.role_owner_id");
        sql.append(" = ");
        sql.append(userId);
        sql.append(" AND (");
        sql.append("schedule_role_targets.sync_state");
        sql.append(" IS NULL OR ");
        sql.append("schedule_role_targets.sync_state");
        sql.append(" != '");
        sql.append("SYNC_DELETE");
        sql.append("')");

        return sql.toString();
    }

    /**
     * Removes the table itself, and IF EXISTS makes it a no-op when the table is missing.
     * getDeleteSql, by contrast, only empties the rows and fails if the table is absent.
     */
    public static String getDropSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DROP TABLE IF EXISTS ");
        sql.append(TABLE_NAME);

        return sql.toString();
    }

    public static String getDeleteSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ");
        sql.append(TABLE_NAME);

        return sql.toString();
    }
}
