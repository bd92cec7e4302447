/*
 * Checks incremental syncing of the main provider. One test seeds thirty extra events with rising
 * update times and shows that the first sync stores only part of them. A follow-up sync then
 * fetches the remaining pages plus a record edited after the first sync. The other test runs the
 * registered periodic sync straight after the first sync and expects no new sync results.
 */
package com.galvotor.core.syncadapters;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.PeriodicSync;

import com.galvotor.core.SyncTestCase;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.services.GalvotorSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Job C2: GalvotorSyncAdapter's syncs pull what changed on the server since the last sync, page by
 * page from the time of the newest record the last sync stored.
 */
public class GalvotorSyncAdapterTest extends SyncTestCase {

	@Test
	public void manualSyncPullsRemainingPagesAndWhatChanged() throws Exception {
		// Events 1001 to 1030 are copies of the first event, updated one minute apart from 08:01
		// to 08:30, so their order by time is fixed.
		for (int i = 1; i <= 30; i++) {
			JsonObject event = mServer.records("events").get(0).getAsJsonObject().deepCopy();
			event.addProperty("id", 1000 + i);
			event.addProperty("updated_on", String.format("2026-03-10T08:%02d:00.000000Z", i));
			mServer.records("events").add(event);
		}
		logIn("alex@mail.example", "secret1");
		runFirstSync();
		// The first sync stores 25 events, fewer than the server's 33, so pages remain for the
		// next sync.
		assertEquals("25", query("SELECT count(*) FROM events"));
		JsonObject event = mServer.records("events").get(1).getAsJsonObject();
		event.addProperty("name", "Mobile in Health, again");
		// This update time is later than any seeded event's, which puts the edit past the point
		// the first sync reached.
		event.addProperty("updated_on", "2026-04-01T08:00:00.000000Z");

		// the sync the first sync asked for
		runSync(GalvotorSyncService.class, GalvotorProvider.getAuthority(mApp), null);

		// All 33 server events (3 originals and 30 copies) are now stored, and event 202 shows the
		// edited title.
		assertEquals("33 Mobile in Health, again", query("SELECT count(*) || ' ' || (SELECT title FROM events WHERE _id = 202) FROM events"));
		// The run keyed on the newest time the first sync stored (08:22) and event_page 1
		// downloaded 9 events: 08:23 to 08:30, plus the edit. It recorded the edit's time as its
		// newest.
		assertEquals("9 2026-04-01T08:00:00.000000Z", query("SELECT download_count || ' ' || last_updated_record_time FROM sync_results"
				+ " WHERE args = '{updated=2026-03-10T08:22:00.000000Z, event_page=1}'"));
	}

	@Test
	public void periodicSyncRightAfterFirstSyncIsSkipped() throws Exception {
		enterAnonymously();
		runFirstSync();
		String syncs = query("SELECT count(*) FROM sync_results");
		String authority = GalvotorProvider.getAuthority(mApp);
		// The first periodic sync registered for the account and authority supplies the extras
		// that a periodic run carries.
		PeriodicSync periodic = ContentResolver.getPeriodicSyncs(new AndroidConfiguration(mApp).getAccount(), authority).get(0);

		runSync(GalvotorSyncService.class, authority, periodic.extras);

		// An unchanged sync_results count shows the run did no sync jobs.
		assertEquals(syncs, query("SELECT count(*) FROM sync_results"));
	}
}
