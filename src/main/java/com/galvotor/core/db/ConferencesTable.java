/*
 * Defines the conferences table and the joins and computed column used to list conferences with
 * their days or tags. CONFERENCES_JOIN_TAGS and getInterestTagsTable both pass through the
 * conferences_tags link table to tags. getInterestTagsTable also adds the given user's tag
 * choices, and V_COL_IS_INTEREST_TAG reads from the users_tags table that only that join brings
 * in. The create, drop and delete builders return SQL text for the caller to run.
 */
package com.galvotor.core.db;

public class ConferencesTable {
    public static final String TABLE_NAME = "conferences";
    /**
     * Inner join, so a conference with no stored days is left out, and one with three days yields
     * three rows.
     */
    public static final String CONFERENCES_JOIN_CONFERENCE_DAYS = TABLE_NAME +
            " JOIN " + ConferenceDaysTable.TABLE_NAME +
            " ON " + ConferencesTable.Q_COL_ID + " = " + ConferenceDaysTable.Q_COL_CONFERENCE_ID;
    /**
     * Also inner joins: one row per tag linked to a conference, and conferences with no tags are
     * left out.
     */
    public static final String CONFERENCES_JOIN_TAGS = TABLE_NAME +
            " JOIN " + ConferencesTagsTable.TABLE_NAME +
            " on " + ConferencesTagsTable.Q_COL_CONFERENCE_ID + " = " + ConferencesTable.Q_COL_ID +
            " JOIN " + "tags" +
            " ON " + "tags._id" + " = " + ConferencesTagsTable.Q_COL_TAG_ID;

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_SUBDOMAIN = "subdomain";
    public static final String COL_START = "start";
    public static final String COL_FINISH = "finish";
    public static final String COL_TIMEZONE = "timezone";
    public static final String COL_CURRENT_STATE = "current_state";
    public static final String COL_IS_PUBLIC = "is_public";
    public static final String COL_IS_OPEN = "is_open";
    public static final String COL_IS_OAUTH = "is_oauth";
    public static final String COL_UPDATED_ON = "updated_on";
    public static final String COL_HASH_TAGS = "hashtags";
    public static final String COL_EMS_ACTIVATED = "ems_activated";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_NAME = TABLE_NAME + "." + COL_NAME;
    public static final String Q_COL_SUBDOMAIN = TABLE_NAME + "." + COL_SUBDOMAIN;
    public static final String Q_COL_START = TABLE_NAME + "." + COL_START;
    public static final String Q_COL_FINISH = TABLE_NAME + "." + COL_FINISH;
    public static final String Q_COL_TIMEZONE = TABLE_NAME + "." + COL_TIMEZONE;
    public static final String Q_COL_CURRENT_STATE = TABLE_NAME + "." + COL_CURRENT_STATE;
    public static final String Q_COL_IS_PUBLIC = TABLE_NAME + "." + COL_IS_PUBLIC;
    public static final String Q_COL_IS_OPEN = TABLE_NAME + "." + COL_IS_OPEN;
    public static final String Q_COL_IS_OAUTH = TABLE_NAME + "." + COL_IS_OAUTH;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;
    public static final String Q_COL_HASH_TAGS = TABLE_NAME + "." + COL_HASH_TAGS;
    public static final String Q_COL_EMS_ACTIVATED = TABLE_NAME + "." + COL_EMS_ACTIVATED;

    /**
     * Gives 1 when the outer join in getInterestTagsTable found a users_tags row for this tag and
     * user, else 0. Outside that join users_tags is not in scope and the query fails.
     */
    public static final String V_COL_IS_INTEREST_TAG = "CASE WHEN " + "users_tags.tag_id" +
            " IS NULL THEN 0 ELSE 1 END";
    public static final String A_COL_IS_INTEREST_TAG = "is_interest_tag";

    /**
     * timezone and the four flag columns have defaults, so inserts may omit them. name, subdomain,
     * current_state and updated_on must be given, while start, finish and hashtags may be null.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_NAME);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_SUBDOMAIN);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_START);
        sql.append(" TEXT, ");
        sql.append(COL_FINISH);
        sql.append(" TEXT, ");
        sql.append(COL_TIMEZONE);
        sql.append(" TEXT NOT NULL DEFAULT 'America/Denver', ");
        sql.append(COL_CURRENT_STATE);
        sql.append(" TEXT NOT NULL,");
        sql.append(COL_EMS_ACTIVATED);
        sql.append(" BOOLEAN NOT NULL DEFAULT 0, ");
        sql.append(COL_IS_PUBLIC);
        sql.append(" BOOLEAN NOT NULL DEFAULT 0, ");
        sql.append(COL_IS_OPEN);
        sql.append(" BOOLEAN NOT NULL DEFAULT 0, ");
        sql.append(COL_IS_OAUTH);
        sql.append(" BOOLEAN NOT NULL DEFAULT 0, ");
        sql.append(COL_UPDATED_ON);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_HASH_TAGS);
        sql.append(" TEXT");
        sql.append(");");

        return sql.toString();
    }

    /**
     * Builds conferences joined through conferences_tags to tags, then outer joins users_tags with
     * the user filter inside the ON clause. Keeping the filter there keeps every tag row: for
     * userId 7, a tag that user 7 has not chosen still appears, with null users_tags columns.
     * Moving the filter to a WHERE would drop it. The id is appended as a decimal number, so the
     * text ends '... AND users_tags.user_id = 7'.
     */
    public static String getInterestTagsTable(long userId) {
        StringBuilder sql = new StringBuilder();

        sql.append("conferences");
        sql.append(" JOIN ");
        sql.append(ConferencesTagsTable.TABLE_NAME);
        sql.append(" on ");
        sql.append(ConferencesTagsTable.Q_COL_CONFERENCE_ID);
        sql.append(" = ");
        sql.append(ConferencesTable.Q_COL_ID);
        sql.append(" JOIN ");
        sql.append("tags");
        sql.append(" ON ");
        sql.append("tags._id");
        sql.append(" = ");
        sql.append(ConferencesTagsTable.Q_COL_TAG_ID);
        sql.append(" LEFT OUTER JOIN ");
        sql.append("users_tags");
        sql.append(" ON ");
        sql.append("users_tags.tag_id");
        sql.append(" = ");
        sql.append("tags._id");
        sql.append(" AND ");
        sql.append("users_tags.user_id");
        sql.append(" = ");
        sql.append(userId);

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
