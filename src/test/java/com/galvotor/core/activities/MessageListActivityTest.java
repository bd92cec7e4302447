package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.services.MessageSyncService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** Job E1: the message boxes; read a message, archive it, reply to it. */
public class MessageListActivityTest extends SignedInTestCase {

	@Test
	public void readArchiveAndReply() throws Exception {
		MessageListActivity messages = open(signedIn("alex@mail.example", "secret1"), "Messages");
		requestedSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		clickRow(list(messages, "inbox", 1), 0);
		MessageActivity message = next(messages);
		waitFor(() -> "Welcome".equals(text(message, R.id.message_subject)));
		assertEquals("Sam Lee", text(message, R.id.message_from));

		shadowOf(message).clickMenuItem(R.id.menu_archive_message);
		MessageListActivity archived = next(message);
		assertEquals("archived", archived.getCurrentFragmentTag());
		uploadSync(MessageSyncService.class, BaseMessageProvider.getAuthority(mApp));
		JsonObject onServer = mServer.records("messages").get(0).getAsJsonObject();
		assertEquals("archived", onServer.getAsJsonObject("states").get("1").getAsString());
		list(archived, "archived", 1);

		shadowOf(message).clickMenuItem(R.id.menu_reply_message);
		MessageComposeActivity reply = next(message);
		assertEquals("Re: Welcome", text(reply, R.id.message_subject));
		assertEquals("To: Sam Lee", text(reply, R.id.message_to));
	}

	/** A message to an exhibitor is in its contact's inbox, named by its sender; archived and sent stay empty. */
	@Test
	public void exhibitorMessageInContactsInbox() throws Exception {
		mServer.records("messages").add(JsonParser.parseString("{'id': 703, 'conference': 'mcleoduc', 'subject': 'Demo',"
				+ " 'content': 'Can I see the handheld?', 'sent_at': '2026-03-05T10:00:00Z', 'from_new': {'id': 1, 'type': 'user'},"
				+ " 'to_new': [{'id': 301, 'type': 'exhibitor'}], 'states': {'1': 'read', '5': 'unread'},"
				+ " 'item': {'id': 703, 'updated_on': '2026-03-05T10:00:00.000000Z'}}"));
		MessageListActivity messages = open(signedIn("dana@mail.example", "secret5"), "Messages");
		ListView inbox = list(messages, "inbox", 1);
		assertEquals("From: Alex Doe", ((TextView) clickRow(inbox, 0).findViewById(R.id.message_users)).getText().toString());
		for (String box : new String[] {"archived", "sent"}) {
			((TabHost) messages.findViewById(android.R.id.tabhost)).setCurrentTabByTag(box);
			assertEquals(0, list(messages, box, 0).getAdapter().getCount());
		}
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
