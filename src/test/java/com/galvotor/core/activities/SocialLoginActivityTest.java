/*
 * Tests social login from an anonymous session through the provider list and the sign-in screen.
 * The signIn helper stores the providers with the sync job and opens SocialLoginActivity. It finds
 * the named provider's row, backs out of the first sign-in screen, then signs in on a second one
 * and returns the next intent the social login screen starts. One test checks that a linked
 * identifier logs into an existing, still unactivated account. The other activates a new social
 * user on the sign-up form and checks the server's stored user.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;
import com.galvotor.core.jobs.SyncRpxProvidersJob;
import com.galvotor.core.models.RpxProvider;
import com.google.gson.JsonObject;
import com.janrain.android.engage.JRSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job B13: social login through the sign-in service, and activating a new social account (B6). */
public class SocialLoginActivityTest extends AccountTestCase {

	/**
	 * From an anonymous session: picks the provider from the list, backs out of the sign-in screen,
	 * picks it again and signs in as the identifier; that sign-in alone starts a login task.
	 */
	private Intent signIn(String provider, String identifier) throws Exception {
		enterAnonymously();
		new SyncRpxProvidersJob(config()).run(); // what the first sync stores
		SocialLoginActivity activity = Robolectric.setupActivity(SocialLoginActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter is filled after the screen starts, so the helper polls until three provider
		// rows exist.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Walks positions from 0, reading each row's tag as an RpxProvider and stopping at the
		// first whose name equals the requested provider.
		int position = 0;
		while (!provider.equals(((RpxProvider) list.getAdapter().getView(position, null, list).getTag()).getName())) position++;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Builds the sign-in screen from the intent the first click started.
		ActivityController<JRSignInActivity> backedOut = start(shadowOf(activity).getNextStartedActivity(), JRSignInActivity.class);
		// Finishing and pausing the sign-in screen stands for the user backing out before any
		// identifier is entered.
		backedOut.get().finish();
		backedOut.pause();
		// Clicks the same row again; the screen started by this second click is the one that signs
		// in.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

		JRSignInActivity signIn = start(shadowOf(activity).getNextStartedActivity(), JRSignInActivity.class).get();
		type(signIn, android.R.id.text2, identifier);
		ShadowToast.reset();
		signIn.findViewById(android.R.id.button1).performClick();
		// After the toast record is cleared, exactly one toast must follow the sign-in click.
		assertEquals(1, ShadowToast.shownToastCount());
		return nextIntent(activity);
	}

	@Test
	public void linkedAccountLogsInAndGoesOnToActivation() throws Exception {
		Intent next = signIn("facebook", "alex");
		assertEquals(UserEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alex@mail.example", config().getEmail());
		assertTrue(config().isUserUnactivated());
	}

	@Test
	public void newSocialUserActivatesTheAccountOnTheSignUpForm() throws Exception {
		// A Google identifier that is an email with no account behind it leads to the sign-up form
		// titled for activation.
		UserEditActivity activity = start(signIn("google", "nia@mail.example"), UserEditActivity.class).get();
		assertEquals(string(R.string.activate_account), activity.getTitle().toString());
		type(activity, R.id.first_name, "Nia");
		type(activity, R.id.last_name, "New");
		type(activity, R.id.password, "secret9");
		ShadowToast.reset();
		// Submitting with a null view stands in for the button's click.
		activity.submit(null);

		Intent next = waitForNext(activity);
		// The latest toast text is the assertion's message, so a failure shows what the form
		// reported instead of a next screen.
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(InterestTagListActivity.class.getName(), next.getComponent().getClassName());
		JsonObject user = mServer.findUser("nia@mail.example");
		// Activation must leave the server's user in the "normal" state with the password and last
		// name typed on the form.
		assertEquals("normal", user.get("current_state").getAsString());
		assertEquals("secret9", user.get("password").getAsString());
		assertEquals("New", user.get("last_name").getAsString());
		assertTrue(!config().isUserUnactivated());
	}
}
