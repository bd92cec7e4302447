/*
 * Describes check-in rows, each recording a user at a location that is either a conference or an
 * event. Also supplies the join and computed columns needed to show a check-in with the user's
 * name, icon and location name. The join string brings in users, plus both conferences and events
 * on the same location_id. The V_COL_ expressions then read from those joined tables, so they only
 * resolve when the query's FROM is CHECK_INS_JOIN_USERS_JOIN_LOCATIONS. The create, drop and
 * delete builders return SQL text for the caller to run.
 */
package com.galvotor.core.db;

public class CheckInsTable {
    public static final String TABLE_NAME = "check_ins";
    /**
     * The users join is inner, so a check-in whose user_id has no users row is dropped. The two
     * location joins are outer, and location_id is tried against both conferences and events, so
     * each row carries columns from any table where that id matches and nulls elsewhere. The
     * location CASE below then picks the text to show, e.g. a check-in with location_type_id 2
     * gets an empty name.
     */
    public static final String CHECK_INS_JOIN_USERS_JOIN_LOCATIONS = TABLE_NAME +
            " JOIN " + "users" +
            " ON " + CheckInsTable.Q_COL_USER_ID + " = " + "users._id" +
            " LEFT OUTER JOIN " + ConferencesTable.TABLE_NAME +
            " ON " + CheckInsTable.Q_COL_LOCATION_ID + " = " + ConferencesTable.Q_COL_ID +
            " LEFT OUTER JOIN " + EventsTable.TABLE_NAME +
            " ON " + CheckInsTable.Q_COL_LOCATION_ID + " = " + EventsTable.Q_COL_ID;

    public static final String COL_ID = "_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_DISPLAY_VALUE = "display_value";
    public static final String COL_MODE_ID = "mode_id";
    public static final String COL_UPDATED_ON = "updated_on";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_LOCATION_TYPE_ID = "location_type_id";
    public static final String COL_SYNC_STATE = "sync_state";
    public static final String COL_POST_TO_FACEBOOK = "col_post_to_facebook";
    public static final String COL_POST_TO_TWITTER = "col_post_to_twitter";
    public static final String COL_POST_TO_LINKEDIN = "col_post_to_linkedin";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_USER_ID = TABLE_NAME + "." + COL_USER_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_DISPLAY_VALUE = TABLE_NAME + "." + COL_DISPLAY_VALUE;
    public static final String Q_COL_MODE_ID = TABLE_NAME + "." + COL_MODE_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;
    public static final String Q_COL_LOCATION_ID = TABLE_NAME + "." + COL_LOCATION_ID;
    public static final String Q_COL_LOCATION_TYPE_ID = TABLE_NAME + "." + COL_LOCATION_TYPE_ID;
    public static final String Q_COL_SYNC_STATE = TABLE_NAME + "." + COL_SYNC_STATE;
    public static final String Q_COL_POST_TO_FACEBOOK = TABLE_NAME + "." + COL_POST_TO_FACEBOOK;
    public static final String Q_COL_POST_TO_TWITTER = TABLE_NAME + "." + COL_POST_TO_TWITTER;
    public static final String Q_COL_POST_TO_LINKEDIN = TABLE_NAME + "." + COL_POST_TO_LINKEDIN;

    // Location type 4 is an event, 1 is a conference
    public static final String V_COL_LOCATION =
            "case " + Q_COL_LOCATION_TYPE_ID + " when 4 then " + EventsTable.Q_COL_TITLE +
                    " when 1 then " +
                    ConferencesTable.Q_COL_NAME + " else '' end";
    public static final String A_COL_LOCATION = "location_name";

    /**
     * Joins first and last name with one space, e.g. first name A and last name B give 'A B'. In
     * SQL concatenation a null in either part makes the whole value null.
     */
    public static final String V_COL_USER_TITLE = "users.first_name" + " || ' ' || " +
            "users.last_name";
    public static final String A_COL_USER_TITLE = "user_title";

    /**
     * Read from the joined users row, so it also needs the users join above.
     */
    public static final String V_COL_USER_ICON_ID = "users.icon_id";
    public static final String A_COL_USER_ICON_ID = "icon_id";

    /**
     * Every column except sync_state is NOT NULL and none has a default. An insert must therefore
     * supply user, conference, display value, mode, timestamp, location id and type, and all three
     * posting flags.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_USER_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_CONFERENCE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_DISPLAY_VALUE);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_MODE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_UPDATED_ON);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_LOCATION_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_LOCATION_TYPE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_SYNC_STATE);
        sql.append(" TEXT, ");
        sql.append(COL_POST_TO_FACEBOOK);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_POST_TO_TWITTER);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_POST_TO_LINKEDIN);
        sql.append(" INTEGER NOT NULL");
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
