/*
 * Follows an invited user's e-mailed auto-login link through LoginActivity and UserProfileActivity
 * to SetPasswordActivity. A valid password sends the user to the splash screen, and the server
 * stores the password and the user's normal state. Each rejected password shows its own message
 * and leaves the server state at setting_password.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job B7: an invited user follows the e-mailed link and sets a password. */
public class SetPasswordActivityTest extends AccountTestCase {

	/** The invited user logs in from the link; the next screen sends her on to set a password. */
	private SetPasswordActivity openAsInvitedUser() throws Exception {
		// A VIEW intent carrying the server's auto-login link starts the login screen, as
		// following the mailed link would.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mServer.autoLoginLink(3, "mcleoduc.events.example")));
		Intent next = waitForNext(Robolectric.buildActivity(LoginActivity.class, link).setup().get());
		UserProfileActivity profile = start(next, UserProfileActivity.class).get();
		// The profile screen moves straight on to setting a password, and the test starts that
		// next screen.
		return start(waitForNext(profile), SetPasswordActivity.class).get();
	}

	private void submit(SetPasswordActivity activity, String password, String repeat) {
		type(activity, R.id.new_password, password);
		type(activity, R.id.repeat_password, repeat);
		// Earlier toasts are cleared, so each check reads this submit's message.
		ShadowToast.reset();
		activity.submit(null);
	}

	@Test
	public void invitedUserSetsPassword() throws Exception {
		SetPasswordActivity activity = openAsInvitedUser();
		submit(activity, "ivypass1", "ivypass1");

		Intent next = waitForNext(activity);
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ivypass1", mServer.findUser("ivy@mail.example").get("password").getAsString());
		assertEquals("normal", mServer.findUser("ivy@mail.example").get("current_state").getAsString());
		// The new password is also kept in the local config.
		assertEquals("ivypass1", config().getPassword());
	}

	@Test
	public void passwordChecksShowTheirMessages() throws Exception {
		SetPasswordActivity activity = openAsInvitedUser();
		// Each case gives the password, the repeat and the expected message: blank, too short, not
		// matching, and same as the e-mail.
		String[][] cases = {
				{"", "", string(R.string.blank_password)},
				{"abc", "abd", string(R.string.password_length_error)},
				{"ivypass1", "ivypass2", string(R.string.password_is_not_match)},
				{"ivy@mail.example", "ivy@mail.example", string(R.string.password_same_as_email)}};
		for (String[] c : cases) {
			submit(activity, c[0], c[1]);
			assertEquals(c[2], waitForToast());
		}
		// After four refusals the server still holds the user in the setting_password state.
		assertEquals("setting_password", mServer.findUser("ivy@mail.example").get("current_state").getAsString());
	}
}
