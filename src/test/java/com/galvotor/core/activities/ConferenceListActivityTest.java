/*
 * Makes PackageUtils report the non-branded package, then logs in and drives
 * ConferenceListActivity through a sync, a search sent to the server, a sort and a pick that opens
 * the Dashboard. The PackageUtils singleton is replaced by reflection before each test and set
 * back to null after it. This keeps the override out of the other tests that run in the same
 * process.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SyncTestCase;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.services.ConferenceSyncService;
import com.galvotor.core.util.PackageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Job C3: in the non-branded app the login leads to the open conferences of the "my" host, which
 * can be searched and sorted; picking one makes it current and opens the Dashboard.
 */
public class ConferenceListActivityTest extends SyncTestCase {

	/** The app installed as the non-branded package (PackageUtils reads the brand from the package name). */
	@Before
	public void installNonBranded() throws Exception {
		// The constructor is not public, so it is opened by reflection and given a wrapping
		// context whose package name is the default one.
		Constructor<PackageUtils> constructor = PackageUtils.class.getDeclaredConstructor(Context.class);
		constructor.setAccessible(true);
		setPackageUtils(constructor.newInstance(new ContextWrapper(mApp) {
			@Override
			public String getPackageName() {
				return PackageUtils.DEFAULT_PACKAGE;
			}

			// Returns the wrapper itself rather than the real application. Code that asks this
			// context for its application context therefore still sees the overridden package
			// name.
			@Override
			public Context getApplicationContext() {
				return this;
			}
		}));
	}

	@After
	public void clearPackageUtils() throws Exception {
		// Setting sInstance back to null removes the override once the test ends.
		setPackageUtils(null);
	}

	@Test
	public void openConferencesAreSearchedSortedAndPicked() throws Exception {
		Intent next = logIn("alex@mail.example", "secret1");
		assertEquals(ConferenceListActivity.class.getName(), next.getComponent().getClassName());
		ConferenceListActivity list = Robolectric.buildActivity(ConferenceListActivity.class, next).setup().get();
		String authority = BaseConferenceProvider.getAuthority(mApp);
		// The list fills only from the conference sync, which the test runs itself. The wait then
		// polls the rows until all three open conferences are listed.
		runSync(ConferenceSyncService.class, authority, null);
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		waitFor(() -> titles(listView).equals("Board Retreat, Developer Summit, McLeod User Conference"));

		// a search asks the server by terms, so it also finds conferences older than the last sync
		JsonObject old = mServer.records("conferences").get(2).getAsJsonObject().deepCopy();
		// deepCopy leaves the original record as it was while the copy's fields are replaced.
		old.addProperty("id", 5);
		old.addProperty("subdomain", "seccon");
		old.addProperty("name", "Security Summit");
		old.addProperty("start", "2026-06-01T08:00:00Z");
		old.addProperty("updated_on", "2025-01-01T10:00:00.000000Z");
		mServer.records("conferences").add(old);
		// A search intent makes the list request a sync with a "terms" extra. The test waits until
		// the sync status holds that extra, then runs the sync, which adds the Security Summit
		// match.
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "summit"));
		waitFor(() -> ShadowContentResolver.getStatus(new AndroidConfiguration(mApp).getAccount(), authority).syncExtras.containsKey("terms"));
		runSync(ConferenceSyncService.class, authority, null);
		waitFor(() -> titles(listView).equals("Developer Summit, Security Summit"));

		// Clearing the search brings back all four conferences, and sort choice 1 then orders them
		// as asserted.
		list.clearSearch(ConferenceListActivity.TAG_ALL);
		list.handleSortSelection(1);
		waitFor(() -> titles(listView).equals("Developer Summit, McLeod User Conference, Board Retreat, Security Summit"));

		// Row 1 in that order is McLeod User Conference. Picking it stores conference 2 and starts
		// the Dashboard, whose first sync must run before the grid shows.
		shadowOf(listView).performItemClick(1);
		assertEquals(Long.valueOf(2), new AndroidConfiguration(mApp).getConferenceId());
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		startDataSyncService();
		waitFor(() -> dashboard.findViewById(R.id.grid_view).isShown());
		assertEquals("Agenda", ((TextView) dashboard.findViewById(R.id.dashboard_btn_0)).getText().toString());
	}

	/**
	 * populateItems has the shadow lay out the adapter's rows as children, so the titles read are
	 * the ones the list shows, joined with ", ".
	 */
	private static String titles(ListView listView) {
		shadowOf(listView).populateItems();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < listView.getChildCount(); i++) {
			titles.append(i == 0 ? "" : ", ").append(((TextView) listView.getChildAt(i).findViewById(R.id.conference_title)).getText());
		}
		return titles.toString();
	}

	private static void setPackageUtils(PackageUtils instance) throws Exception {
		// Writes the private static sInstance. Null is a valid value here, used after each test.
		Field field = PackageUtils.class.getDeclaredField("sInstance");
		field.setAccessible(true);
		field.set(null, instance);
	}
}
