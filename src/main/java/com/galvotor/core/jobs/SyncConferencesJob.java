/*
 * Downloads conferences with the caller's params, creates or updates them locally and records the
 * count. A sync whose params use only conference_page, by_state and updated is periodic, and it
 * also records the update time of the last returned conference.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Conference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncConferencesJob extends SyncJob {
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();

    static {
        PERIODIC_SYNC_KEYS.add("conference_page");
        PERIODIC_SYNC_KEYS.add("by_state");
        PERIODIC_SYNC_KEYS.add("updated");
    }

    public SyncConferencesJob(AndroidConfiguration config, HashMap<String, String> params) {
        // Example: params {conference_page, updated} stay periodic, but {conference_page, search}
        // make isPeriodicSync() false because of the search key.
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<ConferenceBean> conferences = getClient().getConferences(getParams());
        Conference.createOrUpdate(getContext(), conferences);
        mSyncResult.setDownloadCount(conferences.size());

        if (!conferences.isEmpty() && isPeriodicSync()) {
            mSyncResult.setLastUpdatedRecordTime(conferences.get(conferences.size() - 1).getUpdatedOn());
        }
    }
}
