/*
 * Supplies the SQL names and statements for a table that ties a feature id to a data source id and
 * a map id. The qualified names feed joins, and the create, drop and delete strings manage the
 * table.
 */
package com.galvotor.core.db;

public class FeaturesTable {

    public static final String TABLE_NAME = "features";

    public static final String COL_ID = "_id";
    public static final String COL_DATA_SOURCE_ID = "data_source_id";
    public static final String COL_MAP_ID = "map_id";

    /**
     * Concatenating the char '.' gives the same text as the "." used in other tables, for example
     * features._id.
     */
    public static final String Q_COL_ID = TABLE_NAME + '.' + COL_ID;
    public static final String Q_COL_DATA_SOURCE_ID = TABLE_NAME + '.' + COL_DATA_SOURCE_ID;
    public static final String Q_COL_MAP_ID = TABLE_NAME + '.' + COL_MAP_ID;


    /**
     * Unlike the other tables here that have an _id, this _id is neither a primary key nor
     * autoincremented. The caller must supply it, and duplicate ids are accepted.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER NOT NULL , "
            + COL_DATA_SOURCE_ID + " INTEGER NOT NULL, "
            + COL_MAP_ID + " INTEGER NOT NULL"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
