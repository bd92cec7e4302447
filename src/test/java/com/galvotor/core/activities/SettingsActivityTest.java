/*
 * Robolectric tests that drive a signed-in user's Settings screen through helpers inherited from
 * SignedInTestCase. The private click helper clicks a labelled row, runs the main looper's pending
 * tasks, then takes the next started activity. A test can then check where each row leads; rows
 * that open a dialog instead of a screen yield null. The offline test removes the active network
 * before clicking, so the rows that need it must refuse with a toast and start nothing.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job E6: each Settings row opens its screen; the rows that need the network refuse offline. */
public class SettingsActivityTest extends SignedInTestCase {

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		SettingsActivity settings = settings(signedIn("alex@mail.example", "secret1"));
		Intent profile = click(settings, "My Profile");
		// Joins the class name and the user id extra into one string so a single assertion checks
		// both; a missing extra would read as " 0" because 0 is the default.
		assertEquals(UserActivity.class.getName() + " 1", profile.getComponent().getClassName() + " " + profile.getLongExtra(UserActivity.USER_ID, 0));
		assertEquals(InterestTagListActivity.class.getName(), click(settings, "Areas of Interest").getComponent().getClassName());
		assertEquals(ChangePasswordActivity.class.getName(), click(settings, "Change Password").getComponent().getClassName());
		assertEquals(RpxAuthListActivity.class.getName(), click(settings, "Manage Social Accounts").getComponent().getClassName());
		// Support starts no activity, so click returns null; the dialog it opens is checked on the
		// next line instead.
		assertNull(click(settings, "Support"));
		assertEquals(settings.getString(R.string.support_dialog_text), shadowOf(shownDialog()).getMessage().toString());
		// Logout only asks for confirmation here; confirming it is covered by SettingsLogoutTest.
		click(settings, "Logout");
		assertEquals(settings.getString(R.string.logout_confirmation_dialog_text),
				shadowOf(shownDialog()).getMessage().toString());
	}

	@Test
	public void networkRowsRefuseOffline() throws Exception {
		SettingsActivity settings = settings(signedIn("alex@mail.example", "secret1"));
		// A null active network info makes the shadowed ConnectivityManager report no connection
		// for the clicks that follow.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(click(settings, "Change Password"));
		// The latest toast must be this row's own connectivity message; the same check repeats for
		// the social accounts row with its own string.
		assertEquals(settings.getString(R.string.change_password_network_connectivity_required), ShadowToast.getTextOfLatestToast());
		assertNull(click(settings, "Manage Social Accounts"));
		assertEquals(settings.getString(R.string.rpx_network_connectivity_required), ShadowToast.getTextOfLatestToast());
	}

	/** An anonymous user's rows are Login and Support; Login leaves for the login form. */
	@Test
	public void anonymousRowsLeadToLogin() throws Exception {
		SettingsActivity settings = settings(signedIn(null, null));
		// The anonymous list must hold exactly two rows, matching the Login and Support rows named
		// in the comment above.
		assertEquals(2, list(settings, "all", 2).getAdapter().getCount());
		clickSetting(settings, "Login");
		// Polls until a start is recorded, since the Login row's start may come later; peek leaves
		// the intent queued for the get on the next line.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, next.getBooleanExtra(LoginActivity.SHOW_LOGIN_FORM, false));
	}

	/** Clicks the row with the label; the activity it started, if any. */
	private static Intent click(SettingsActivity settings, String label) throws Exception {
		clickSetting(settings, label);
		// Running the main looper's pending tasks lets a start posted by the click handler be
		// recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Taking the intent removes it from the shadow's queue, so the next click sees only the
		// start it caused; null when the row started nothing.
		return shadowOf(settings).getNextStartedActivity();
	}
}
