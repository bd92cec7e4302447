/*
 * Supplies the SQL names and statements for a maps table whose rows belong to a conference through
 * conference_id. A fixed join string links each map to its conference row. The create, drop and
 * delete strings manage the table.
 */
package com.galvotor.core.db;

public class MapsTable {

    public static final String TABLE_NAME = "maps";
    /**
     * This is an inner join, so a map whose conference_id has no matching conferences row drops
     * out of any query built on it.
     */
    public static final String MAPS_JOIN_CONFERENCES = "maps JOIN conferences on conferences._id = maps.conference_id";

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_FACET = "facet";
    public static final String COL_JSON = "json";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_UPDATED_ON = "updated_on";

    public static final String Q_COL_ID = TABLE_NAME + '.' + COL_ID;
    public static final String Q_COL_NAME = TABLE_NAME + '.' + COL_NAME;
    public static final String Q_COL_FACET = TABLE_NAME + '.' + COL_FACET;
    public static final String Q_COL_JSON = TABLE_NAME + '.' + COL_JSON;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + '.' + COL_CONFERENCE_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + '.' + COL_UPDATED_ON;

    /**
     * Name, conference_id and updated_on are required, and facet and json may be null. updated_on
     * is stored as TEXT, so an insert must supply it as a string.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_NAME + " TEXT NOT NULL, "
            + COL_FACET + " TEXT, "
            + COL_JSON + " TEXT, "
            + COL_CONFERENCE_ID + " INTEGER NOT NULL, "
            + COL_UPDATED_ON + " TEXT NOT NULL"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
