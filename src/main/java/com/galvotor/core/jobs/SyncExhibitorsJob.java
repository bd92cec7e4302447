/*
 * Refreshes sponsorships and then exhibitors, storing each list through the configuration. Only
 * the exhibitor step uses the caller's params and sets the download count. For a periodic sync,
 * keyed only by exhibitor_page and updated, that step also sets the last update time.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.ExhibitorBean;
import com.galvotor.api.bean.SponsorshipBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Exhibitor;
import com.galvotor.core.models.Sponsorship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SyncExhibitorsJob extends SyncJob {
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();

    static {
        PERIODIC_SYNC_KEYS.add("exhibitor_page");
        PERIODIC_SYNC_KEYS.add("updated");
    }

    public SyncExhibitorsJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        // Sponsorships run first; if their fetch throws, exhibitors are not synced in that run.
        syncSponsorships();
        syncExhibitors();
    }

    public void syncSponsorships() throws Exception {
        // Sponsorships are fetched with null params, so the job's params never narrow this
        // request.
        ArrayList<SponsorshipBean> sponsorships = getClient().getSponsorships(null);
        Sponsorship.createOrUpdate(getConfig(), sponsorships);
    }

    public void syncExhibitors() throws Exception {
        ArrayList<ExhibitorBean> exhibitors = getClient().getExhibitors(getParams());
        Exhibitor.createOrUpdate(getConfig(), exhibitors);
        mSyncResult.setDownloadCount(exhibitors.size());

        if (!exhibitors.isEmpty() && isPeriodicSync()) {
            mSyncResult.setLastUpdatedRecordTime(exhibitors.get(exhibitors.size() - 1).getUpdatedOn());
        }
    }
}
