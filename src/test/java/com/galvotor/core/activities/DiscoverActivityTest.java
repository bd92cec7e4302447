package com.galvotor.core.activities;

import com.galvotor.core.ContentTestCase;
import com.galvotor.core.R;

import org.junit.Test;

/**
 * Job D8: Discover recommends attendees, exhibitors and sessions that share a tag with the user's
 * interest tags (Alex: Topics>Mobile), from the tags the server sent.
 */
public class DiscoverActivityTest extends ContentTestCase {

	@Test
	public void recommendsByInterestTags() throws Exception {
		DiscoverActivity discover = fromDashboard("Discover", DiscoverActivity.class).get();
		assertRows("Alex Doe, Sam Lee", showTab(discover, "discover_users"), R.id.user_name);
		assertRows("Acme Devices", showTab(discover, "discover_exhibitors"), R.id.exhibitor_name);
		assertRows("Opening Keynote, Mobile in Health", showTab(discover, "discover_events"), R.id.event_title);
	}
}
