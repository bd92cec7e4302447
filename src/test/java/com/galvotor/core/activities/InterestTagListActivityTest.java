/*
 * Walks a user from login into choosing interest tags, and checks that the choice is stored and
 * uploaded. Login is done with the profile step marked complete, and the screen that follows is
 * started as InterestTagListActivity. That screen fills only after the conference sync, which the
 * test runs. The test then checks one more tag and saves, expecting the splash screen and the
 * tag-selection flag. It waits for a user sync request naming SyncInterestTagsToNetworkJob, runs
 * that sync, and reads the server's tags.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.services.ConferenceSyncService;
import com.galvotor.core.jobs.SyncInterestTagsToNetworkJob;
import com.galvotor.core.services.UserSyncService;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Job B10: choosing interest tags after the profile step; the user sync uploads them. */
public class InterestTagListActivityTest extends AccountTestCase {

	@Test
	public void checkedTagsAreSavedAndUploaded() throws Exception {
		logIn("alex@mail.example", "secret1");
		// Profile setup counts as done, so the screen after login is the tag list.
		config().setProfileSetupCompletion(true);
		Intent next = waitForNext(Robolectric.setupActivity(LoginActivity.class));
		InterestTagListActivity activity = start(next, InterestTagListActivity.class).get();

		// the empty tag list asks for the conference's tags; the host runs that sync
		requestedSync(ConferenceSyncService.class, BaseConferenceProvider.getAuthority(activity));
		ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
		// The groups arrive only after the sync, so the test waits until all three are present.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++) groups.add(parentOf(adapter, i));
		assertEquals(List.of("Industry", "Role", "Topics"), groups);

		// Topics>Mobile comes checked from the user's tags; check Topics>Cloud too
		int cloud = "Cloud".equals(childOf(adapter, 0, list).getText().toString()) ? 0 : 1;
		assertTrue(childOf(adapter, 1 - cloud, list).isChecked());
		childOf(adapter, cloud, list).performClick();
		assertTrue(childOf(adapter, cloud, list).isChecked());
		// The argument stands for the clicked view, which saving does not need.
		activity.saveSelection(null);
		next = waitForNext(activity);
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(config().isTagSelectionComplete());

		String authority = BaseUserProvider.getAuthority(activity);
		// Waits until the account has a sync request on the user authority whose extras name
		// SyncInterestTagsToNetworkJob; requestedSync then runs that request.
		waitFor(() -> {
			ShadowContentResolver.Status status = ShadowContentResolver.getStatus(config().getAccount(), authority);
			return status != null && SyncInterestTagsToNetworkJob.class.getName().equals(status.syncExtras.getString(BaseSyncAdapter.SYNC_CLASS));
		});
		requestedSync(UserSyncService.class, authority);
		List<String> saved = new ArrayList<>();
		for (JsonElement tag : mServer.findUser("alex@mail.example").getAsJsonArray("tags")) {
			saved.add(tag.getAsJsonObject().get("name").getAsString());
		}
		// The tag the user already had comes first, and the newly checked tag follows it.
		assertEquals(List.of("Topics>Mobile", "Topics>Cloud"), saved);
	}

	private static CheckedTextView childOf(ExpandableListAdapter adapter, int child, ExpandableListView list) {
		// Group 2 is Topics in the group order asserted above.
		return (CheckedTextView) adapter.getChildView(2, child, false, null, list);
	}

	private static String parentOf(ExpandableListAdapter adapter, int group) {
		// Each group is a map whose "NAME" entry holds a Tag, and that tag's parent is the group's
		// label.
		return ((com.galvotor.core.models.Tag) ((java.util.Map<?, ?>) adapter.getGroup(group)).get("NAME")).getParent();
	}
}
