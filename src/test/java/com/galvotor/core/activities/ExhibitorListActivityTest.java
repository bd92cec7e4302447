/*
 * Drives the exhibitor screens from the dashboard against the test server's seeded records and
 * checks what their lists and detail screen show. Each test opens ExhibitorListActivity, switches
 * its tabs by tag and compares the names, headers or row actions listed there. The first test
 * follows a row into ExhibitorActivity. Other tests change server records before opening the
 * screen, check follow state and its upload through the exhibitor sync, and check that the sort
 * choices depend on the tab shown.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.galvotor.core.ContentTestCase;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.services.ExhibitorSyncService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs D4 and D5: exhibitors, sponsors, my exhibitors, an exhibitor, following one. */
public class ExhibitorListActivityTest extends ContentTestCase {

	/**
	 * Row view id whose text assertRows compares whenever exhibitor names are checked in this
	 * class.
	 */
	private static final int NAME = R.id.exhibitor_name;

	@Test
	public void exhibitorsSponsorsMineSearchSortThenAnExhibitor() throws Exception {
		// The controller is kept, not just its activity, because search needs it to submit a
		// query.
		ActivityController<ExhibitorListActivity> controller = fromDashboard("Exhibitors", ExhibitorListActivity.class);
		ExhibitorListActivity exhibitors = controller.get();
		ListView sponsors = showTab(exhibitors, "sponsors");
		// The sponsors tab mixes one header row per sponsorship level with exhibitor rows, so
		// headers and names are checked with separate view ids.
		assertRows("Gold, Silver", sponsors, R.id.sponsorship_header);
		assertRows("Acme Devices, HealthNet", sponsors, NAME);
		assertRows("Acme Devices", showTab(exhibitors, "my_exhibitors"), NAME);
		ListView list = showTab(exhibitors, "exhibitors");
		assertRows("Acme Devices, Cloudy Co, HealthNet", list, NAME);

		// None of the three names contains "Ward"; Acme Devices, whose overview below reads
		// "Handhelds for the ward.", is the expected match.
		search(controller, "Ward");
		assertRows("Acme Devices", list, NAME);
		shadowOf(exhibitors).clickMenuItem(R.id.menu_clear_search);
		// The menu offers four sort choices, and index 3 picks Recently Updated, which orders the
		// list HealthNet, Cloudy Co, Acme Devices.
		assertEquals("Name/Building/Booth/Recently Updated", menuChoice(exhibitors, R.id.menu_sort, 3));
		assertRows("HealthNet, Cloudy Co, Acme Devices", list, NAME);

		// Position 2 in the re-sorted order is Acme Devices, which the detail checks below then
		// expect.
		shadowOf(list).performItemClick(2);
		ExhibitorActivity exhibitor = next(exhibitors);
		// Lets the detail screen finish loading before its views are read.
		settle();
		assertEquals("Acme Devices Hall A - A1 Sponsorship: Gold", text(exhibitor, NAME) + " " + text(exhibitor, R.id.booth)
				+ " " + text(exhibitor, R.id.sponsorship));
		assertTrue(shadowOf((WebView) exhibitor.findViewById(R.id.exhibitor_overview)).getLastLoadDataWithBaseURL().data
				.contains("Handhelds for the ward."));
		assertRows("Hall A - A1", showTab(exhibitor, "booths"), R.id.booth_value);
		assertEquals("Industry>Retail Topics>Mobile", tags(exhibitor));
		assertRows("Website", showTab(exhibitor, "networks"), R.id.network_type);
		assertEquals("1 Main St Springfield, IL, 62701, US +1 555 0100", text(exhibitor, R.id.address_line_1)
				+ " " + text(exhibitor, R.id.address_line_2) + " " + text(exhibitor, R.id.work_phone_value));
		assertRows("Dana Admin", showTab(exhibitor, "contacts"), R.id.user_name);
	}

