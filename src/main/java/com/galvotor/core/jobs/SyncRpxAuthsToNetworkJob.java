package com.galvotor.core.jobs;

import com.galvotor.api.client.ApiException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.RpxAuth;

import java.util.HashMap;

/**
 * Unlinks the accounts of providers marked for sync on the server.
 */
public class SyncRpxAuthsToNetworkJob extends SyncJob {

    public SyncRpxAuthsToNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        for (long providerId : RpxAuth.getProviderIdsForSync(getContext())) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("provider_id", Long.toString(providerId));

            try {
                getClient().unlinkRpxAccount(params);
            } catch (ApiException e) {
                // the other providers still go; the refusal goes in this sync's result
                mSyncResult.setException(e.getResponse().getBody());
            }
        }
    }
}
