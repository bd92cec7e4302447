/*
 * Gathers account tags for the user, event and exhibitor item keys into one list and passes it to
 * ConferenceTag.update for the configured conference. The download count is the size of the
 * combined list.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.AccountTagBean;
import com.galvotor.api.client.EventResource;
import com.galvotor.api.client.ExhibitorResource;
import com.galvotor.api.client.UserResource;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.ConferenceTag;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncConferenceTagsJob extends SyncJob {
	public SyncConferenceTagsJob(AndroidConfiguration config) {
		super(config);
	}

	@Override
	public void sync() throws Exception {
		ArrayList<AccountTagBean> tags = new ArrayList<AccountTagBean>();
		HashMap<String, String> params = new HashMap<String, String>();

		// fetch the tags of each item key in turn
		params.put("item_key_id", Integer.toString(UserResource.USER_ITEM_KEY_ID));
		tags.addAll(getClient().getConferenceTags(params));

		// The same map is reused, so each put replaces item_key_id and each request carries
		// exactly one key.
		params.put("item_key_id", Integer.toString(EventResource.EVENT_ITEM_KEY_ID));
		tags.addAll(getClient().getConferenceTags(params));

		params.put("item_key_id", Integer.toString(ExhibitorResource.EXHIBITOR_ITEM_KEY_ID));
		tags.addAll(getClient().getConferenceTags(params));

		mSyncResult.setDownloadCount(tags.size());

		// If the combined result is empty, the update is skipped and stored tags stay as they
		// were.
		if (!tags.isEmpty()) {
			ConferenceTag.update(getContext(), getConferenceId(), tags);
		}
	}
}
