/*
 * Fetches the linked accounts with null params, hands the full list to RpxAuth.recreate, and
 * records how many were downloaded.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.RpxAuthBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.RpxAuth;

import java.util.ArrayList;

public class SyncRpxAuthsFromNetworkJob extends SyncJob {

    public SyncRpxAuthsFromNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<RpxAuthBean> beans = getClient().getRpxAuths(null);

        // recreate is called even with an empty list, and it runs before the count is set, so an
        // exception here leaves the count unset.
        RpxAuth.recreate(getConfig(), beans);

        mSyncResult.setDownloadCount(beans.size());
    }
}
