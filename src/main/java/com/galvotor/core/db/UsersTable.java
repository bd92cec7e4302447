/*
 * Supplies the users table's schema SQL along with the names and SQL fragments that user queries
 * are built from. Bare column names fit ContentValues and cursor lookups, and table-qualified
 * names keep joins unambiguous. V_ expressions paired with A_ aliases go into projections. The
 * join constants and the get...Tables builders produce FROM clauses that link users to tags, web
 * links, a speakers table or role_targets. V_COL_IS_CONTACT and V_COL_SPEAKER_TYPE only resolve
 * when the FROM clause defines the alias they name.
 */
package com.galvotor.core.db;

import com.galvotor.core.models.Role;

/**
 * Holds only static constants and methods, reached through the class name.
 */
public class UsersTable
{
    public static final String TABLE_NAME = "users";

    /**
     * _id is the column name Android's CursorAdapter requires in a cursor.
     */
    public static final String COL_ID = "_id";
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_POSITION = "position";
    public static final String COL_ORGANIZATION = "organization";
    public static final String COL_CURRENT_STATE = "current_state";
    public static final String COL_BIO = "bio";
    public static final String COL_ICON_ID = "icon_id";
    public static final String COL_UPDATED_ON = "updated_on";
    public static final String COL_SYNC_STATE = "sync_state";

    /**
     * The users. prefix keeps a column unambiguous once another table with the same column name is
     * joined, such as _id in tags or web_links.
     */
    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_FIRST_NAME = TABLE_NAME + "." + COL_FIRST_NAME;
    public static final String Q_COL_LAST_NAME = TABLE_NAME + "." + COL_LAST_NAME;
    public static final String Q_COL_POSITION = TABLE_NAME + "." + COL_POSITION;
    public static final String Q_COL_ORGANIZATION = TABLE_NAME + "." + COL_ORGANIZATION;
    public static final String Q_COL_CURRENT_STATE = TABLE_NAME + "." + COL_CURRENT_STATE;
    public static final String Q_COL_BIO = TABLE_NAME + "." + COL_BIO;
    public static final String Q_COL_ICON_ID = TABLE_NAME + "." + COL_ICON_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;
    public static final String Q_COL_SYNC_STATE = TABLE_NAME + "." + COL_SYNC_STATE;

    /* Aliases */

    public static final String V_COL_FULL_NAME = Q_COL_FIRST_NAME + " || ' ' || " + Q_COL_LAST_NAME;
    /**
     * Gives 1 when the left join on contacts_role_targets found a row and 0 otherwise, so it only
     * works with a FROM clause that defines that alias. With getContactsTables the join is inner,
     * so every row gives 1.
     */
    public static final String V_COL_IS_CONTACT = "CASE WHEN contacts_role_targets." + "target_id" +
            " IS NULL THEN 0 ELSE 1 END";
    /**
     * Reads the label of the speakers_role_targets row. getSpeakersTables and
     * getExhibitorContactsTables both define that alias, so under the latter it yields the
     * exhibitor-contact row's label. Other FROM clauses lack the alias, and SQLite reports no such
     * column.
     */
    public static final String V_COL_SPEAKER_TYPE = "speakers_role_targets." + "label";

    /**
     * Aliases for "expression AS alias" in projections, so cursor columns read as full_name,
     * is_contact and speaker_type. V_COL_FULL_NAME turns "Ada" and "Lovelace" into "Ada Lovelace",
     * and it is never NULL because both name columns are NOT NULL.
     */
    public static final String A_COL_FULL_NAME = "full_name";
    public static final String A_COL_IS_CONTACT = "is_contact";
    public static final String A_COL_SPEAKER_TYPE = "speaker_type";

    /* Joins */

