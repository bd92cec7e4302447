/*
 * Supplies the SQL names and statements for a generic link table. Each row ties an owner of a
 * given role type to a target of a given target type within a conference, with an optional label
 * and sync state. Other tables' joins filter it by role_type_id and target_type_id.
 */
package com.galvotor.core.db;

public class RoleTargetsTable {

    public static final String TABLE_NAME = "role_targets";

    /**
     * This is a bare alias name, and no expression for it is defined in this class.
     */
    public static final String A_COL_DISTINCT_CONFERENCE_ID = "distinct_conference_id";

    public static final String COL_ROLE_TYPE_ID = "role_type_id";
    public static final String COL_ROLE_OWNER_ID = "role_owner_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_TARGET_ID = "target_id";
    public static final String COL_TARGET_TYPE_ID = "target_type_id";
    public static final String COL_SYNC_STATE = "sync_state";
    public static final String COL_LABEL = "label";

    public static final String Q_COL_ROLE_TYPE_ID = TABLE_NAME + "." + COL_ROLE_TYPE_ID;
    public static final String Q_COL_ROLE_OWNER_ID = TABLE_NAME + "." + COL_ROLE_OWNER_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_TARGET_ID = TABLE_NAME + "." + COL_TARGET_ID;
    public static final String Q_COL_TARGET_TYPE_ID = TABLE_NAME + "." + COL_TARGET_TYPE_ID;
    public static final String Q_COL_SYNC_STATE = TABLE_NAME + "." + COL_SYNC_STATE;
    public static final String Q_COL_LABEL = TABLE_NAME + "." + COL_LABEL;

    /**
     * The UNIQUE constraint covers role type, owner, target, target type and conference. Label and
     * sync_state are left out, so inserting the same link with a different label counts as a
     * duplicate. Because conference_id is part of the key, one link may be stored once per
     * conference. All five columns are NOT NULL, so NULL cannot slip past the uniqueness check.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ROLE_TYPE_ID + " INTEGER NOT NULL, "
            + COL_ROLE_OWNER_ID + " INTEGER NOT NULL, "
            + COL_CONFERENCE_ID + " INTEGER NOT NULL, "
            + COL_TARGET_ID + " INTEGER NOT NULL, "
            + COL_TARGET_TYPE_ID + " INTEGER NOT NULL, "
            + COL_LABEL + " TEXT, "
            + COL_SYNC_STATE + " TEXT, "
            + "UNIQUE(" + COL_ROLE_TYPE_ID + ", " + COL_ROLE_OWNER_ID + ", " + COL_TARGET_ID + ", " + COL_TARGET_TYPE_ID + ", " + COL_CONFERENCE_ID + ")"
            + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
