/*
 * Supplies the SQL names and statements for the sign-in providers table, plus fixed id and name
 * constants for seven providers. The auths table joins to this table on _id, and position, name
 * and the two enable flags describe each provider.
 */
package com.galvotor.core.db;

public class RpxProvidersTable {

    public static final String TABLE_NAME = "rpx_providers";

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTIVE_NAME = "descriptive_name";
    public static final String COL_ENABLED_FOR_SHARING = "enabled_for_sharing";
    public static final String COL_ENABLED_FOR_SIGNUP = "enabled_for_signup";
    public static final String COL_POSITION = "position";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_NAME = TABLE_NAME + "." + COL_NAME;
    public static final String Q_COL_DESCRIPTIVE_NAME = TABLE_NAME + "." + COL_DESCRIPTIVE_NAME;
    public static final String Q_COL_ENABLED_FOR_SHARING = TABLE_NAME + "." + COL_ENABLED_FOR_SHARING;
    public static final String Q_COL_ENABLED_FOR_SIGNUP = TABLE_NAME + "." + COL_ENABLED_FOR_SIGNUP;
    public static final String Q_COL_POSITION = TABLE_NAME + "." + COL_POSITION;

    /**
     * Each provider has a fixed id and name pair, for example 2 with "facebook". The schema does
     * not tie these ints to stored _id values, because _id autoincrements.
     */
    public static final int PROVIDER_ID_GOOGLE = 1;
    public static final String PROVIDER_NAME_GOOGLE = "google";

    public static final int PROVIDER_ID_FACEBOOK = 2;
    public static final String PROVIDER_NAME_FACEBOOK = "facebook";

    public static final int PROVIDER_ID_YAHOO = 3;
    public static final String PROVIDER_NAME_YAHOO = "yahoo";

    public static final int PROVIDER_ID_TWITTER = 4;
    public static final String PROVIDER_NAME_TWITTER = "twitter";

    public static final int PROVIDER_ID_LIVE = 5;
    public static final String PROVIDER_NAME_LIVE = "live";

    public static final int PROVIDER_ID_AOL = 6;
    public static final String PROVIDER_NAME_AOL = "aol";

    public static final int PROVIDER_ID_LINKEDIN = 7;
    public static final String PROVIDER_NAME_LINKEDIN = "linkedin";

    /**
     * The name, the descriptive name and position must be supplied. Both enable flags default to
     * false when an insert omits them.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_NAME + " TEXT NOT NULL, "
            + COL_DESCRIPTIVE_NAME + " TEXT NOT NULL, "
            + COL_ENABLED_FOR_SHARING + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + COL_ENABLED_FOR_SIGNUP + " BOOLEAN NOT NULL DEFAULT FALSE, "
            + COL_POSITION + " INTEGER NOT NULL"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