    public static final String USERS_JOIN_TAGS = TABLE_NAME
            + " JOIN " + UsersTagsTable.TABLE_NAME
            + " on " + UsersTagsTable.Q_COL_USER_ID + " = " + Q_COL_ID
            + " JOIN " + "tags"
            + " ON " + "tags._id" + " = " + UsersTagsTable.Q_COL_TAG_ID;
    /**
     * An inner join, so users with no speakers row drop out and a user with several rows appears
     * once per row.
     */
    public static final String USERS_JOIN_SPEAKERS_SPEAKER_TYPES = TABLE_NAME
            + " JOIN " + "speakers"
            + " on " + "speakers.user_id" + " = " + Q_COL_ID;
    /**
     * Two inner joins through users_web_links give one row per user-link pair. Users without links
     * are left out.
     */
    public static final String USERS_JOIN_WEB_LINKS = TABLE_NAME
            + " JOIN " + UsersWebLinksTable.TABLE_NAME
            + " on " + UsersWebLinksTable.Q_COL_USER_ID + " = " + Q_COL_ID
            + " JOIN " + WebLinksTable.TABLE_NAME
            + " ON " + WebLinksTable.Q_COL_ID + " = " + UsersWebLinksTable.Q_COL_WEB_LINK_ID;

    /*
     * UsersTable joined with the role targets table as "conference_attendees_role_targets" and
     * again as "contacts_role_targets".
     */
    public static String getAttendeesTables(long currentUserId, long conferenceId) {
        // Collect the attendees for this conference, then join to get any contact role target info we need
        return TABLE_NAME
                + " JOIN " + "role_targets" + " AS conference_attendees_role_targets"
                + " ON conference_attendees_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "conference_attendees_role_targets." + "role_type_id" + " = " + Role.CONFERENCE_ATTENDEES_ROLE
                + " AND "
                + "conference_attendees_role_targets." + "role_owner_id" + " = " + conferenceId

                + " LEFT OUTER JOIN " + "role_targets" + " AS contacts_role_targets"
                + " ON contacts_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "contacts_role_targets." + "role_type_id" + " = 2" // contacts role type
                + " AND "
                + "contacts_role_targets." + "role_owner_id" + " = " + currentUserId
                + " AND "
                + "contacts_role_targets." + "conference_id" + " = " + conferenceId
                + " AND "
                + "(contacts_role_targets." + "sync_state" + " IS NULL"
                + " OR "
                + "contacts_role_targets." + "sync_state" + " != '"
                + "SYNC_DELETE" + "')";
    }


    /**
     * No join restricts the result to conference attendees, so every user is kept, with NULL
     * contacts_role_targets columns where no contact row matches. The caller's WHERE clause must
     * pick the user. The ids are concatenated as numbers: currentUserId 7 and conferenceId 3 give
     * "role_owner_id = 7 AND contacts_role_targets.conference_id = 3". The explicit IS NULL test
     * is needed because NULL != 'SYNC_DELETE' is not true in SQL. Rows marked SYNC_DELETE are
     * excluded, so a pending removal already reads as not a contact.
     */
    public static String getAttendeeTables(long currentUserId, long conferenceId) {
        // Collect a conference attendee as well as any contact role target info we need
        return TABLE_NAME
                + " LEFT OUTER JOIN " + "role_targets" + " AS contacts_role_targets"
                + " ON contacts_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "contacts_role_targets." + "role_type_id" + " = 2" // contacts role type
                + " AND "
                + "contacts_role_targets." + "role_owner_id" + " = " + currentUserId
                + " AND "
                + "contacts_role_targets." + "conference_id" + " = " + conferenceId
                + " AND "
                + "(contacts_role_targets." + "sync_state" + " IS NULL"
                + " OR "
                + "contacts_role_targets." + "sync_state" + " != '"
                + "SYNC_DELETE" + "')";
    }
    
    /**
     * An inner join, so only users the current user holds as contacts in this conference come
     * back. Contacts pending SYNC_DELETE are left out.
     */
    public static String getContactsTables(long currentUserId, long conferenceId) {
        // Collect the contacts for this user
        return TABLE_NAME
                + " JOIN " + "role_targets" + " AS contacts_role_targets"
                + " ON contacts_role_targets." + "target_id" + " = " + UsersTable.Q_COL_ID
                + " AND " 
                + "contacts_role_targets." + "role_type_id" + " = 2" // contacts role type
                + " AND " 
                + "contacts_role_targets." + "role_owner_id" + " = " + currentUserId
                + " AND " 
                + "contacts_role_targets." + "conference_id" + " = " + conferenceId
                + " AND " 
                + "(contacts_role_targets." + "sync_state" + " IS NULL"
                + " OR " 
                + "contacts_role_targets." + "sync_state" + " != '" 
                + "SYNC_DELETE" + "')";
    }
    
