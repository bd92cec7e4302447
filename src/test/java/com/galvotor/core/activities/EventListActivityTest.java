/*
 * Opens the Agenda from the Dashboard through the ContentTestCase helpers and checks its tabs, day
 * filter, search and sort, the event screen, schedule changes and check-ins. A change made on a
 * row is stored locally first. uploadSync then sends it, and the test reads mServer's relations or
 * check-in records. Row indexes in later steps depend on the sort and filters chosen before them.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvotor.core.ContentTestCase;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.services.CheckInSyncService;
import com.galvotor.core.services.EventSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs D1 to D3: the agenda, an event, the schedule and checking in. */
public class EventListActivityTest extends ContentTestCase {

	private static final int TITLE = R.id.event_title;
	/**
	 * All three agenda events in the default order; tests compare against it again after clearing
	 * filters.
	 */
	private static final String ALL = "Opening Keynote, Mobile in Health, Cloud for Retail";

	@Test
	public void agendaTabsDayFilterSearchSortThenAnEvent() throws Exception {
		ActivityController<EventListActivity> controller = fromDashboard("Agenda", EventListActivity.class);
		EventListActivity agenda = controller.get();
		// Alex's schedule starts out holding Opening Keynote only.
		assertRows("Opening Keynote", showTab(agenda, "my_schedule"), TITLE);
		ListView list = showTab(agenda, "agenda");
		assertRows(ALL, list, TITLE);

		// The day menu offers these three labels. Choice 2, Tuesday, leaves only Cloud for Retail.
		assertEquals("All Days/Monday, May 10/Tuesday, May 11", menuChoice(agenda, R.id.menu_switch_day, 2));
		assertRows("Cloud for Retail", list, TITLE);
		// The day filter is set back to all days before searching, so that the search alone
		// narrows the list.
		menuChoice(agenda, R.id.menu_switch_day, 0);
		search(controller, "BEDSIDE");
		// The search term becomes the quoted title, and the uppercase term still matches Mobile in
		// Health.
		assertEquals("'BEDSIDE'", agenda.getTitle().toString());
		assertRows("Mobile in Health", list, TITLE);
		shadowOf(agenda).clickMenuItem(R.id.menu_clear_search);
		assertRows(ALL, list, TITLE);
		// Sort choice 1, Title, lists the events alphabetically, which makes row 2 Opening
		// Keynote.
		assertEquals("Start Time/Title/Track", menuChoice(agenda, R.id.menu_sort, 1));
		assertRows("Cloud for Retail, Mobile in Health, Opening Keynote", list, TITLE);

		shadowOf(list).performItemClick(2);
		EventActivity event = next(agenda);
		// settle is called before the views are read, because the event screen fills them after it
		// opens.
		settle();
		assertEquals("Opening Keynote 4:00 AM to 5:00 AM on Mon, May 10 Hall A Main", text(event, R.id.event_title)
				+ " " + text(event, R.id.event_time_value) + " " + text(event, R.id.event_location_value) + " "
				+ text(event, R.id.event_track_value));
		assertTrue(shadowOf((WebView) event.findViewById(R.id.event_overview)).getLastLoadDataWithBaseURL().data
				.contains("Welcome and the year ahead."));
		assertRows("Sam Lee - keynote", showTab(event, "speakers"), R.id.user_name);
		assertEquals("Topics>Mobile", tags(event));
	}

	@Test
	public void addAndRemoveFromScheduleReachTheServer() throws Exception {
		EventListActivity agenda = fromDashboard("Agenda", EventListActivity.class).get();
		ListView list = showTab(agenda, "agenda");
		// Row 1, Mobile in Health, offers adding and checking in. Choosing 0 adds it, so My
		// Schedule then holds both events.
		assertEquals("Add to My Schedule/Check In", rowAction(list, 1, 0));
		ListView mine = showTab(agenda, "my_schedule");
		assertRows("Opening Keynote, Mobile in Health", mine, TITLE);
		uploadSync(EventSyncService.class, BaseEventProvider.getAuthority(mApp));
		assertTrue(mServer.relations().contains("rsvp:1:202"));

		// On My Schedule, row 0 is Opening Keynote, so choosing 0 removes it. The next upload
		// deletes its relation on the server.
		assertEquals("Remove from My Schedule/Check In", rowAction(mine, 0, 0));
		assertRows("Mobile in Health", mine, TITLE);
		uploadSync(EventSyncService.class, BaseEventProvider.getAuthority(mApp));
		assertFalse(mServer.relations().contains("rsvp:1:201"));
		// Back on the agenda, row 0 offers adding again after the removal.
		assertEquals("Add to My Schedule/Check In", rowAction(showTab(agenda, "agenda"), 0, -1));
	}

