/*
 * Opens the compose screen from the row menu of an attendee or exhibitor list, then fills in a
 * subject and body and sends from the menu. The test then runs the message sync and checks the
 * newest message record on the server. A blank subject or body is refused with a toast, and the
 * screen stays open.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.services.MessageSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job E2: compose and send a message, from an attendee's or an exhibitor's row. */
public class MessageComposeActivityTest extends SignedInTestCase {

	@Test
	public void sendToAttendee() throws Exception {
		UserListActivity attendees = open(signedIn("alex@mail.example", "secret1"), "Attendees", UserListActivity.class).get();
		// Sam Lee's row is found by its text, and its menu leads to compose.
		MessageComposeActivity compose = composeFromRow(attendees, list(attendees, "all", 2), "Sam Lee");
		assertEquals("To: Sam Lee", ((android.widget.TextView) compose.findViewById(R.id.message_to)).getText().toString());
		send(compose, "Booth visit", "Come by at ten.");
		// Sending moves on to a new screen, and that screen is consumed before the sync.
		next(compose);
		uploadSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		JsonObject sent = last();
		assertEquals("Booth visit", sent.get("subject").getAsString());
		// Message states are keyed by an id string; entry "2" is the recipient's state, expected
		// as unread.
		assertEquals("unread", sent.getAsJsonObject("states").get("2").getAsString());
	}

	/** A blank subject or body is refused with its message; to an exhibitor, the message reaches its contacts. */
	@Test
	public void blankFieldsThenExhibitorContact() throws Exception {
		ExhibitorListActivity exhibitors = open(signedIn("alex@mail.example", "secret1"), "Exhibitors", ExhibitorListActivity.class).get();
		MessageComposeActivity compose = composeFromRow(exhibitors, list(exhibitors, "exhibitors", 3), "Acme Devices");
		send(compose, "", "Hello");
		assertEquals("Subject can't be blank.", ShadowToast.getTextOfLatestToast());
		send(compose, "Demo", "");
		assertEquals("Message can't be blank.", ShadowToast.getTextOfLatestToast());
		// Neither refused send started a screen.
		assertNull(shadowOf(compose).getNextStartedActivity());

		send(compose, "Demo", "Can I see the handheld?");
		next(compose);
		uploadSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		// The message is addressed to the exhibitor itself, and entry "5" in its states shows that
		// it reached a contact.
		assertEquals("exhibitor", last().getAsJsonArray("to_new").get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("unread", last().getAsJsonObject("states").get("5").getAsString());
	}

	/**
	 * Builds each row view fresh from the adapter and clicks the expander of the first row holding
	 * the name; the search stops at that row.
	 */
	private MessageComposeActivity composeFromRow(android.app.Activity screen, ListView list, String name) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (withText(row, name) != null) {
				row.findViewById(R.id.expander).performClick();
				break;
			}
		}
		// Item 1 of the row's dialog opens the compose screen, which next returns.
		shadowOf(shownDialog()).clickOnItem(1);
		return next(screen);
	}

	private static void send(MessageComposeActivity compose, String subject, String body) {
		((EditText) compose.findViewById(R.id.message_subject)).setText(subject);
		((EditText) compose.findViewById(R.id.message_body)).setText(body);
		// Sending goes through the menu item, the same path the user takes.
		shadowOf(compose).clickMenuItem(R.id.menu_send_message);
	}

	private JsonObject last() {
		// The newest message is the last record in the server's list.
		return mServer.records("messages").get(mServer.records("messages").size() - 1).getAsJsonObject();
	}
}
