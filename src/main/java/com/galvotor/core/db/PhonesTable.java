/*
 * Supplies the SQL names and statements for a phones table that holds optional work, cell and fax
 * numbers under a generated id. The create, drop and delete strings manage the table.
 */
package com.galvotor.core.db;

public class PhonesTable {

    public static final String TABLE_NAME = "phones";

    public static final String COL_ID = "_id";
    public static final String COL_WORK_NUMBER = "work_number";
    public static final String COL_CELL_NUMBER = "cell_number";
    public static final String COL_FAX_NUMBER = "fax_number";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_WORK_NUMBER = TABLE_NAME + "." + COL_WORK_NUMBER;
    public static final String Q_COL_CELL_NUMBER = TABLE_NAME + "." + COL_CELL_NUMBER;
    public static final String Q_COL_FAX_NUMBER = TABLE_NAME + "." + COL_FAX_NUMBER;

    /**
     * The numbers are TEXT, so formatting such as a leading plus sign or zero is kept instead of
     * being converted as an integer. All three may be null, so a row can exist with no numbers at
     * all.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_WORK_NUMBER + " TEXT, "
            + COL_CELL_NUMBER + " TEXT, "
            + COL_FAX_NUMBER + " TEXT"
            + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
