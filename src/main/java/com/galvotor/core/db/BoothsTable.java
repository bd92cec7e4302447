/*
 * Defines the booths table, where each row ties one exhibitor to a booth name and a feature row,
 * together with a ready-made join from booths to features. The create, drop and delete builders
 * return plain SQL text for the caller to run.
 */
package com.galvotor.core.db;

public class BoothsTable {
    public static final String TABLE_NAME = "booths";
    /**
     * Reads BoothsTable.Q_COL_FEATURE_ID before its declaration, which Java allows for a qualified
     * name. That field is a compile-time constant, so its text is inlined; if it were made
     * non-constant, this string would hold null there. Booths with no matching feature are kept,
     * with null feature columns.
     */
    public static final String BOOTHS_JOIN_FEATURES = TABLE_NAME
            + " LEFT OUTER JOIN " + "features" + " ON "
            + "features._id" + " = " + BoothsTable.Q_COL_FEATURE_ID;

    public static final String COL_ID = "_id";
    public static final String COL_FEATURE_ID = "feature_id";
    public static final String COL_EXHIBITOR_ID = "exhibitor_id";
    public static final String COL_BOOTH_NAME = "booth_name";
    public static final String COL_BUILDING_NAME = "building_name";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_FEATURE_ID = TABLE_NAME + "." + COL_FEATURE_ID;
    public static final String Q_COL_EXHIBITOR_ID = TABLE_NAME + "." + COL_EXHIBITOR_ID;
    public static final String Q_COL_BOOTH_NAME = TABLE_NAME + "." + COL_BOOTH_NAME;
    public static final String Q_COL_BUILDING_NAME = TABLE_NAME + "." + COL_BUILDING_NAME;

    /**
     * feature_id, exhibitor_id and booth_name are required; only building_name may be null.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_FEATURE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_EXHIBITOR_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_BOOTH_NAME);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_BUILDING_NAME);
        sql.append(" TEXT");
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
