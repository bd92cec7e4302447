/*
 * Supplies the SQL names and statements for per-conference menu items, each with a path, an action
 * type, a label, an i18n key and a level. Queries use the bare or table-qualified names, and the
 * create, drop and delete strings manage the table.
 */
package com.galvotor.core.db;

public class MenuItemsTable {

    public static final String TABLE_NAME = "menu_items";

    public static final String COL_ID = "_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_PATH = "path";
    public static final String COL_ACTION_TYPE = "action_type";
    public static final String COL_LABEL = "label";
    public static final String COL_I18N_KEY = "i18n_key";
    public static final String COL_LEVEL = "level";

    /**
     * The qualified names keep columns unambiguous when this table is joined with another one that
     * also has _id or conference_id.
     */
    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_PATH = TABLE_NAME + "." + COL_PATH;
    public static final String Q_COL_ACTION_TYPE = TABLE_NAME + "." + COL_ACTION_TYPE;
    public static final String Q_COL_LABEL = TABLE_NAME + "." + COL_LABEL;
    public static final String Q_COL_I18N_KEY = TABLE_NAME + "." + COL_I18N_KEY;
    public static final String Q_COL_LEVEL = TABLE_NAME + "." + COL_LEVEL;

    /**
     * Every column except the generated _id is NOT NULL, so an insert must supply all six values.
     * Level is stored as an integer.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_CONFERENCE_ID + " INTEGER NOT NULL, "
            + COL_PATH + " TEXT NOT NULL, "
            + COL_ACTION_TYPE + " TEXT NOT NULL, "
            + COL_LABEL + " TEXT NOT NULL, "
            + COL_I18N_KEY + " TEXT NOT NULL, "
            + COL_LEVEL + " INTEGER NOT NULL"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
