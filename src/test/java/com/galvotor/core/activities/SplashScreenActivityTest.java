/*
 * Tests the first sync that the splash screen starts, and the Dashboard it leads to, using
 * SyncTestCase helpers (runFirstSync, next, query). Each sync test checks that no sync result
 * recorded an exception. It then reads table counts or role targets through SQL and clicks
 * Dashboard buttons to see which screen each starts. A further test adds a menu item of an unknown
 * action type. The last one marks a first sync as already running, so the splash screen must wait
 * for the finish broadcast instead of starting the service.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.galvotor.core.R;
import com.galvotor.core.SyncTestCase;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.services.GalvotorDataSyncService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job C1: the first sync that the splash screen starts fills the database, then the Dashboard
 * shows a button per menu item.
 */
public class SplashScreenActivityTest extends SyncTestCase {

	/** The server has no database for the conference: the download fails and the API sync fills the database. */
	@Test
	public void anonymousFirstSyncFillsDatabaseAndDashboard() throws Exception {
		// Entering anonymously must land on the splash screen first.
		assertEquals(SplashScreenActivity.class.getName(), enterAnonymously().getComponent().getClassName());
		DashboardActivity dashboard = next(runFirstSync());

		// Any row in sync_results with an exception would mean one of the sync steps failed.
		assertEquals("0", query("SELECT count(*) FROM sync_results WHERE exception IS NOT NULL"));
		// One query joins five counts with spaces: events, exhibitors, users, maps, then top-level
		// menu items (level = 1) from the outer FROM; for example "3 3 5 1 9" means nine top-level
		// items.
		assertEquals("3 3 5 1 9", query("SELECT (SELECT count(*) FROM events) || ' ' || (SELECT count(*) FROM exhibitors)"
				+ " || ' ' || (SELECT count(*) FROM users) || ' ' || (SELECT count(*) FROM maps) || ' ' || count(*)"
				+ " FROM menu_items WHERE level = 1"));
		Button agenda = (Button) dashboard.findViewById(R.id.dashboard_btn_0);
		assertEquals("Agenda", agenda.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, which must come from the agenda
		// drawable resource.
		assertEquals(R.drawable.dashboard_btn_agenda, shadowOf(agenda.getCompoundDrawables()[1]).getCreatedFromResId());
		agenda.performClick();
		assertEquals(EventListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		// In this anonymous session the third button (index 2) opens BenefitsActivity.
		dashboard.findViewById(R.id.dashboard_btn_2).performClick();
		assertEquals(BenefitsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userFirstSyncFillsDatabaseAndEachButtonOpensItsScreen() throws Exception {
		logIn("alex@mail.example", "secret1");
		DashboardActivity dashboard = next(runFirstSync());

		assertEquals("0", query("SELECT count(*) FROM sync_results WHERE exception IS NOT NULL"));
		// Concatenates the target ids stored for role types 2, 4 and 3 in that order, then the
		// message count, so "2 201 301 2" reads as target 2, target 201, target 301 and 2
		// messages.
		assertEquals("2 201 301 2", query("SELECT (SELECT group_concat(target_id) FROM role_targets WHERE role_type_id = 2)"
				+ " || ' ' || (SELECT group_concat(target_id) FROM role_targets WHERE role_type_id = 4)"
				+ " || ' ' || (SELECT group_concat(target_id) FROM role_targets WHERE role_type_id = 3)"
				+ " || ' ' || count(*) FROM messages"));
		// Expected screen names in button order for this user's menu; only the eight buttons in
		// DASHBOARD_BUTTONS are clicked.
		String[] screens = {"EventList", "ExhibitorList", "UserList", "MyEvent", "Discover", "MessageList", "CheckInList", "MapList"};
		for (int i = 0; i < screens.length; i++) {
			dashboard.findViewById(DASHBOARD_BUTTONS[i]).performClick();
			Intent next = shadowOf(dashboard).getNextStartedActivity();
			// The regex drops everything up to the last dot, so only the simple class name is
			// compared.
			assertEquals(screens[i] + "Activity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
	}

	/** A tenth menu item, of an action type the app doesn't know: the nine buttons show, the unknown one's stays hidden. */
	@Test
	public void tenthItemOfAnUnknownTypeLeavesTheOtherButtons() throws Exception {
		// The added record is the server's tenth menu item, with path "1.10" and an action type
		// the Dashboard has no screen for.
		mServer.records("menu_items").add(JsonParser.parseString("{\"conference\": \"mcleoduc\", \"path\": \"1.10\","
				+ " \"action_type\": \"SURVEY_VIEW\", \"i18n_label\": \"Survey\", \"i18n_key\": \"survey\"}"));
		enterAnonymously();
		DashboardActivity dashboard = next(runFirstSync());

		// The unknown item's label lands on button 1 yet that button is not shown; button 8 still
		// carries "Maps" and is shown.
		assertEquals("Survey", ((Button) dashboard.findViewById(R.id.dashboard_btn_1)).getText().toString());
		assertFalse(dashboard.findViewById(R.id.dashboard_btn_1).isShown());
		assertEquals("Maps", ((Button) dashboard.findViewById(R.id.dashboard_btn_8)).getText().toString());
		assertTrue(dashboard.findViewById(R.id.dashboard_btn_8).isShown());
	}

	@Test
	public void runningSyncIsAwaitedAndFinishedOneSkipped() throws Exception {
		enterAnonymously();
		Application app = RuntimeEnvironment.getApplication();
		AndroidConfiguration config = new AndroidConfiguration(app);
		// Marking the first sync as started before the splash screen exists makes the screen wait
		// instead of starting the sync service.
		config.setFirstSyncStatus(GalvotorDataSyncService.SYNC_STARTED);
		SplashScreenActivity waiting = Robolectric.setupActivity(SplashScreenActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
		// While waiting, the progress view is shown.
		assertTrue(waiting.findViewById(R.id.sync_progress).isShown());

		// The status is set to finished before the broadcast so the screen sees a finished sync
		// when it handles it.
		config.setFirstSyncStatus(GalvotorDataSyncService.SYNC_FINISHED);
		app.sendBroadcast(new Intent(GalvotorDataSyncService.SYNC_FINISHED_INTENT));
		waitFor(waiting::isFinishing);
		assertEquals(DashboardActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
		// A new splash screen opened after the sync has finished closes at once.
		assertTrue(Robolectric.setupActivity(SplashScreenActivity.class).isFinishing());
	}

	/**
	 * Button ids in the same order as the expected screen names; there are eight of them.
	 */
	private static final int[] DASHBOARD_BUTTONS = {R.id.dashboard_btn_0, R.id.dashboard_btn_1, R.id.dashboard_btn_2,
			R.id.dashboard_btn_3, R.id.dashboard_btn_4, R.id.dashboard_btn_5, R.id.dashboard_btn_6, R.id.dashboard_btn_7};
}
