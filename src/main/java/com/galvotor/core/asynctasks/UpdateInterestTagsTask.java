/*
 * Replaces the current user's interest tags in the local user provider, then asks the sync
 * framework to push them to the backend. One batch first deletes every users-tags row for the user
 * and then inserts one row per tag id, so the stored tags equal mTagIds once it applies. The task
 * has no result and no main-thread callback.
 */
package com.galvotor.core.asynctasks;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.jobs.SyncInterestTagsToNetworkJob;
import com.galvotor.core.syncadapters.BaseSyncAdapter;

import java.util.ArrayList;
import java.util.Set;

public class UpdateInterestTagsTask extends AsyncTask<Void, Void, Void> {
    private AndroidConfiguration mConfig;
    private Context mContext;
    /**
     * An empty set is allowed: the batch then only deletes, leaving the user with no tags.
     */
    private Set<Long> mTagIds;

    public UpdateInterestTagsTask(BaseActivity activity, Set<Long> tagIds) {
        mConfig = activity.getConfig();
        mContext = activity.getApplicationContext();
        mTagIds = tagIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            long userId = mConfig.getUserId();
            ContentResolver resolver = mContext.getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ContentProviderOperation.Builder builder;

            // delete any existing associations
            builder = ContentProviderOperation.newDelete(BaseUserProvider.getUsersTagsUri(mContext));
            builder.withSelection("user_id = ?", new String[] { Long.toString(userId) });
            // The delete is queued before the inserts; in the other order it would remove the rows
            // just added.
            ops.add(builder.build());

            // insert the new ones
            for (long tagId : mTagIds) {
                builder = ContentProviderOperation.newInsert(BaseUserProvider.getUsersTagsUri(mContext));
                builder.withValue("user_id", userId);
                builder.withValue("tag_id", tagId);
                ops.add(builder.build());
            }

            resolver.applyBatch(BaseUserProvider.getAuthority(mContext), ops);
            // Notifies observers without asking for a network sync; the requestSync call below is
            // what schedules the upload.
            resolver.notifyChange(BaseUserProvider.getUsersUri(mContext), null, false);

            // Schedule user's associated tags to be saved on the backend
            Account account = mConfig.getAccount();
            long conferenceId = mConfig.getConferenceId();
            Bundle extras = new Bundle();
            extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, conferenceId);
            extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
            extras.putString(BaseSyncAdapter.SYNC_CLASS, SyncInterestTagsToNetworkJob.class.getName());
            // Runs only if applyBatch succeeded. A RemoteException or
            // OperationApplicationException jumps past it to the empty catch, so nothing is synced
            // and the caller is not told.
            ContentResolver.requestSync(account, BaseUserProvider.getAuthority(mContext), extras);
        } catch (RemoteException | OperationApplicationException ignored) {
        }

        return null;
    }

}
