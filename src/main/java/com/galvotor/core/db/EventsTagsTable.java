/*
 * Defines the link table between events and tags, with builders for its create, drop and delete
 * SQL.
 */
package com.galvotor.core.db;

public class EventsTagsTable {
    public static final String TABLE_NAME = "events_tags";

    public static final String COL_EVENT_ID = "event_id";
    public static final String COL_TAG_ID = "tag_id";

    /**
     * EventsTable.EVENTS_JOIN_TAGS uses these to tie events._id to tags._id.
     */
    public static final String Q_COL_EVENT_ID = TABLE_NAME + "." + COL_EVENT_ID;
    public static final String Q_COL_TAG_ID = TABLE_NAME + "." + COL_TAG_ID;

    /**
     * The composite primary key on event_id and tag_id stores each event-tag pair at most once, so
     * inserting a pair again fails unless the insert names a conflict policy. There is no _id
     * column.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_EVENT_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_TAG_ID);
        sql.append(" INTEGER NOT NULL, PRIMARY KEY(");
        sql.append(COL_EVENT_ID);
        sql.append(",");
        sql.append(COL_TAG_ID);
        sql.append("));");

        return sql.toString();
    }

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
