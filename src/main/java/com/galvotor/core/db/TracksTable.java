/*
 * Supplies the SQL names and statements for tracks, each belonging to a conference with a name and
 * a position. Qualified names serve joins, and the create, drop and delete strings manage the
 * table.
 */
package com.galvotor.core.db;

public class TracksTable {

    public static final String TABLE_NAME = "tracks";

    public static final String COL_ID = "_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_POSITION = "position";
    public static final String COL_NAME = "name";

    public static final String Q_COL_ID = TABLE_NAME + '.' + COL_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + '.' + COL_CONFERENCE_ID;
    public static final String Q_COL_POSITION = TABLE_NAME + '.' + COL_POSITION;
    public static final String Q_COL_NAME = TABLE_NAME + '.' + COL_NAME;

    /**
     * Every column except the generated _id is required. Position is an integer, so tracks within
     * a conference can be ordered numerically.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_CONFERENCE_ID + " INTEGER NOT NULL, "
            + COL_POSITION + " INTEGER NOT NULL, "
            + COL_NAME + " TEXT NOT NULL"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
