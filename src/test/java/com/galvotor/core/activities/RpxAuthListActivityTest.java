/*
 * Manages linked social accounts from Settings. The first test reads the three rows and links
 * LinkedIn through the Janrain sign-in screen. It then unlinks Facebook after a confirmation and
 * runs the social-account sync. Last, it stops the server to check that a failed unlink shows its
 * message and keeps the link. The second test holds the server while the screen starts and pauses,
 * then checks that the list shows after resume.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.services.RpxAuthSyncService;
import com.janrain.android.engage.JRSignInActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job E7: manage social accounts from Settings: the list, linking LinkedIn, unlinking Facebook. */
public class RpxAuthListActivityTest extends SignedInTestCase {

	@Test
	public void listLinkAndUnlink() throws Exception {
		SettingsActivity settings = settings(signedIn("alex@mail.example", "secret1"));
		clickSetting(settings, "Manage Social Accounts");
		RpxAuthListActivity accounts = next(settings);
		ListView list = list(accounts.getSupportFragmentManager().findFragmentById(R.id.rpx_auth_list_fragment), 3);
		// The rows fill only after the refresh, so the test waits for row 0's visible user name.
		waitFor(() -> "Connected as: Alex Doe".equals(text(list, 0, R.id.username)));
		assertEquals("LinkedIn", text(list, 2, R.id.network_type));

		// Row 2, LinkedIn, is not linked, so its toggle opens the Janrain sign-in screen.
		row(list, 2).findViewById(R.id.toggle_link).performClick();
		JRSignInActivity janrain = next(accounts);
		((EditText) janrain.findViewById(android.R.id.text2)).setText("alex_in");
		janrain.findViewById(android.R.id.button1).performClick();
		waitFor(() -> "Connected as: alex_in".equals(text(list, 2, R.id.username)));
		// The server now holds a link from user 1 to provider 7.
		assertTrue(linked(1, 7));

		row(list, 0).findViewById(R.id.toggle_link).performClick();
		// Unlinking asks for confirmation first.
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The link is gone from the server before the sync runs; the sync then refreshes the row,
		// which empties.
		waitFor(() -> !linked(1, 2));
		uploadSync(RpxAuthSyncService.class, BaseRpxAuthProvider.getAuthority(mApp));
		waitFor(() -> text(list, 0, R.id.username).isEmpty());
		assertFalse(linked(1, 2));

		// an unlink that can't reach the server says so, and the account stays linked
		mServer.stop();
		// Row 2 is linked by now, so its toggle means unlink.
		row(list, 2).findViewById(R.id.toggle_link).performClick();
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> mApp.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Connected as: alex_in", text(list, 2, R.id.username));
	}

	/** The list shows once the screen resumes when its refresh from the server ended while it was paused. */
	@Test
	public void listShowsAfterRefreshEndedWhilePaused() throws Exception {
		SettingsActivity settings = settings(signedIn("alex@mail.example", "secret1"));
		clickSetting(settings, "Manage Social Accounts");
		// Clears earlier notifications, so the wait below sees only this screen's refresh.
		shadowOf(mApp.getContentResolver()).getNotifiedUris().clear();
		ActivityController<RpxAuthListActivity> accounts;
		synchronized (mServer) { // the server answers the refresh only once the screen is paused
			accounts = start(nextIntent(settings), RpxAuthListActivity.class);
			accounts.pause();
		}
		waitFor(() -> shadowOf(mApp.getContentResolver()).getNotifiedUris().stream()
				.anyMatch(n -> n.uri.equals(BaseRpxAuthProvider.getContentUri(mApp))));
		long end = System.currentTimeMillis() + 400; // the task's end and the reload it caused
		waitFor(() -> System.currentTimeMillis() > end);
		accounts.resume();
		assertTrue(((ListFragment) accounts.get().getSupportFragmentManager().findFragmentById(R.id.rpx_auth_list_fragment))
				.getListView().isShown());
	}

	private boolean linked(long userId, long providerId) {
		// True when any server record pairs the given user with the given provider.
		return mServer.records("rpx_auths").asList().stream().anyMatch(a -> a.getAsJsonObject().get("user_id").getAsLong() == userId
				&& a.getAsJsonObject().get("provider_id").getAsLong() == providerId);
	}

	private static android.view.View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		TextView view = (TextView) row(list, position).findViewById(id);
		// A hidden text view counts as "", so an unlinked row reads as empty.
		return view.getVisibility() == android.view.View.VISIBLE ? view.getText().toString() : "";
	}
}
