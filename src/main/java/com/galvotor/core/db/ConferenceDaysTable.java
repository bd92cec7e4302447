/*
 * Defines the table listing the days of each conference, one row per conference and day, with
 * builders for its create, drop and delete SQL.
 */
package com.galvotor.core.db;

public class ConferenceDaysTable {
    public static final String TABLE_NAME = "conference_days";

    public static final String COL_ID = "_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_DAY = "day";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_DAY = TABLE_NAME + "." + COL_DAY;

    /**
     * The table-level UNIQUE(conference_id, day) rejects a second row for the same conference and
     * day, so inserting a day that is already stored fails unless the statement carries a conflict
     * clause. The same day under two different conferences is allowed.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_CONFERENCE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_DAY);
        sql.append(" TEXT NOT NULL,");
        sql.append(" UNIQUE(");
        sql.append(COL_CONFERENCE_ID);
        sql.append(", ");
        sql.append(COL_DAY);
        sql.append(")");
        sql.append(");");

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
