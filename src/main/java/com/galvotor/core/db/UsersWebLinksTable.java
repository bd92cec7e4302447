/*
 * Defines the link table that pairs users with web_links rows, which
 * UsersTable.USERS_JOIN_WEB_LINKS joins through, plus its create, delete and drop SQL.
 */
package com.galvotor.core.db;

public class UsersWebLinksTable
{
    public static final String TABLE_NAME = "users_web_links";

    public static final String COL_USER_ID = "user_id";
    public static final String COL_WEB_LINK_ID = "web_link_id";

    public static final String Q_COL_USER_ID = TABLE_NAME + "." + COL_USER_ID;
    public static final String Q_COL_WEB_LINK_ID = TABLE_NAME + "." + COL_WEB_LINK_ID;
    
    /**
     * The two-column primary key stores each user-link pair at most once; a repeated pair fails
     * with a constraint error.
     */
    public static String getCreateSql()
    {
        return "CREATE TABLE " + TABLE_NAME + "(" +
                COL_USER_ID + " INTEGER NOT NULL, " +
                COL_WEB_LINK_ID + " INTEGER NOT NULL, " +
                "PRIMARY KEY(" + COL_USER_ID + "," + COL_WEB_LINK_ID + "));";
    }

    public static String getDeleteSql()
    {
        return "DELETE FROM " + TABLE_NAME;
    }

    public static String getDropSql()
    {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
