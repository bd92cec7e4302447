/*
 * Uploads each locally pending check-in to the API and replaces the local row with the server's
 * reply. Chatter-mode check-ins post their text plus any social sharing flags; every other mode
 * posts a location item id and type. An ApiException deletes that local check-in and the loop
 * moves on. After the loop, one change notification is sent.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.CheckInBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.CheckIn;

import java.util.HashMap;

public class SyncCheckInsToNetworkJob extends SyncJob {

	public SyncCheckInsToNetworkJob(AndroidConfiguration config) {
		super(config);
	}

	@Override
	public void sync() throws Exception {
		for (CheckIn checkIn : CheckIn.getCheckInsForSync(getContext())) {
			if (checkIn.getModeId() == CheckIn.MODES.CHATTER.ordinal()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("check_in[display_value]", checkIn.getDisplayValue());
				
				if (checkIn.isPostToTwitter()) {
					params.put("post_to_twitter", "1");
				}
				
				if (checkIn.isPostToFacebook()) {
					params.put("post_to_facebook", "1");
				}
				
				if (checkIn.isPostToLinkedin()) {
					params.put("post_to_linkedin", "1");
				}

				CheckInBean checkInBean;
				// Any exception other than ApiException leaves sync(), so the remaining check-ins
				// stay unsent until a later run.
				try {
					checkInBean = getClient().postChatter(params);
					checkIn.update(getContext(), checkInBean);
				} catch (ApiException e) {
					// Because the row is removed rather than kept, a post the API rejected is not
					// tried again.
					checkIn.delete(getContext());
				}
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("check_in[location_item][id]", Long.toString(checkIn.getZLocationId()));
				params.put("check_in[location_item][type]", checkIn.getLocationType());

				CheckInBean checkInBean;

				try {
					checkInBean = getClient().checkIn(params);
					checkIn.update(getContext(), checkInBean);
				} catch (ApiException e) {
					checkIn.delete(getContext());
				}
			}
		}
		CheckIn.notifyChange(getContext(), false);
	}
}
