/*
 * Downloads events with the caller's params, creates or updates them through the configuration and
 * records the count. Params limited to event_page and updated mark a periodic sync, which also
 * stores the update time of the last returned event.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.EventBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncEventsJob extends SyncJob {
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();

    static {
        PERIODIC_SYNC_KEYS.add("event_page");
        PERIODIC_SYNC_KEYS.add("updated");
    }

    public SyncEventsJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<EventBean> events = getClient().getEvents(getParams());
        // Storage receives the whole configuration rather than only the context.
        Event.createOrUpdate(getConfig(), events);
        mSyncResult.setDownloadCount(events.size());

        if (!events.isEmpty() && isPeriodicSync()) {
            mSyncResult.setLastUpdatedRecordTime(events.get(events.size() - 1).getUpdatedOn());
        }
    }
}
