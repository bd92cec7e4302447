/*
 * Tests the attendee list and profiles through ContentTestCase helpers. Tabs are switched with
 * showTab, row names read with assertRows, and work started by the screens is awaited with waitFor
 * or settle. The first test walks contacts, the full list, search, the sort menu, then opens
 * another user's profile and the user's own. The follow test applies row actions and checks which
 * contact relation reaches the server after an upload. The last test gives a server user a blank
 * web link and checks that it is left out.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvotor.core.ContentTestCase;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.services.UserSyncService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Jobs D6 and D7: attendees, my contacts, a profile, following an attendee. */
public class UserListActivityTest extends ContentTestCase {

	/**
	 * The view id whose text names each row, shared by the row and profile checks.
	 */
	private static final int NAME = R.id.user_name;

	@Test
	public void attendeesContactsSearchSortThenProfiles() throws Exception {
		ActivityController<UserListActivity> controller = fromDashboard("Attendees", UserListActivity.class);
		UserListActivity users = controller.get();
		// Before any change, my contacts holds only Sam Lee.
		assertRows("Sam Lee", showTab(users, "my_contacts"), NAME);
		ListView list = showTab(users, "all");
		// Default order of the full list; row 1 (Alex Doe) is the signed-in user.
		assertRows("Dana Admin, Alex Doe, Ivy Invited, Sam Lee, Pat Pending", list, NAME);
		// Searching "clinics" narrows the list to Alex Doe.
		search(controller, "clinics");
		assertRows("Alex Doe", list, NAME);
		shadowOf(users).clickMenuItem(R.id.menu_clear_search);
		// menuChoice picks choice 1 of the sort menu and must return this text.
		assertEquals("Last Name/Company/Recently Updated", menuChoice(users, R.id.menu_sort, 1));
		// The list is sorted again after the choice returns, so the test polls until the last
		// three names read Dana Admin, Alex Doe, Sam Lee.
		waitFor(() -> rows(list, NAME).endsWith(", Dana Admin, Alex Doe, Sam Lee"));

		// In that sorted order position 4 is Sam Lee, whose profile must offer no edit item.
		shadowOf(list).performItemClick(4);
		UserActivity sam = next(users);
		settle();
		assertEquals("Sam Lee Researcher at Health Labs", text(sam, NAME) + " " + text(sam, R.id.position_and_company_name));
		// The bio is loaded into the WebView, so the test reads the data last passed to it.
		assertTrue(shadowOf((WebView) sam.findViewById(R.id.user_bio)).getLastLoadDataWithBaseURL().data.contains("Keynote speaker."));
		assertEquals("Industry>Health Topics>Mobile", tags(sam));
		assertNull(optionsMenu(sam).findItem(R.id.user_profile_edit));

		// Position 3 is Alex Doe, the user's own profile, which does offer the edit item.
		shadowOf(list).performItemClick(3);
		UserActivity own = next(users);
		settle();
		assertRows("Blog", showTab(own, "networks"), R.id.network_type);
		shadowOf(own).clickMenuItem(optionsMenu(own).findItem(R.id.user_profile_edit).getItemId());
		Intent edit = shadowOf(own).getNextStartedActivity();
		// The edit item starts UserProfileActivity for user 1.
		assertEquals(UserProfileActivity.class.getName() + " 1", edit.getComponent().getClassName() + " "
				+ edit.getLongExtra(UserProfileActivity.USER_ID, 0));
	}

	@Test
	public void followAndUnfollowReachTheServer() throws Exception {
		UserListActivity users = fromDashboard("Attendees", UserListActivity.class).get();
		ListView list = showTab(users, "all");
		// The own row (position 1) hides its expander.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.expander).getVisibility());
		// Row 0 (Dana Admin) is not yet followed and row 3 (Sam Lee) is; afterwards my contacts
		// holds only Dana Admin, so the two row actions followed Dana Admin and unfollowed Sam
		// Lee.
		assertEquals("Follow/Send Message", rowAction(list, 0, 0));
		assertEquals("Unfollow/Send Message", rowAction(list, 3, 0));
		assertRows("Dana Admin", showTab(users, "my_contacts"), NAME);
		uploadSync(UserSyncService.class, BaseUserProvider.getAuthority(mApp));
		// Only contact relations are kept from the server's list, and exactly one must remain.
		assertEquals("[contact:1:5]", mServer.relations().stream().filter(r -> r.startsWith("contact")).toList().toString());
	}

	/** A blank web link is left out when a stored user is updated, as when one is inserted. */
	@Test
	public void blankWebLinkLeftOutOnUpdate() throws Exception {
		// Gives the first server user record a Twitter entry with an empty value.
		mServer.records("users").get(0).getAsJsonObject().getAsJsonObject("web_links").addProperty("Twitter", "");
		UserListActivity users = fromDashboard("Attendees", UserListActivity.class).get();
		// Row 1 in the default order is the signed-in user's own row.
		shadowOf(showTab(users, "all")).performItemClick(1);
		UserActivity own = next(users);
		settle();
		// The networks tab must still list only Blog, with no row for the blank Twitter link.
		assertRows("Blog", showTab(own, "networks"), R.id.network_type);
	}

	/**
	 * Fills a RoboMenu through the activity's own onCreatePanelMenu, so tests can find menu items
	 * without a real options panel.
	 */
	private static RoboMenu optionsMenu(UserActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}
}
