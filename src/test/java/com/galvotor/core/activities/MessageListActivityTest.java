/*
 * Covers the message boxes of MessageListActivity against the test server. One test opens a
 * message from the inbox after the message sync, archives it, checks the archived state after
 * upload, and replies. Another seeds messages to an exhibitor whose id equals the user's, and
 * checks that they stay out of the inbox and the archived box. The last test removes a message on
 * the server before archiving it, and checks that only that message's target rows are deleted
 * locally.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.services.MessageSyncService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** Job E1: the message boxes; read a message, archive it, reply to it. */
public class MessageListActivityTest extends SignedInTestCase {

	@Test
	public void readArchiveAndReply() throws Exception {
		MessageListActivity messages = open(signedIn("alex@mail.example", "secret1"), "Messages", MessageListActivity.class).get();
		// The inbox fills only after the message sync runs.
		requestedSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		clickRow(list(messages, "inbox", 1), 0);
		MessageActivity message = next(messages);
		// The detail loads in the background, so the test waits for the subject.
		waitFor(() -> "Welcome".equals(text(message, R.id.message_subject)));
		assertEquals("Sam Lee", text(message, R.id.message_from));

		shadowOf(message).clickMenuItem(R.id.menu_archive_message);
		// Archiving returns to the list with the archived tab shown.
		MessageListActivity archived = next(message);
		assertEquals("archived", archived.getCurrentFragmentTag());
		uploadSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		// Record 0 is Welcome; its state under entry "1" must now read archived.
		JsonObject onServer = mServer.records("messages").get(0).getAsJsonObject();
		assertEquals("archived", onServer.getAsJsonObject("states").get("1").getAsString());
		list(archived, "archived", 1);

		// The message screen still answers its menu after archiving, so the reply starts from it.
		shadowOf(message).clickMenuItem(R.id.menu_reply_message);
		MessageComposeActivity reply = next(message);
		assertEquals("Re: Welcome", text(reply, R.id.message_subject));
		assertEquals("To: Sam Lee", text(reply, R.id.message_to));
	}

	/** Messages to an exhibitor whose id is the user's own stay out of the user's inbox and archived box. */
	@Test
	public void exhibitorMessagesStayOutOfUserBoxes() throws Exception {
		// Copies Acme's record and gives it id 1, which is the same number as the user's id; its
		// booths are emptied.
		JsonObject exhibitor = mServer.records("exhibitors").get(0).getAsJsonObject().deepCopy();
		exhibitor.addProperty("id", 1);
		exhibitor.add("booths", new JsonArray());
		mServer.records("exhibitors").add(exhibitor);
		// The %d fills the id, and %1$d reuses it for the item; %s is the state under entry "1".
		// Each message goes from user 1 to exhibitor 1.
		String message = "{'id': %d, 'conference': 'mcleoduc', 'subject': 'Demo', 'content': 'Can I see the handheld?',"
				+ " 'sent_at': '2026-03-05T10:00:00Z', 'from_new': {'id': 1, 'type': 'user'}, 'to_new': [{'id': 1, 'type': 'exhibitor'}],"
				+ " 'states': {'1': '%s', '5': 'unread'}, 'item': {'id': %1$d, 'updated_on': '2026-03-05T10:00:00.000000Z'}}";
		// One message is marked read and one archived, so each would reach a user box if ids alone
		// were matched.
		mServer.records("messages").add(JsonParser.parseString(String.format(message, 703, "read")));
		mServer.records("messages").add(JsonParser.parseString(String.format(message, 704, "archived")));
		MessageListActivity messages = open(signedIn("alex@mail.example", "secret1"), "Messages", MessageListActivity.class).get();
		// Only the seeded message stays in the inbox.
		assertEquals(1, list(messages, "inbox", 1).getAdapter().getCount());
		TabHost tabs = messages.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("sent");
		list(messages, "sent", 3);
		tabs.setCurrentTabByTag("archived");
		ListView archived = list(messages, "archived", 0);
		// An empty count also holds before the cursor loads, so the test waits for the cursor
		// first.
		waitFor(() -> ((CursorAdapter) archived.getAdapter()).getCursor() != null);
		assertEquals(0, archived.getAdapter().getCount());
	}

	/** A message the server no longer has is dropped on archiving, and only its own targets go with it. */
	@Test
	public void refusedArchiveDropsOnlyTheMessagesTargets() throws Exception {
		// Welcome gets id 1 for both the message and its item, matching the local row queried
		// below.
		JsonObject welcome = mServer.records("messages").get(0).getAsJsonObject();
		welcome.addProperty("id", 1);
		welcome.getAsJsonObject("item").addProperty("id", 1);
		MessageListActivity messages = open(signedIn("alex@mail.example", "secret1"), "Messages", MessageListActivity.class).get();
		clickRow(list(messages, "inbox", 1), 0);
		MessageActivity message = next(messages);
		waitFor(() -> "Welcome".equals(text(message, R.id.message_subject)));
		// The server drops the message after it was opened, so the archive upload finds nothing
		// there.
		mServer.records("messages").remove(0);
		shadowOf(message).clickMenuItem(R.id.menu_archive_message);
		uploadSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		// query gives null when no row matches.
		assertNull(query("SELECT _id FROM messages WHERE _id = 1"));
		// A target row with the same owner id 1 but role_type_id 2 remains, so the delete kept to
		// the message's own targets.
		assertEquals("1", query("SELECT count(*) FROM role_targets WHERE role_owner_id = 1 AND role_type_id = 2"));
	}
}
