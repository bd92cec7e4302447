package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.services.MessageSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Job E1: the message boxes; read a message, archive it, reply to it. */
public class MessageListActivityTest extends SignedInTestCase {

	@Test
	public void readArchiveAndReply() throws Exception {
		MessageListActivity messages = open(signedIn("alex@mail.example", "secret1"), "Messages", MessageListActivity.class).get();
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
}
