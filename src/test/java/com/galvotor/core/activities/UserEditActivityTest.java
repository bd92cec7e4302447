/*
 * Tests signing up from an anonymous session. The fill helper opens a fresh UserEditActivity,
 * types all six fields, clears the toast record and submits, so each call is one independent
 * attempt. One test checks the user and account the server and configuration hold after a valid
 * sign-up. The other runs the form's field checks row by row and confirms that none of them
 * created the user or left the anonymous session.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job B6: signing up from an anonymous session, and its field checks. */
public class UserEditActivityTest extends AccountTestCase {

	private UserEditActivity fill(String first, String last, String email, String password, String company, String position) {
		UserEditActivity activity = Robolectric.setupActivity(UserEditActivity.class);
		type(activity, R.id.first_name, first);
		type(activity, R.id.last_name, last);
		type(activity, R.id.email, email);
		type(activity, R.id.password, password);
		type(activity, R.id.company, company);
		type(activity, R.id.position, position);
		// Clearing toasts before submitting lets waitForToast report only this attempt's message.
		ShadowToast.reset();
		activity.submit(null);
		return activity;
	}

	@Test
	public void signUpCreatesTheUserAndItsAccount() throws Exception {
		enterAnonymously();
		UserEditActivity activity = fill("Nia", "New", "nia@mail.example", "secret9", "Acme", "Engineer");

		Intent next = waitForNext(activity);
		assertEquals(InterestTagListActivity.class.getName(), next.getComponent().getClassName());
		JsonObject user = mServer.findUser("nia@mail.example");
		assertEquals("secret9", user.get("password").getAsString());
		// The company is stored on the server under employee.organization.
		assertEquals("Acme", user.getAsJsonObject("employee").get("organization").getAsString());
		assertEquals("nia@mail.example", config().getEmail());
		// After sign-up the configuration holds the new email and is no longer anonymous.
		assertFalse(config().isAnonymousUser());
		assertEquals("Nia", config().getUser().getFirstName());
	}

	@Test
	public void fieldChecksShowTheirMessages() throws Exception {
		enterAnonymously();
		// Each row holds the six field values, then the expected toast: blank first name, blank
		// email, short password, password equal to the email, company without position, and an
		// email already taken, whose message comes from the server.
		String[][] cases = {
				{"", "New", "nia@mail.example", "secret9", "", "", string(R.string.blank_profile_name_info)},
				{"Nia", "New", "", "secret9", "", "", string(R.string.blank_email_info)},
				{"Nia", "New", "nia@mail.example", "short", "", "", string(R.string.password_length_error)},
				{"Nia", "New", "nia@mail.example", "nia@mail.example", "", "", string(R.string.password_same_as_email)},
				{"Nia", "New", "nia@mail.example", "secret9", "Acme", "", string(R.string.blank_profile_position_info)},
				{"Nia", "New", "alex@mail.example", "secret9", "", "", "Email has already been taken"}};
		for (String[] c : cases) {
			// Each case builds a new activity, so values from an earlier case do not carry over.
			fill(c[0], c[1], c[2], c[3], c[4], c[5]);
			assertEquals(c[6], waitForToast());
		}
		// After every failing case the server has no such user and the session is still anonymous.
		assertNull(mServer.findUser("nia@mail.example"));
		assertEquals(true, config().isAnonymousUser());
	}
}
