/*
 * Holds the names of an address table and its columns, and builds the SQL text to create, drop or
 * empty it. Callers use the bare COL_ names in create and insert statements and the Q_COL_ forms,
 * prefixed with the table name, inside joins. The create text has to be run before any other
 * statement can reach the table.
 */
package com.galvotor.core.db;

public class AddressesTable {
    public static final String TABLE_NAME = "addresses";

    public static final String COL_ID = "_id";
    public static final String COL_STREET = "street";
    public static final String COL_STREET2 = "street2";
    public static final String COL_CITY = "city";
    public static final String COL_STATE = "state";
    public static final String COL_POSTAL_CODE = "postal_code";
    public static final String COL_COUNTRY_CODE = "country_code";

    /**
     * Qualified with the table name because every table in these joins has its own _id, so a bare
     * _id would be ambiguous once addresses is joined in.
     */
    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_STREET = TABLE_NAME + "." + COL_STREET;
    public static final String Q_COL_STREET2 = TABLE_NAME + "." + COL_STREET2;
    public static final String Q_COL_CITY = TABLE_NAME + "." + COL_CITY;
    public static final String Q_COL_STATE = TABLE_NAME + "." + COL_STATE;
    public static final String Q_COL_POSTAL_CODE = TABLE_NAME + "." + COL_POSTAL_CODE;
    public static final String Q_COL_COUNTRY_CODE = TABLE_NAME + "." + COL_COUNTRY_CODE;

    /**
     * Only city and country_code are NOT NULL, so an insert that leaves either out is rejected.
     * Street, street2, state and postal code may be absent.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_STREET);
        sql.append(" TEXT, ");
        sql.append(COL_STREET2);
        sql.append(" TEXT, ");
        sql.append(COL_CITY);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_STATE);
        sql.append(" TEXT, ");
        sql.append(COL_POSTAL_CODE);
        sql.append(" TEXT, ");
        sql.append(COL_COUNTRY_CODE);
        sql.append(" TEXT NOT NULL");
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
