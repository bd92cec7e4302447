/*
 * Fills ChangePasswordActivity's three fields and submits them for a logged-in user. Each test
 * then checks the toast, the password mServer holds and the one saved in the configuration.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job B8: changing the password, and its checks. */
public class ChangePasswordActivityTest extends AccountTestCase {

	/**
	 * Opens a new change screen and types the old, new and repeated password before submitting.
	 * ShadowToast.reset runs first and drops earlier toasts, so waitForToast reads the toast this
	 * submit shows.
	 */
	private ChangePasswordActivity change(String old, String password, String repeat) throws Exception {
		ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(activity, R.id.old_password, old);
		type(activity, R.id.new_password, password);
		type(activity, R.id.repeat_password, repeat);
		ShadowToast.reset();
		activity.update(null);
		return activity;
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		logIn("alex@mail.example", "secret1");
		change("secret1", "newpass1", "newpass1");

		assertEquals(string(R.string.password_update_success), waitForToast());
		assertEquals("newpass1", mServer.findUser("alex@mail.example").get("password").getAsString());
		assertEquals("newpass1", config().getPassword());
		// With the account removed, logging in again with the old password is refused, which shows
		// the server no longer accepts it.
		config().removeAccount();
		assertEquals(null, submitLogin(openLoginForm(), "alex@mail.example", "secret1"));
		assertEquals("Your email or password is invalid.", waitForToast());
	}

	@Test
	public void passwordChecksShowTheirMessages() throws Exception {
		logIn("alex@mail.example", "secret1");
		// The cases are a wrong old password, a five-letter new password, a repeat that differs,
		// and a new password equal to the email. After all four, mServer still holds the original
		// password.
		String[][] cases = {
				{"wrong", "newpass1", "newpass1", string(R.string.old_password_is_incorrect)},
				{"secret1", "short", "short", string(R.string.password_length_error)},
				{"secret1", "newpass1", "newpass2", string(R.string.password_is_not_match)},
				{"secret1", "alex@mail.example", "alex@mail.example", string(R.string.password_same_as_email)}};
		for (String[] c : cases) {
			change(c[0], c[1], c[2]);
			assertEquals(c[3], waitForToast());
		}
		assertEquals("secret1", mServer.findUser("alex@mail.example").get("password").getAsString());
	}
}
