/*
 * Supplies the SQL pieces for messages and their recipients. The join string links each message to
 * its sender and to its role_targets rows of role type 6, and it left-joins both users and
 * exhibitors as possible recipients. The three selection strings pick inbox, archived or sent rows
 * from that join, and the derived expressions build sender and recipient text. A query that uses
 * the recipient expression must group per message.
 */
package com.galvotor.core.db;

public class MessagesTable {

    public static final String TABLE_NAME = "messages";

    /**
     * SQL || yields NULL when either name is NULL, so a sender with a missing first or last name
     * produces NULL text instead of a partial name.
     */
    public static final String V_COL_FROM_TEXT = "from_users.first_name || ' ' || from_users.last_name";
    /**
     * group_concat is an aggregate that folds every recipient row into one comma-separated string.
     * A type 2 target contributes the user's first and last names joined by a space, a type 3
     * target contributes the exhibitor name, and any other type contributes an empty string.
     * Without a GROUP BY, the whole result collapses into one row.
     */
    public static final String V_COL_TO_TEXT = "group_concat((CASE role_targets.target_type_id when 2 then to_users.first_name || ' ' || to_users.last_name when 3 then to_exhibitors.name else '' end), ',')";

    public static final String A_COL_FROM_TEXT = "from_text";
    public static final String A_COL_TO_TEXT = "to_text";

    public static final String COL_ID = "_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_FROM_USER_ID = "from_user_id";
    public static final String COL_SUBJECT = "subject";
    public static final String COL_BODY = "body";
    public static final String COL_STATE_ID = "state_id";
    public static final String COL_UPDATED_ON = "updated_on";
    public static final String COL_SYNC_STATE = "sync_state";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_FROM_USER_ID = TABLE_NAME + "." + COL_FROM_USER_ID;
    public static final String Q_COL_SUBJECT = TABLE_NAME + "." + COL_SUBJECT;
    public static final String Q_COL_BODY = TABLE_NAME + "." + COL_BODY;
    public static final String Q_COL_STATE_ID = TABLE_NAME + "." + COL_STATE_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;
    public static final String Q_COL_SYNC_STATE = TABLE_NAME + "." + COL_SYNC_STATE;

    /**
     * Inbox and archived each take three args, a user id, the user target type (2) and a state id.
     * Inbox excludes that state and archived matches it. The join matches to_users on target_id
     * alone, so the target type keeps an exhibitor with the user's id out. The target checks drop
     * recipient rows whose LEFT JOIN found no user or exhibitor.
     */
    public static final String INBOX_SELECTION = "to_users._id = ? AND role_targets.target_type_id = ? AND messages.state_id != ? AND ((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR (role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";

    /**
     * This takes the same three arguments as the inbox selection, but it keeps only rows whose
     * state equals the given state id.
     */
    public static final String ARCHIVED_SELECTION = "to_users._id = ? AND role_targets.target_type_id = ? AND messages.state_id = ? AND ((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR (role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";

    /**
     * This takes one argument, the sender's user id. There is no target-type argument, so every
     * recipient row of a sent message is kept, whether it is a user or an exhibitor.
     */
    public static final String SENT_SELECTION = "messages.from_user_id = ? AND ((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR (role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";

    /**
     * role_type_id 6 is fixed in the join itself, so only those role_targets rows count as
     * recipients. Because the join to role_targets is inner, a message with no such rows never
     * appears. The LEFT joins keep a recipient row even when its target is missing, and the
     * selections then drop it.
     */
    public static final String MESSAGES_JOIN_USERS_MESSAGE_TO_TARGETS = "messages JOIN users as from_users ON messages.from_user_id = from_users._id"
        + " JOIN role_targets ON role_targets.role_owner_id = messages._id AND role_targets.role_type_id = 6"
        + " LEFT OUTER JOIN users AS to_users ON role_targets.target_id = to_users._id"
        + " LEFT OUTER JOIN exhibitors AS to_exhibitors ON role_targets.target_id = to_exhibitors._id";

    /**
     * Subject, body and sync_state may be null. The other columns are required, and updated_on is
     * TEXT.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_FROM_USER_ID + " INTEGER NOT NULL, "
            + COL_SUBJECT + " TEXT, "
            + COL_BODY + " TEXT, "
            + COL_STATE_ID + " INTEGER NOT NULL, "
            + COL_CONFERENCE_ID + " INTEGER NOT NULL, "
            + COL_UPDATED_ON + " TEXT NOT NULL, "
            + COL_SYNC_STATE + " TEXT"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
