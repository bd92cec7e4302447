/*
 * Checks the password-reset request. A known address leads back to LoginActivity with its login
 * form shown, a sent toast and one mail to that address. A blank or unknown address, or a stopped
 * server, keeps the screen open with its message and sends no mail.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job B5: asking for a password-reset e-mail. */
public class LoginHelpActivityTest extends AccountTestCase {

	@Test
	public void resetRequestSendsTheUserALoginLink() throws Exception {
		LoginHelpActivity activity = Robolectric.setupActivity(LoginHelpActivity.class);
		type(activity, R.id.login_help_email, "sam@mail.example");
		// The argument stands for the clicked view, which the request does not use.
		activity.requestResetPassword(null);

		Intent next = waitForNext(activity);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The extra asks the login screen to open on its form.
		assertTrue(next.getBooleanExtra(LoginActivity.SHOW_LOGIN_FORM, false));
		assertEquals(string(R.string.email_has_been_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mServer.mails().size());
		assertEquals("sam@mail.example", mServer.mails().get(0).get("to").getAsString());
	}

	@Test
	public void blankOrUnknownEmailShowsItsMessage() throws Exception {
		LoginHelpActivity activity = Robolectric.setupActivity(LoginHelpActivity.class);
		// No address is typed, so the blank-address message is expected.
		activity.requestResetPassword(null);
		assertEquals(string(R.string.email_cant_be_blank), waitForToast());

		// Clears the first toast, so the next read sees only the second request's message.
		ShadowToast.reset();
		type(activity, R.id.login_help_email, "nobody@mail.example");
		activity.requestResetPassword(null);
		// A null result means no screen was started.
		assertNull(waitForNext(activity));
		assertEquals("No account was found for that e-mail address.", ShadowToast.getTextOfLatestToast());
		assertTrue(mServer.mails().isEmpty());
	}

	@Test
	public void resetRequestWithoutNetworkShowsItsMessage() throws Exception {
		LoginHelpActivity activity = Robolectric.setupActivity(LoginHelpActivity.class);
		type(activity, R.id.login_help_email, "sam@mail.example");
		mServer.stop(); // the network is down
		activity.requestResetPassword(null);
		assertNull(waitForNext(activity));
		assertEquals(string(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
	}
}