    /*
     * UsersTable joined with the role targets table as "speakers_role_targets" and
     * again as "contacts_role_targets".
     */
    public static String getSpeakersTables(long eventId, long currentUserId, long conferenceId) {
        // Collect the speakers for this session, then join to get any contact role target info we need
        return TABLE_NAME
                + " JOIN " + "role_targets" + " AS speakers_role_targets"
                + " ON speakers_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "speakers_role_targets." + "role_type_id" + " = " + Role.SPEAKERS_ROLE
                + " AND "
                + "speakers_role_targets." + "role_owner_id" + " = " + eventId
                + " LEFT OUTER JOIN " + "role_targets" + " AS contacts_role_targets"
                + " ON contacts_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "contacts_role_targets." + "role_type_id" + " = 2" // contacts role type
                + " AND "
                + "contacts_role_targets." + "role_owner_id" + " = " + currentUserId
                + " AND "
                + "contacts_role_targets." + "conference_id" + " = " + conferenceId
                + " AND "
                + "(contacts_role_targets." + "sync_state" + " IS NULL"
                + " OR "
                + "contacts_role_targets." + "sync_state" + " != '"
                + "SYNC_DELETE" + "')";
    }

    /*
     * UsersTable joined with the role targets table as "speakers_role_targets" and
     * again as "contacts_role_targets".
     */
    public static String getExhibitorContactsTables(long exhibitorId, long currentUserId, long conferenceId) {
        // Collect the contacts for this exhibitor, then join to get any contact role target info we need
        return TABLE_NAME
                + " JOIN " + "role_targets" + " AS speakers_role_targets"
                + " ON speakers_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "speakers_role_targets." + "role_type_id" + " = " + Role.EXHIBITOR_CONTACTS_ROLE
                + " AND "
                + "speakers_role_targets." + "role_owner_id" + " = " + exhibitorId
                + " LEFT OUTER JOIN " + "role_targets" + " AS contacts_role_targets"
                + " ON contacts_role_targets." + "target_id" + " = " + Q_COL_ID
                + " AND "
                + "contacts_role_targets." + "role_type_id" + " = 2" // contacts role type
                + " AND "
                + "contacts_role_targets." + "role_owner_id" + " = " + currentUserId
                + " AND "
                + "contacts_role_targets." + "conference_id" + " = " + conferenceId
                + " AND "
                + "(contacts_role_targets." + "sync_state" + " IS NULL"
                + " OR "
                + "contacts_role_targets." + "sync_state" + " != '"
                + "SYNC_DELETE" + "')";
    }

    /**
     * An insert fails unless first_name, last_name, current_state, icon_id and updated_on are all
     * set, while sync_state may stay NULL. AUTOINCREMENT stops SQLite from reusing the ids of
     * deleted rows.
     */
    public static String getCreateSql()
    {
        return "CREATE TABLE " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_FIRST_NAME + " TEXT NOT NULL, " +
                COL_LAST_NAME + " TEXT NOT NULL, " +
                COL_POSITION + " TEXT, " +
                COL_ORGANIZATION + " TEXT, " +
                COL_CURRENT_STATE + " TEXT NOT NULL, " +
                COL_BIO + " TEXT, " +
                COL_ICON_ID + " TEXT NOT NULL, " +
                COL_UPDATED_ON + " TEXT NOT NULL, " +
                
                COL_SYNC_STATE + " TEXT);";
    }

    /**
     * Empties the table but keeps its schema; resetDatabase runs it.
     */
    public static String getDeleteSql()
    {
        return "DELETE FROM " + TABLE_NAME;
    }

    /**
     * IF EXISTS lets dropDatabase succeed even when the table is missing.
     */
    public static String getDropSql()
    {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
