/*
 * Checks that two conference provider queries each ask for work that the conference adapter then
 * does. An interest-tag query with expedite_sync, made while no tags are stored, leads to
 * conference 2's tags being filled. A conference list query with sync=true leads to all
 * conferences being pulled.
 */
package com.galvotor.core.syncadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.galvotor.core.SyncTestCase;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.jobs.SyncConferenceTagsJob;
import com.galvotor.core.services.ConferenceSyncService;

import org.junit.Test;

/** Job C2: the conference adapter pulls the conference's tags, and conferences, when the provider asks. */
public class ConferenceSyncAdapterTest extends SyncTestCase {

	@Test
	public void emptyInterestTagsAndConferenceListPullFromServer() throws Exception {
		logIn("alex@mail.example", "secret1");
		String authority = BaseConferenceProvider.getAuthority(mApp);
		// the interest tag screen's first query, before any tags are stored
		Uri tags = BaseConferenceProvider.getInterestTagsUri(mApp).buildUpon().appendQueryParameter("conference_id", "2")
				.appendQueryParameter("user_id", "1").appendQueryParameter("expedite_sync", "true").build();
		// The cursor is closed at once; only the query's side effect matters here.
		mApp.getContentResolver().query(tags, null, null, null, null).close();
		runSync(ConferenceSyncService.class, authority, null);
		// Twelve tags are stored for conference 2. Its first-sync flag, keyed by the job class
		// name plus "_2", is no longer set.
		assertEquals("12", query("SELECT count(*) FROM conferences_tags WHERE conference_id = 2"));
		assertFalse(new AndroidConfiguration(mApp).isFirstSync(SyncConferenceTagsJob.class.getName() + "_2"));

		mApp.getContentResolver().query(BaseConferenceProvider.getConferencesUri(mApp).buildUpon()
				.appendQueryParameter("sync", "true").build(), null, null, null, null).close();
		runSync(ConferenceSyncService.class, authority, null);
		// group_concat must list all three subdomains, in row order.
		assertEquals("mcleoduc devcon privcon", query("SELECT group_concat(subdomain, ' ') FROM conferences"));
	}
}