	@Test
	public void checkInReachesTheServerAndTheFeed() throws Exception {
		EventListActivity agenda = fromDashboard("Agenda", EventListActivity.class).get();
		// In the default order row 2 is Cloud for Retail. Action 1 checks in and shows a toast at
		// once.
		rowAction(showTab(agenda, "agenda"), 2, 1);
		assertEquals("You checked in at Cloud for Retail", ShadowToast.getTextOfLatestToast());
		uploadSync(CheckInSyncService.class, BaseCheckInProvider.getAuthority(mApp));
		// Index 2 is the new record, after the two the server already had. Its location names
		// event 203 by type and name.
		JsonObject checkIn = mServer.records("check_ins").get(2).getAsJsonObject();
		assertEquals("1 check_in {\"id\":203,\"type\":\"event\",\"name\":\"Cloud for Retail\"}", checkIn.get("user_id") + " "
				+ checkIn.get("mode").getAsString() + " " + checkIn.get("location"));

		// The current_tab_tag extra opens the check-in feed straight on its check_ins tab, and the
		// new check-in is listed first.
		CheckInListActivity feed = start(new Intent(RuntimeEnvironment.getApplication(),
				CheckInListActivity.class).putExtra("current_tab_tag", "check_ins"), CheckInListActivity.class).get();
		settle();
		assertRows("Alex Doe checked in at Cloud for Retail, Sam Lee checked in at Opening Keynote",
				showTab(feed, "check_ins"), R.id.check_in_display_value);
	}

	@Test
	public void checkInTheServerRefusesIsDropped() throws Exception {
		EventListActivity agenda = fromDashboard("Agenda", EventListActivity.class).get();
		// An event is removed from mServer's records while the app still lists it, which sets up a
		// check-in that the server refuses.
		mServer.records("events").remove(2);
		rowAction(showTab(agenda, "agenda"), 2, 1);
		assertEquals("1", query("SELECT count(*) FROM check_ins WHERE location_id = 203"));
		uploadSync(CheckInSyncService.class, BaseCheckInProvider.getAuthority(mApp));
		// After the upload, the local row for 203 is gone and the two earlier check-ins remain,
		// giving "0 2". The server still has only its two records.
		assertEquals("0 2", query("SELECT (SELECT count(*) FROM check_ins WHERE location_id = 203) || ' ' || count(*)"
				+ " FROM check_ins"));
		assertEquals(2, mServer.records("check_ins").size());
	}

	@Test
	public void sortDayAndSearchRulesAcrossTabs() throws Exception {
		ActivityController<EventListActivity> controller = fromDashboard("Agenda", EventListActivity.class);
		EventListActivity agenda = controller.get();
		ListView list = showTab(agenda, "agenda");
		// Row 1 is added to the schedule first, so My Schedule later holds two events.
		rowAction(list, 1, 0);
		menuChoice(agenda, R.id.menu_sort, 2);
		assertRows("Opening Keynote, Mobile in Health, Cloud for Retail", list, TITLE);
		menuChoice(agenda, R.id.menu_sort, 1);
		// Title sort with day choice 1, Monday, leaves the two Monday events in alphabetical
		// order.
		menuChoice(agenda, R.id.menu_switch_day, 1);
		assertRows("Mobile in Health, Opening Keynote", list, TITLE);
		search(controller, "keynote");
		assertRows("Opening Keynote", list, TITLE);
		// Switching tabs drops the search and restores the plain title, while the day filter and
		// sort stay. As a result, both lists show the two Monday events.
		ListView mine = showTab(agenda, "my_schedule");
		assertEquals("Agenda", agenda.getTitle().toString());
		assertRows("Mobile in Health, Opening Keynote", mine, TITLE);
		assertRows("Mobile in Health, Opening Keynote", showTab(agenda, "agenda"), TITLE);
	}

	@Test
	public void scheduleChangesUndoneBeforeTheUploadSendNothing() throws Exception {
		EventListActivity agenda = fromDashboard("Agenda", EventListActivity.class).get();
		ListView list = showTab(agenda, "agenda");
		rowAction(list, 1, 0);
		// Row 1 is added and then removed, and row 0 is removed and then re-added, so the schedule
		// ends where it began.
		assertEquals("Remove from My Schedule/Check In", rowAction(list, 1, 0));
		rowAction(list, 0, 0);
		assertEquals("Add to My Schedule/Check In", rowAction(list, 0, 0));
		assertRows("Opening Keynote", showTab(agenda, "my_schedule"), TITLE);
		// Only the 201 row with role_type_id 4 is left, with a null sync_state, so the undone
		// changes leave nothing to upload.
		assertEquals("201:null", query("SELECT group_concat(target_id || ':' || ifnull(sync_state, 'null'))"
				+ " FROM role_targets WHERE role_type_id = 4"));
		uploadSync(EventSyncService.class, BaseEventProvider.getAuthority(mApp));
		// The server's rsvp relations are unchanged and still hold only the one for event 201.
		assertEquals("[rsvp:1:201]", mServer.relations().stream().filter(r -> r.startsWith("rsvp")).toList().toString());
	}
}
