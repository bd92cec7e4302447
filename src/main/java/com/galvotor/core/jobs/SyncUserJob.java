/*
 * Fetches one user with the constructor params and stores the result for the current conference
 * with User.create; no download count is recorded.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.User;

import java.util.HashMap;

/**
 * This task downloads a user record and stores all associated data.
 */
public class SyncUserJob extends SyncJob {

    public SyncUserJob(AndroidConfiguration config, HashMap<String, String> params) {
        super(config, params);
    }

    @Override
    public void sync() throws Exception {
        // The params decide which user is requested.
        UserBean bean = getClient().getUser(getParams());
        User.create(getContext(), bean, getConferenceId());
    }
}
