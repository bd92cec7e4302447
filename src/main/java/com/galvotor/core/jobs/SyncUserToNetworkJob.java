/*
 * Sends the current user's name, organization, position and interest tags to the server. It then
 * writes the returned user bean back through the user provider in one batch, so the local record
 * matches what the server accepted.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.models.User;

import java.util.HashMap;

/**
 * Updates the current user's profile and interests on the server.
 */
public class SyncUserToNetworkJob extends SyncJob {

    public SyncUserToNetworkJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();

        User user = getConfig().getUser();

        // The id comes from the configuration, while the other fields come from the
        // configuration's user object.
        params.put("user_id", Long.toString(getConfig().getUserId()));
        params.put("user[first_name]", user.getFirstName());
        params.put("user[last_name]", user.getLastName());
        params.put("user[employee_attributes][company_attributes][name]", user.getOrganization());
        params.put("user[employee_attributes][position]", user.getPosition());
        // Interest tags are built by User.getInterestTagsForSync and sent as tags_list.
        params.put("user[item_attributes][tags_list]", User.getInterestTagsForSync(getConfig()));

        UserBean bean = getClient().updateUser(params);

        // Starting index 0 is passed because this batch contains only the operations for this one
        // user.
        getContentResolver().applyBatch(BaseUserProvider.getAuthority(getContext()),
                User.getContentProviderOperations(getContext(), bean, getConferenceId(), 0));
    }
}
