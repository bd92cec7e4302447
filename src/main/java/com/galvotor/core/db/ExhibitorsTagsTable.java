/*
 * Supplies the SQL names and statements for a link table that pairs exhibitor ids with tag ids.
 * Callers build queries from the bare and table-qualified column names, and they run the create,
 * drop and delete strings directly.
 */
package com.galvotor.core.db;

public class ExhibitorsTagsTable {

    public static final String TABLE_NAME = "exhibitors_tags";

    public static final String COL_EXHIBITOR_ID = "exhibitor_id";
    public static final String COL_TAG_ID = "tag_id";

    public static final String Q_COL_EXHIBITOR_ID = TABLE_NAME + "." + COL_EXHIBITOR_ID;
    public static final String Q_COL_TAG_ID = TABLE_NAME + "." + COL_TAG_ID;

    /**
     * The composite primary key rejects a second row for the same exhibitor and tag pair, so each
     * link is stored at most once.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_EXHIBITOR_ID + " INTEGER NOT NULL, "
            + COL_TAG_ID + " INTEGER NOT NULL, "
            + "PRIMARY KEY(" + COL_EXHIBITOR_ID + "," + COL_TAG_ID + "));";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
