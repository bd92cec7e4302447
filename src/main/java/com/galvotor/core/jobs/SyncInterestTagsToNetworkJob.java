/*
 * Sends the user's pending interest tags to the API as a tag list, then applies the returned user
 * to the user content provider in a single batch.
 */
package com.galvotor.core.jobs;

import android.text.TextUtils;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.models.User;

import java.util.HashMap;

public class SyncInterestTagsToNetworkJob extends SyncJob {
	public SyncInterestTagsToNetworkJob(AndroidConfiguration config) {
		super(config);
	}

	@Override
	public void sync() throws Exception {
		String tagNames = User.getInterestTagsForSync(getConfig());
		
		// A null or empty tag string means there is nothing to send, so no request is made.
		if (!TextUtils.isEmpty(tagNames)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", Long.toString(getConfig().getUserId()));
			params.put("user[item_attributes][tags_list]", tagNames);
			UserBean user = getClient().updateUser(params);
			
			getContentResolver().applyBatch(BaseUserProvider.getAuthority(getContext()), User.getContentProviderOperations(getContext(), user, getConferenceId(), 0));
		}
	}
}
