/*
 * Downloads check-ins from the API with the caller's params, stores them under the configured
 * conference, and records how many arrived. When every param key is comment_page, the sync counts
 * as periodic and also records the update time of the last returned check-in.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.CheckInBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.CheckIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncCheckInsFromNetworkJob extends SyncJob {
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();

    static {
        PERIODIC_SYNC_KEYS.add("comment_page");
    }

    public SyncCheckInsFromNetworkJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<CheckInBean> checkIns = getClient().getChatter(getParams());
        CheckIn.create(getContext(), checkIns, getConferenceId());
        mSyncResult.setDownloadCount(checkIns.size());

        // The time comes from the last list element, so an empty result leaves no time set.
        if (!checkIns.isEmpty() && isPeriodicSync()) {
            mSyncResult.setLastUpdatedRecordTime(checkIns.get(checkIns.size() - 1).getUpdatedOn());
        }
    }
}
