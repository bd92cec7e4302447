/*
 * Defines the link table that pairs users with tags, which UsersTable.USERS_JOIN_TAGS joins
 * through, plus its create, delete and drop SQL.
 */
package com.galvotor.core.db;

public class UsersTagsTable
{
    public static final String TABLE_NAME = "users_tags";

    public static final String COL_USER_ID = "user_id";
    public static final String COL_TAG_ID = "tag_id";

    public static final String Q_COL_USER_ID = TABLE_NAME + "." + COL_USER_ID;
    public static final String Q_COL_TAG_ID = TABLE_NAME + "." + COL_TAG_ID;
    
    /**
     * The composite primary key allows each user-tag pair only once; inserting the same pair again
     * raises a constraint error.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "(" +
                COL_USER_ID + " INTEGER NOT NULL, " +
                COL_TAG_ID + " INTEGER NOT NULL, " +
                "PRIMARY KEY(" + COL_USER_ID + "," + COL_TAG_ID + "));";
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
