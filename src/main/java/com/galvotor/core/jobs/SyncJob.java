/*
 * Base for sync jobs: subclasses implement sync(), and execute() wraps it with start and finish
 * times, error text and a saved ZSyncResult keyed by getSyncType(). run() lets the job be handed
 * to an executor; it catches whatever execute() throws and records it. Config, context, resolver,
 * user id and conference id are captured once in the constructor, while params and the periodic
 * flag come from the subclass constructors. If the account is gone, execute() marks the job
 * canceled and no result is saved.
 */
package com.galvotor.core.jobs;

import android.content.ContentResolver;
import android.content.Context;

import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.util.DateUtils;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.ZSyncResult;
import com.galvotor.core.util.Log;

import java.util.HashMap;
import java.util.Set;

public abstract class SyncJob implements Runnable {
    private static final String TAG = "SyncJob";

    public static final String CONFERENCE_ID_KEY = "conference_id";

    /**
     * Shared with subclasses, which set the download count and last update time on it inside
     * sync().
     */
    protected ZSyncResult mSyncResult;
    private boolean mIsSyncCanceled = false;
    private AndroidConfiguration mConfig;
    private Context mContext;
    private ContentResolver mResolver;
    private Long mUserId;
    private Long mConferenceId;
    private HashMap<String, String> mParams;
    private boolean mIsPeriodicSync;

    public SyncJob(AndroidConfiguration config) {
        mConfig = config;
        mContext = mConfig.getContext();
        mResolver = mContext.getContentResolver();
        mUserId = mConfig.getUserId();
        mConferenceId = mConfig.getConferenceId();
    }

    public SyncJob(AndroidConfiguration config, HashMap<String, String> params, Set<String> periodicSyncKeys) {
        this(config);
        mParams = params;

        // a periodic sync uses only the periodic sync keys
        mIsPeriodicSync = true;
        // Example: keys {event_page, updated} checked against {event_page, updated} stay periodic,
        // while adding conference_id makes the flag false. Empty params count as periodic.
        for (String key : params.keySet()) {
            if (!periodicSyncKeys.contains(key)) {
                mIsPeriodicSync = false;
                break;
            }
        }
    }

    /**
     * This form leaves mIsPeriodicSync false, so isPeriodicSync() returns false for jobs built
     * this way.
     */
    public SyncJob(AndroidConfiguration config, HashMap<String, String> params) {
        this(config);
        mParams = params;
    }

    public boolean isPeriodicSync() {
        return mIsPeriodicSync;
    }

    /**
     * Class name plus conference id, e.g. "com.galvotor.core.jobs.SyncEventsJob_42"; without an id,
     * just the class name.
     */
    public final String getSyncType() {
        Long conferenceId = getConferenceId();
        String syncType = getClass().getName();

        if (conferenceId != null) {
            syncType += "_" + conferenceId;
        }

        return syncType;
    }

    /**
     * Each call builds a new client from the stored configuration.
     */
    public Galvotor getClient() {
        return new Galvotor(mConfig);
    }

    public final Context getContext() {
        return mContext;
    }

    public ContentResolver getContentResolver() {
        return mResolver;
    }

    public Long getConferenceId() {
        return mConferenceId;
    }

    public AndroidConfiguration getConfig() {
        return mConfig;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void initSyncResult() {
        // Creating the result only once lets run() and execute() share it, and a direct call to
        // execute() still gets one.
        if (mSyncResult == null) {
            mSyncResult = new ZSyncResult(mConfig.getContext(), getSyncType(), getParams());
        }
    }

    /*** Runnable implementation - have to catch exceptions thrown by execute() ***/
    @Override
    public void run() {
        initSyncResult();

        try {
            Log.v(TAG, "Params = " + mParams);
            execute();
        } catch (ApiException x) {
            // For API failures, the response body is stored as the error instead of the exception
            // text.
            mSyncResult.setException(x.getResponse().getBody());
            Log.v(TAG, x.getResponse().getBody());
        } catch (Exception x) {
            mSyncResult.setException(x.toString());
            Log.e(TAG, x.toString(), x);
        } finally {
            // will be true if the user interrupted this sync by logging out
            if (!isSyncCanceled()) {
                mSyncResult.setFinish(DateUtils.getCurrentTime());
                mSyncResult.save();
            }
        }
    }

    /*** execution subroutine - throws exceptions to be caught by run() ***/
    public void execute() throws Exception {
        initSyncResult();

        // don't even try to sync if the user has logged out
        if (mConfig.getAccount() == null) {
            // With no account, the job is flagged canceled and sync() is skipped, so run() saves
            // nothing.
            mIsSyncCanceled = true;
        } else {
            mSyncResult.setStart(DateUtils.getCurrentTime());

            try {
                sync();
            } catch (Exception x) {
                mSyncResult.setException(x.toString());
                // The exception is rethrown after being recorded, so run() or another caller still
                // sees the failure.
                throw x;
            } finally {
                mSyncResult.setFinish(DateUtils.getCurrentTime());
                mSyncResult.save();
            }
        }
    }

    // abstract methods
    public abstract void sync() throws Exception;

    // getters/setters
    public boolean isSyncCanceled() {
        return mIsSyncCanceled;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
