/*
 * Fetches a page of messages using the constructor params and creates or updates their local
 * copies. It then records the download count and, when any messages arrived, the updated time of
 * the last one.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.MessageBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches messages from the server and creates or updates the locally stored copies.
 */
public class SyncMessagesFromNetworkJob extends SyncJob {

    /**
     * These keys go to the base class together with the params; here the only key is page.
     */
    private static final Set<String> PERIODIC_SYNC_KEYS = new HashSet<String>();
    static {
        PERIODIC_SYNC_KEYS.add("page");
    }

    public SyncMessagesFromNetworkJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params, PERIODIC_SYNC_KEYS);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<MessageBean> beans = getClient().getMessages(getParams());
        // createOrUpdate is called even when the list is empty, before any result is recorded.
        Message.createOrUpdate(getConfig(), beans);

        mSyncResult.setDownloadCount(beans.size());

        if (!beans.isEmpty()) {
            // The last element's time is taken, so the value follows the server's ordering rather
            // than being the largest timestamp in the list.
            mSyncResult.setLastUpdatedRecordTime(beans.get(beans.size() - 1).getItem().getUpdatedOn());
        }
    }
}
