/*
 * Drives LoginActivity through the AccountTestCase helpers and checks what each way of logging in
 * leaves in AndroidConfiguration and which screen it starts next. Logins that succeed store the
 * account, user and conference. Refused ones show a toast and leave no account. With a saved
 * account, a newly opened login screen moves on according to the profile and tag-selection flags.
 * An anonymous user can later reopen the form, which then offers a skip button.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;
import com.galvotor.core.config.AndroidConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs B2 to B4: logging in with e-mail and password, from an e-mailed link, and anonymously; and
 * the rules they rest on: which screen the user's state leads to, and which logins are refused.
 */
public class BaseLoginActivityTest extends AccountTestCase {

	@Test
	public void loginStoresAccountUserAndConference() throws Exception {
		// logIn returns the intent the login screen starts. This first login goes to the profile
		// screen for user id 1, since profile setup is not yet marked complete.
		Intent next = logIn("alex@mail.example", "secret1");

		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getLongExtra(UserProfileActivity.USER_ID, 0));
		AndroidConfiguration config = config();
		assertEquals("alex@mail.example", config.getEmail());
		assertEquals("secret1", config.getPassword());
		assertEquals("Alex", config.getUser().getFirstName());
		assertEquals("mcleoduc", config.getConference().getSubdomain());
	}

	@Test
	public void refusedLoginsShowTheirMessageAndAddNoAccount() throws Exception {
		LoginActivity activity = openLoginForm();
		// Each case is an email, a password and the expected toast: a blank password, a blank
		// email, a wrong password, and an account mServer has not authorized. The same activity is
		// reused for all four, so every refusal must leave the form usable and add no account.
		String[][] cases = {
				{"alex@mail.example", "", string(R.string.blank_login_info)},
				{"", "secret1", string(R.string.blank_login_info)},
				{"alex@mail.example", "wrong", "Your email or password is invalid."},
				{"pat@mail.example", "secret4", "Your account has not been authorized yet."}};
		for (String[] c : cases) {
			assertNull(submitLogin(activity, c[0], c[1]));
			assertEquals(c[2], waitForToast());
			assertNull(config().getAccount());
		}
	}

	@Test
	public void finishLoginFollowsTheUserState() throws Exception {
		logIn("alex@mail.example", "secret1");
		AndroidConfiguration config = config();

		// With profile setup marked done, a fresh login screen skips the form and starts the
		// interest tag list, which carries the splash screen as its redirect.
		config.setProfileSetupCompletion(true);
		Intent next = waitForNext(Robolectric.setupActivity(LoginActivity.class));
		assertEquals(InterestTagListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SplashScreenActivity.class.getName(), next.getStringExtra(BaseActivity.REDIRECT_TO));

		// Marking tag selection done as well removes that step, so the splash screen is started
		// directly.
		config.setTagSelectionCompletion(true);
		next = waitForNext(Robolectric.setupActivity(LoginActivity.class));
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void autoLoginLinkLogsInTheLinkedUser() throws Exception {
		// mServer builds a signed login link for user 2 on the conference's host. Opening it as a
		// VIEW intent logs that user in without the form.
		String link = mServer.autoLoginLink(2, "mcleoduc.events.example");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, view).setup().get();

		Intent next = waitForNext(activity);
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sam@mail.example", config().getEmail());

		// a link whose signature the server did not issue is refused
		config().removeAccount();
		// The regex replaces the two characters after sig= with 00, so the link no longer carries
		// the issued signature. The account was removed first, so a null getAccount shows that the
		// link added none.
		view.setData(Uri.parse(link.replaceAll("sig=\\w\\w", "sig=00")));
		activity = Robolectric.buildActivity(LoginActivity.class, view).setup().get();
		assertNull(waitForNext(activity));
		assertEquals("This login link is not valid.", waitForToast());
		// After the refusal the login form is shown in its place.
		assertTrue(activity.findViewById(R.id.login_email).isShown());
		assertNull(config().getAccount());
	}

	@Test
	public void publicConferenceIsEnteredAnonymouslyAndLoginCanBeSkipped() throws Exception {
		// Entering the public conference anonymously goes straight to the splash screen, with
		// conference 2 made current.
		Intent next = enterAnonymously();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(config().isAnonymousUser());
		assertEquals(Long.valueOf(2), config().getConferenceId());

		// SHOW_LOGIN_FORM makes the login screen show its form even to the anonymous user, with a
		// skip button beside it.
		Intent form = new Intent().putExtra(LoginActivity.SHOW_LOGIN_FORM, true);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_button).getVisibility());
		activity.findViewById(R.id.skip_button).performClick();
		next = waitForNext(activity);
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		// Skipping keeps the anonymous account instead of removing it.
		assertFalse(config().getAccount() == null);
	}
}
