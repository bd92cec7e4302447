/*
 * Supplies the SQL for linked sign-in accounts, one optional auth row per provider. The join
 * starts from the providers table and left-joins auths, and the V_COL expressions select provider
 * fields and a derived linked flag, meant to be named by the matching A_COL aliases. Create, drop
 * and delete strings manage the auths table.
 */
package com.galvotor.core.db;

public class RpxAuthsTable {

    public static final String TABLE_NAME = "rpx_auths";

    /**
     * The forward reference to Q_COL_PROVIDER_ID is legal because it is class-qualified. The
     * string is complete because every part is a compile-time constant. The LEFT OUTER JOIN keeps
     * every provider, with NULL auth columns when no auth row exists.
     */
    public static final String RPX_PROVIDERS_JOIN_RPX_AUTHS = RpxProvidersTable.TABLE_NAME + " LEFT OUTER JOIN " + TABLE_NAME + " ON " + RpxProvidersTable.Q_COL_ID + " = " + RpxAuthsTable.Q_COL_PROVIDER_ID;

    public static final String V_COL_PROVIDER_ID = RpxProvidersTable.Q_COL_ID;
    public static final String V_COL_PROVIDER_NAME = RpxProvidersTable.Q_COL_NAME;
    public static final String V_COL_PROVIDER_DESCRIPTIVE_NAME = RpxProvidersTable.Q_COL_DESCRIPTIVE_NAME;
    /**
     * The result is 0 when no auth row joined, which makes user_id NULL, or when sync_state is
     * set. It is 1 only for an existing row with NULL sync_state. For example, a provider without
     * an auth row gives 0, and a row with sync_state NULL gives 1.
     */
    public static final String V_COL_IS_LINKED = "CASE WHEN " + RpxAuthsTable.Q_COL_USER_ID + " IS NULL OR " + RpxAuthsTable.Q_COL_SYNC_STATE + " IS NOT NULL THEN 0 ELSE 1 END";

    public static final String A_COL_PROVIDER_ID = "provider_id";
    public static final String A_COL_PROVIDER_NAME = "provider_name";
    public static final String A_COL_PROVIDER_DESCRIPTIVE_NAME = "provider_descriptive_name";
    public static final String A_COL_IS_LINKED = "is_linked";

    public static final String COL_ID = "_id";
    public static final String COL_IDENTIFIER = "identifier";
    public static final String COL_PROVIDER_ID = "provider_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_USERNAME = "username";
    public static final String COL_SYNC_STATE = "sync_state";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_IDENTIFIER = TABLE_NAME + "." + COL_IDENTIFIER;
    public static final String Q_COL_PROVIDER_ID = TABLE_NAME + "." + COL_PROVIDER_ID;
    public static final String Q_COL_USER_ID = TABLE_NAME + "." + COL_USER_ID;
    public static final String Q_COL_USERNAME = TABLE_NAME + "." + COL_USERNAME;
    public static final String Q_COL_SYNC_STATE = TABLE_NAME + "." + COL_SYNC_STATE;

    /**
     * provider_id is UNIQUE, so at most one auth row exists per provider and the join above yields
     * at most one row per provider. user_id is required, so a NULL user_id in the join only comes
     * from a missing row.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_IDENTIFIER + " TEXT NOT NULL, "
            + COL_PROVIDER_ID + " INTEGER NOT NULL UNIQUE, "
            + COL_USER_ID + " INTEGER NOT NULL, "
            + COL_USERNAME + " TEXT, "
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
