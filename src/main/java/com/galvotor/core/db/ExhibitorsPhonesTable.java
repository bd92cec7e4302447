/*
 * Defines the link table between exhibitors and phone rows, plus builders for its create, drop and
 * delete SQL. ExhibitorsTable.getExhibitorTables joins through it to reach the phones table.
 */
package com.galvotor.core.db;

public class ExhibitorsPhonesTable {
    public static final String TABLE_NAME = "exhibitors_phones";

    public static final String COL_EXHIBITOR_ID = "exhibitor_id";
    public static final String COL_PHONE_ID = "phone_id";

    public static final String Q_COL_EXHIBITOR_ID = TABLE_NAME + "." + COL_EXHIBITOR_ID;
    public static final String Q_COL_PHONE_ID = TABLE_NAME + "." + COL_PHONE_ID;

    /**
     * exhibitor_id and phone_id together form the primary key: an exhibitor can list many phones,
     * but the same pair is rejected on a second insert.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_EXHIBITOR_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_PHONE_ID);
        sql.append(" INTEGER NOT NULL, PRIMARY KEY(");
        sql.append(COL_EXHIBITOR_ID);
        sql.append(",");
        sql.append(COL_PHONE_ID);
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
