/*
 * Defines the link table between conferences and tags, with its column names, qualified names and
 * builders for create, drop and delete SQL.
 */
package com.galvotor.core.db;

public class ConferencesTagsTable {
    public static final String TABLE_NAME = "conferences_tags";

    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_TAG_ID = "tag_id";
    public static final String COL_ITEM_KEY_ID = "item_key_id";

    /**
     * There is no _id; the primary key is all three columns together. The same conference and tag
     * may be linked twice with different item_key_id values, but an exact repeat of all three is
     * rejected.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_CONFERENCE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_TAG_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_ITEM_KEY_ID);
        sql.append(" INTEGER NOT NULL, PRIMARY KEY(");
        sql.append(COL_CONFERENCE_ID);
        sql.append(",");
        sql.append(COL_TAG_ID);
        sql.append(",");
        sql.append(COL_ITEM_KEY_ID);
        sql.append("));");

        return sql.toString();
    }

    /**
     * ConferencesTable builds its join conditions from these, e.g. conferences_tags.conference_id
     * = conferences._id.
     */
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_TAG_ID = TABLE_NAME + "." + COL_TAG_ID;
    public static final String Q_COL_ITEM_KEY_ID = TABLE_NAME + "." + COL_ITEM_KEY_ID;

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
