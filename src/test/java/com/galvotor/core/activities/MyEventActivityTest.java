/*
 * Opens My Event from the dashboard and checks that its tabs list the user's followed exhibitor,
 * scheduled event and contact. It also checks that a search with no match empties the contacts
 * tab.
 */
package com.galvotor.core.activities;

import com.galvotor.core.ContentTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job D8: My Event lists the user's contacts, exhibitors and schedule. */
public class MyEventActivityTest extends ContentTestCase {

	@Test
	public void myContactsExhibitorsAndSchedule() throws Exception {
		ActivityController<MyEventActivity> controller = fromDashboard("My Event", MyEventActivity.class);
		MyEventActivity myEvent = controller.get();
		assertRows("Acme Devices", showTab(myEvent, "my_exhibitors"), R.id.exhibitor_name);
		assertRows("Opening Keynote", showTab(myEvent, "my_schedule"), R.id.event_title);
		assertRows("Sam Lee", showTab(myEvent, "my_contacts"), R.id.user_name);
		// An empty expected string means the tab shows no rows.
		search(controller, "nobody");
		assertRows("", showTab(myEvent, "my_contacts"), R.id.user_name);
	}
}
