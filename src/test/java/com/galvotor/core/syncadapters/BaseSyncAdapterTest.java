/*
 * Drives one upload round. After login and the first sync, the test makes local changes through
 * the app's tasks (schedule, follows, a message, a check-in, interest tags) and marks a linked
 * sign-in for deletion. Each authority notified with syncToNetwork is mapped by name to its sync
 * service and synced with the upload extra. The server must then hold each change, and no local
 * role target, message or check-in row may still carry a sync_state.
 */
package com.galvotor.core.syncadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentValues;
import android.os.Bundle;

import com.galvotor.core.SyncTestCase;
import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.asynctasks.CheckInTask;
import com.galvotor.core.asynctasks.EventAddToScheduleTask;
import com.galvotor.core.asynctasks.ExhibitorFollowTask;
import com.galvotor.core.asynctasks.SendMessageTask;
import com.galvotor.core.asynctasks.UpdateInterestTagsTask;
import com.galvotor.core.asynctasks.UserFollowTask;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.jobs.SyncRpxAuthsFromNetworkJob;
import com.galvotor.core.services.CheckInSyncService;
import com.galvotor.core.services.EventSyncService;
import com.galvotor.core.services.ExhibitorSyncService;
import com.galvotor.core.services.MessageSyncService;
import com.galvotor.core.services.RpxAuthSyncService;
import com.galvotor.core.services.UserSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Job C2, uploads: a local change notified with syncToNetwork makes the host run an upload sync
 * ("upload" extra) through the adapter of the authority's sync service, which pushes the change.
 */
public class BaseSyncAdapterTest extends SyncTestCase {

	@Test
	public void uploadSyncsPushLocalChanges() throws Exception {
		logIn("alex@mail.example", "secret1");
		DashboardActivity dashboard = next(runFirstSync());
		// Each task acts as user 1. The ids passed here (event 202, exhibitor 302, user 5,
		// location 201) reappear below in the relations and records the server must hold.
		new EventAddToScheduleTask(mApp, 1, 202, 2).execute();
		new ExhibitorFollowTask(mApp, 1, 302, 2).execute();
		new UserFollowTask(mApp, 1, 5, 2).execute();
		new SendMessageTask(mApp, 2, 1, 5, 2, "Booth", "See you at A1?").execute();
		new CheckInTask(mApp, 2, 201, 4).execute();
		new UpdateInterestTagsTask(dashboard, Set.of(102L)).execute();
		// Pulls the user's linked sign-ins first, so that a local row with provider_id 2 exists to
		// mark for deletion.
		new SyncRpxAuthsFromNetworkJob(new AndroidConfiguration(mApp)).run();
		ContentValues unlink = new ContentValues();
		unlink.put("sync_state", "SYNC_DELETE");
		// Setting SYNC_DELETE directly on the provider marks the link for removal; after the
		// upload run below, the server's rpx_auths list must be empty.
		mApp.getContentResolver().update(BaseRpxAuthProvider.getContentUri(mApp), unlink, "provider_id = 2", null);

		Map<String, Class<? extends Service>> services = new HashMap<>();
		for (Class<? extends Service> s : List.of(EventSyncService.class, ExhibitorSyncService.class, UserSyncService.class,
				MessageSyncService.class, CheckInSyncService.class, RpxAuthSyncService.class)) {
			// Maps each provider authority to its service by name. For example, EventSyncService
			// gives <package>.contentproviders.EventProvider, so this lookup works only while
			// authorities follow that pattern.
			services.put(mApp.getPackageName() + ".contentproviders." + s.getSimpleName().replace("SyncService", "Provider"), s);
		}
		// Five distinct authorities must be among the syncToNetwork notifications, and the user
		// authority's sync status on the app's account must carry extras before the uploads run.
		waitFor(() -> uploads().size() == 5 && ShadowContentResolver.getStatus(new AndroidConfiguration(mApp).getAccount(),
				BaseUserProvider.getAuthority(mApp)).syncExtras != null);
		Bundle upload = new Bundle();
		upload.putBoolean("upload", true);
		for (String authority : uploads()) runSync(services.get(authority), authority, upload);
		// The sign-in authority gets its own upload run here, whether or not the update above was
		// one of the notified authorities.
		runSync(RpxAuthSyncService.class, BaseRpxAuthProvider.getAuthority(mApp), upload);
		runSync(UserSyncService.class, BaseUserProvider.getAuthority(mApp), null);

		// Relations on the server are kind:user:target strings. User 1 is the user the tasks above
		// acted as.
		assertTrue(mServer.relations().containsAll(List.of("rsvp:1:202", "exfollow:1:302", "contact:1:5")));
		JsonObject message = mServer.records("messages").get(2).getAsJsonObject();
		assertEquals("Booth 1", message.get("subject").getAsString() + " " + message.getAsJsonObject("from_new").get("id"));
		JsonObject checkIn = mServer.records("check_ins").get(2).getAsJsonObject();
		// The check-in's location keeps the id passed to CheckInTask (201) and has the type event.
		assertEquals("201 event", checkIn.getAsJsonObject("location").get("id") + " " + checkIn.getAsJsonObject("location").get("type").getAsString());
		// The server's tags must now equal exactly the one-element set given to
		// UpdateInterestTagsTask, with the tag's full name.
		assertEquals("[{\"id\":102,\"name\":\"Topics>Cloud\"}]", mServer.findUser("alex@mail.example").get("tags").toString());
		assertTrue(mServer.records("rpx_auths").isEmpty());
		// Adding the three counts into one value checks in one query that the sync_state of every
		// role target, message and check-in was cleared locally.
		assertEquals("0", query("SELECT (SELECT count(*) FROM role_targets WHERE sync_state IS NOT NULL)"
				+ " + (SELECT count(*) FROM messages WHERE sync_state IS NOT NULL) + count(*) FROM check_ins WHERE sync_state IS NOT NULL"));
	}

	/** The authorities of the changes the app notified with syncToNetwork. */
	private Set<String> uploads() {
		Set<String> authorities = new HashSet<>();
		for (ShadowContentResolver.NotifiedUri notified : shadowOf(mApp.getContentResolver()).getNotifiedUris()) {
			// Only syncToNetwork notifications count. The set drops repeats when one provider
			// notifies several times.
			if (notified.syncToNetwork) authorities.add(notified.uri.getAuthority());
		}
		return authorities;
	}
}