	/** A tenth sponsorship level sorts after the second, and a tag with no parent shows in its own group. */
	@Test
	public void tenthSponsorshipLevelAndTagWithoutParent() throws Exception {
		// With Gold and Silver first, a level at position 10 must sort after them, so positions
		// compare as numbers and not as text, where "10" would come before "2".
		mServer.records("sponsorships").add(JsonParser.parseString("{\"id\": 903, \"conference\": \"mcleoduc\", \"name\": \"Bronze\", \"position\": 10}"));
		// Record 1 is Cloudy Co, which this test turns into a Bronze sponsor and later opens.
		JsonObject cloudy = mServer.records("exhibitors").get(1).getAsJsonObject();
		cloudy.addProperty("sponsor", true);
		cloudy.addProperty("sponsorship_id", 903);
		cloudy.addProperty("sponsorship_name", "Bronze");
		// The tag name starts with ">" and so has nothing before the separator; it is expected as
		// its own group ahead of Topics>Cloud.
		cloudy.getAsJsonArray("tags").add(JsonParser.parseString("{\"id\": 107, \"name\": \">Hosting\"}"));
		ExhibitorListActivity exhibitors = fromDashboard("Exhibitors", ExhibitorListActivity.class).get();
		assertRows("Gold, Silver, Bronze", showTab(exhibitors, "sponsors"), R.id.sponsorship_header);

		// In the default name order (Acme Devices, Cloudy Co, HealthNet), row 1 is Cloudy Co.
		shadowOf(showTab(exhibitors, "exhibitors")).performItemClick(1);
		ExhibitorActivity exhibitor = next(exhibitors);
		settle();
		assertEquals(">Hosting Topics>Cloud", tags(exhibitor));
	}

	@Test
	public void followAndUnfollowReachTheServer() throws Exception {
		ExhibitorListActivity exhibitors = fromDashboard("Exhibitors", ExhibitorListActivity.class).get();
		ListView list = showTab(exhibitors, "exhibitors");
		// Row 1, Cloudy Co, offers Follow, and picking choice 0 follows it; row 0, Acme Devices,
		// is already followed, so the same choice unfollows it.
		assertEquals("Follow/Send Message", rowAction(list, 1, 0));
		assertEquals("Unfollow/Send Message", rowAction(list, 0, 0));
		assertRows("Cloudy Co", showTab(exhibitors, "my_exhibitors"), NAME);
		// The follow changes are sent by the exhibitor sync; afterwards the server holds exactly
		// one exfollow relation.
		uploadSync(ExhibitorSyncService.class, BaseExhibitorProvider.getAuthority(mApp));
		assertEquals("[exfollow:1:302]", mServer.relations().stream().filter(r -> r.startsWith("exfollow")).toList().toString());
		// A choice of -1 only reads the row's actions; HealthNet offers Follow without Send
		// Message.
		assertEquals("Follow", rowAction(showTab(exhibitors, "exhibitors"), 2, -1));
	}

	@Test
	public void sortOptionsFollowTheTabShown() throws Exception {
		ExhibitorListActivity exhibitors = fromDashboard("Exhibitors", ExhibitorListActivity.class).get();
		// Following Cloudy Co gives My Exhibitors two rows to re-sort.
		rowAction(showTab(exhibitors, "exhibitors"), 1, 0);
		showTab(exhibitors, "sponsors");
		// On the sponsors tab the sort menu offers only the sponsorship level.
		assertEquals("Sponsorship Level", menuChoice(exhibitors, R.id.menu_sort, -1));
		ListView mine = showTab(exhibitors, "my_exhibitors");
		assertRows("Acme Devices, Cloudy Co", mine, NAME);
		// On My Exhibitors the full sort list returns, and Recently Updated puts Cloudy Co first.
		assertEquals("Name/Building/Booth/Recently Updated", menuChoice(exhibitors, R.id.menu_sort, 3));
		assertRows("Cloudy Co, Acme Devices", mine, NAME);
	}
}
