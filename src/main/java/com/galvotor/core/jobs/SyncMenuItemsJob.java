/*
 * Fetches all menu items with null params, hands the full list to ZMenuItem.recreate, and then
 * records how many were downloaded.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.MenuItemBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.ZMenuItem;

import java.util.ArrayList;

public class SyncMenuItemsJob extends SyncJob {

    public SyncMenuItemsJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<MenuItemBean> beans = getClient().getMenuItems(null);

        // Storing happens before the count is set, so an exception from recreate propagates and
        // leaves the download count unset.
        ZMenuItem.recreate(getConfig(), beans);

        mSyncResult.setDownloadCount(beans.size());
    }
}
