/*
 * Logs in, opens Settings, clicks the row at position 5, confirms the dialog it opens with the
 * positive button, then checks the outcome. The account must be gone from the configuration, and
 * the next intent must ask LoginActivity to show its form. Started from that intent, the login
 * form and its email field must become visible.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job B11: logging out from Settings. */
public class SettingsLogoutTest extends AccountTestCase {

	@Test
	public void logoutRemovesTheAccountAndShowsTheLoginForm() throws Exception {
		logIn("alex@mail.example", "secret1");
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Clearing the dialog record first means the latest dialog can only be the one this click
		// opens.
		ShadowDialog.reset();
		// The row view is taken from the adapter and passed with position 5 and id 5.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		// The dialog may appear after the click returns, so the test polls for it before pressing
		// its positive button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent next = waitForNext(activity);
		assertNull(config().getAccount());
		assertTrue(next.getBooleanExtra(LoginActivity.SHOW_LOGIN_FORM, false));
		// Builds LoginActivity from the very intent logout started, so the extra set by logout is
		// what shows the form.
		LoginActivity login = start(next, LoginActivity.class).get();
		waitFor(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_email).getVisibility());
	}
}
