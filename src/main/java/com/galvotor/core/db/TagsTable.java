/*
 * Supplies the SQL names and statements for tags, plus join strings that link tags to events,
 * exhibitors or users through their link tables. The create, drop and delete strings manage the
 * tags table itself.
 */
package com.galvotor.core.db;

public class TagsTable {

    public static final String TABLE_NAME = "tags";
    /**
     * Each join is inner, so it returns only tags that have a row in that link table. A tag linked
     * to two owners appears once per link.
     */
    public static final String TAGS_JOIN_EVENTS_TAGS = "tags JOIN events_tags ON events_tags.tag_id = tags._id";
    public static final String TAGS_JOIN_EXHIBITORS_TAGS = "tags JOIN exhibitors_tags ON exhibitors_tags.tag_id = tags._id";
    public static final String TAGS_JOIN_USERS_TAGS = "tags JOIN users_tags ON users_tags.tag_id = tags._id";

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_PARENT = "parent";
    public static final String COL_CHILD = "child";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_NAME = TABLE_NAME + "." + COL_NAME;
    public static final String Q_COL_PARENT = TABLE_NAME + "." + COL_PARENT;
    public static final String Q_COL_CHILD = TABLE_NAME + "." + COL_CHILD;

    /**
     * Parent is required and child may be null. Both are stored as text.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_NAME + " TEXT NOT NULL, "
            + COL_PARENT + " TEXT NOT NULL, "
            + COL_CHILD + " TEXT"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
