/*
 * Records one run of a sync as a row in the sync result provider, and finds the newest record time
 * saved for a sync type. A caller builds an instance from a context, a type and an argument map,
 * fills counts and times through the setters, then calls save. Each call to save inserts a new
 * row. getLastUpdatedRecordTime forms a type key from a class name and the configured conference
 * id, then reads the latest non-null record time saved under that key. It falls back to
 * DEFAULT_LAST_UPDATED_TIME when no such row exists.
 */
package com.galvotor.core.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseSyncResultProvider;

import java.util.HashMap;

public class ZSyncResult {
    public static final String FIRST_SYNC_UPDATED_TIME = "2001-01-01T00:00:00.000000Z";
    /**
     * Returned by getLastUpdatedRecordTime when no saved row for the sync type has a record time.
     */
    public static final String DEFAULT_LAST_UPDATED_TIME = "2003-01-01T00:00:00.000000Z";

    private static final String TAG = ZSyncResult.class.getSimpleName();

    private String mSyncType;
    private Long mConferenceId;
    private String mArgs;
    private int mDownloadCount;
    private String mStart;
    private String mFinish;
    private String mLastUpdatedRecordTime;
    private String mException;
    private ContentResolver mResolver;
    private Context mContext;

    public String getSyncType() {
        return mSyncType;
    }

    public void setSyncType(String syncType) {
        this.mSyncType = syncType;
    }

    public Long getConferenceId() {
        return mConferenceId;
    }

    public void setConferenceId(long conferenceId) {
        this.mConferenceId = conferenceId;
    }

    public String getArgs() {
        return mArgs;
    }

    public void setArgs(String args) {
        this.mArgs = args;
    }

    public int getDownloadCount() {
        return mDownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.mDownloadCount = downloadCount;
    }

    public String getStart() {
        return mStart;
    }

    public void setStart(String start) {
        this.mStart = start;
    }

    public String getFinish() {
        return mFinish;
    }

    public void setFinish(String finish) {
        this.mFinish = finish;
    }

    public String getLastUpdatedRecordTime() {
        return mLastUpdatedRecordTime;
    }

    public void setLastUpdatedRecordTime(String lastUpdatedRecordTime) {
        this.mLastUpdatedRecordTime = lastUpdatedRecordTime;
    }

    public String getException() {
        return mException;
    }

    public void setException(String exception) {
        this.mException = exception;
    }

    public ZSyncResult(Context context,
                       String syncType,
                       HashMap<String, String> args)
    {
        mContext = context;
        mSyncType = syncType;
        // The map is stored as its toString text, for example {id=5}; a null map becomes the empty
        // string.
        mArgs = (args != null ? args.toString() : "");
        mResolver = context.getContentResolver();
    }

    public void save() {
        ContentValues values = new ContentValues();

        values.put("sync_type", mSyncType);
        values.put("args", mArgs);
        values.put("download_count", mDownloadCount);
        values.put("start", mStart);
        values.put("finish", mFinish);
        values.put("exception", mException);

        // TextUtils.isEmpty is true for both null and "", so either one is stored as SQL NULL, and
        // the row is then skipped by the IS NOT NULL lookup below.
        if (TextUtils.isEmpty(mLastUpdatedRecordTime)) {
            values.putNull("last_updated_record_time");
        } else {
            values.put("last_updated_record_time", mLastUpdatedRecordTime);
        }

        mResolver.insert(BaseSyncResultProvider.getContentUri(mContext), values);
    }

    public static String getLastUpdatedRecordTime(AndroidConfiguration configuration, Class clazz) {
        Long conferenceId = configuration.getConferenceId();
        String syncType = clazz.getName();

        if (conferenceId != null) {
            // For a class named a.B and conference 7 the key is "a.B_7"; without a conference id
            // it is just the class name.
            syncType += "_" + conferenceId;
        }

        Context context = configuration.getContext();
        String defaultTime = DEFAULT_LAST_UPDATED_TIME;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = BaseSyncResultProvider.getContentUri(context);

        // The limit parameter asks the provider for at most one row, which under the descending
        // sort is the newest.
        uri = uri.buildUpon()
                .appendQueryParameter("limit", Integer.toString(1))
                .build();

        String selection = "sync_type = ? AND last_updated_record_time IS NOT NULL";
        String[] selectionArgs = new String[] { syncType };
        // Descending text order matches time order only for fixed-width timestamps in the format
        // of the constants above.
        String sortBy = "last_updated_record_time DESC";

        Cursor cursor = resolver.query(
                uri, BaseSyncResultProvider.PROJECTION, selection, selectionArgs, sortBy);

        cursor.moveToFirst();

        // Each row read overwrites defaultTime, so if several rows came back the last and oldest
        // one would win. An empty cursor leaves the default in place.
        while (!cursor.isAfterLast()) {
            defaultTime = cursor.getString(
                    cursor.getColumnIndex("last_updated_record_time"));

            cursor.moveToNext();
        }

        cursor.close();

        return defaultTime;
    }
}
