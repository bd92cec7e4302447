/*
 * Opens the benefits screen as an anonymous user and checks where its buttons lead, and that the
 * conference's flags can hide them.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job B14: the benefits screen offers anonymous users login, sign-up and social login. */
public class BenefitsActivityTest extends AccountTestCase {

	@Test
	public void buttonsLeadToSignUpSocialLoginAndLogin() throws Exception {
		enterAnonymously();
		BenefitsActivity activity = Robolectric.setupActivity(BenefitsActivity.class);

		activity.findViewById(R.id.signup_button).performClick();
		// getNextStartedActivity takes each started intent off the queue, so each check reads the
		// intent of the click just before it.
		assertEquals(UserEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.social_login_button).performClick();
		assertEquals(SocialLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The login screen opened from here shows both the form and the skip button, and the user
		// stays anonymous.
		activity.login(null);
		LoginActivity login = start(waitForNext(activity), LoginActivity.class).get();
		assertTrue(config().isAnonymousUser());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.skip_button).getVisibility());
	}

	@Test
	public void closedConferenceWithoutSocialLoginHidesThoseButtons() throws Exception {
		// Both flags are set before enterAnonymously, so the conference loaded on entry already
		// carries them. The sign-up and social login buttons are then GONE.
		setConferenceFlag("is_open", false);
		setConferenceFlag("is_oauth", false);
		enterAnonymously();
		BenefitsActivity activity = Robolectric.setupActivity(BenefitsActivity.class);

		assertEquals(View.GONE, activity.findViewById(R.id.signup_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.social_login_button).getVisibility());
	}
}
