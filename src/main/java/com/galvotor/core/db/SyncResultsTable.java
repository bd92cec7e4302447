/*
 * Supplies the SQL names and statements for a log of sync runs. Each row records the sync type,
 * its args, how many items were downloaded, start and finish times, the time of the last updated
 * record and any exception text. Create, drop and delete strings manage the table.
 */
package com.galvotor.core.db;

public class SyncResultsTable {

    public static final String TABLE_NAME = "sync_results";

    public static final String COL_ID = "_id";
    public static final String COL_SYNC_TYPE = "sync_type";
    public static final String COL_ARGS = "args";
    public static final String COL_DOWNLOAD_COUNT = "download_count";
    public static final String COL_START = "start";
    public static final String COL_FINISH = "finish";
    public static final String COL_LAST_UPDATED_RECORD_TIME = "last_updated_record_time";
    public static final String COL_EXCEPTION = "exception";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_SYNC_TYPE = TABLE_NAME + "." + COL_SYNC_TYPE;
    public static final String Q_COL_ARGS = TABLE_NAME + "." + COL_ARGS;
    public static final String Q_COL_DOWNLOAD_COUNT = TABLE_NAME + "." + COL_DOWNLOAD_COUNT;
    public static final String Q_COL_START = TABLE_NAME + "." + COL_START;
    public static final String Q_COL_FINISH = TABLE_NAME + "." + COL_FINISH;
    public static final String Q_COL_LAST_UPDATED_RECORD_TIME = TABLE_NAME + "." + COL_LAST_UPDATED_RECORD_TIME;
    public static final String Q_COL_EXCEPTION = TABLE_NAME + "." + COL_EXCEPTION;

    /**
     * sync_type, start and finish are NOT NULL, so a row can only be inserted once both times are
     * known. Args, download count, the last updated record time and exception may be null, for
     * example a run that raised no exception. Times are stored as TEXT.
     */
    public static String getCreateSql() {
        return "CREATE TABLE " + TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SYNC_TYPE + " TEXT NOT NULL, "
            + COL_ARGS + " TEXT, "
            + COL_DOWNLOAD_COUNT + " INTEGER, "
            + COL_START + " TEXT NOT NULL, "
            + COL_FINISH + " TEXT NOT NULL, "
            + COL_LAST_UPDATED_RECORD_TIME + " TEXT, "
            + COL_EXCEPTION + " TEXT"
        + ");";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static String getDeleteSql() {
        return "DELETE FROM " + TABLE_NAME;
    }

}
