/*
 * Fetches users from the client using this job's params, stores them through User.createOrUpdate,
 * and records the download count in the sync result.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncUsersJob extends SyncJob {
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<>();
    static {
        PERIODIC_SYNC_KEYS.add("user_page");
        PERIODIC_SYNC_KEYS.add("updated");
    }

    public SyncUsersJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<UserBean> users = getClient().getUsers(getParams());
        User.createOrUpdate(getConfig(), users);
        mSyncResult.setDownloadCount(users.size());
        if(!users.isEmpty()  && isPeriodicSync()) {
            // The time comes from the list's last user, so it is the newest only if the client
            // returns users oldest first; the isEmpty check guards get(size - 1).
            mSyncResult.setLastUpdatedRecordTime(users.get(users.size() - 1).getUpdatedOn());
        }
    }
}
