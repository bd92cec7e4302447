/*
 * Fetches the available providers with null params and stores them with RpxProvider.recreate,
 * recording the count only when the list is non-empty.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.RpxProviderBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.RpxProvider;

import java.util.ArrayList;

public class SyncRpxProvidersJob extends SyncJob {

    public SyncRpxProvidersJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<RpxProviderBean> beans = getClient().getRpxProviders(null);

        // On an empty response, recreate is not called and the download count stays unset.
        if (!beans.isEmpty()) {
            mSyncResult.setDownloadCount(beans.size());
            RpxProvider.recreate(getContext(), beans);
        }
    }
}
