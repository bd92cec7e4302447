/*
 * Supplies the SQL names and statements for a link table that pairs exhibitor ids with web link
 * ids. The drop string tolerates a missing table, and the delete string empties the table but
 * keeps its schema.
 */
package com.galvotor.core.db;

public class ExhibitorsWebLinksTable {

    public static final String TABLE_NAME = "exhibitors_web_links";

    public static final String COL_EXHIBITOR_ID = "exhibitor_id";
    public static final String COL_WEB_LINK_ID = "web_link_id";

    public static final String Q_COL_EXHIBITOR_ID = TABLE_NAME + "." + COL_EXHIBITOR_ID;
    public static final String Q_COL_WEB_LINK_ID = TABLE_NAME + "." + COL_WEB_LINK_ID;

    /**
     * Both ids are required. The composite primary key allows one row per exhibitor and web link
     * pair, and a repeated insert of the same pair fails.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_EXHIBITOR_ID + " INTEGER NOT NULL, "
            + COL_WEB_LINK_ID + " INTEGER NOT NULL, "
            + "PRIMARY KEY(" + COL_EXHIBITOR_ID + "," + COL_WEB_LINK_ID + "));";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
