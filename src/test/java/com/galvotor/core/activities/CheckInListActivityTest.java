/*
 * Signs in, opens Chatter from the Dashboard, and follows a post from ChatterEntryActivity through
 * the Janrain sign-in screen to mServer and back into the feed. Linking Twitter checks its box and
 * puts the conference hashtag in front of the post. The upload sync that runs after posting
 * carries the text and the per-network flags. The second test covers a cancelled link and the
 * 140-character limit with its remaining-count label.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.services.CheckInSyncService;
import com.google.gson.JsonObject;
import com.janrain.android.engage.JRSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job E3: the chatter and check-in feeds, and a post to chatter cross-posted to a network linked on the way. */
public class CheckInListActivityTest extends SignedInTestCase {

	@Test
	public void feedsThenPostLinkingTwitterFirst() throws Exception {
		CheckInListActivity feeds = open(signedIn("alex@mail.example", "secret1"), "Chatter", CheckInListActivity.class).get();
		// requestedSync runs the check-in sync that opening the feeds asks for, and that sync
		// fills both lists.
		requestedSync(CheckInSyncService.class, BaseCheckInProvider.getAuthority(mApp));
		assertEquals("Alex Doe Looking forward to the keynote!", rowText(list(feeds, "chatter", 1), R.id.check_in_display_value));
		((TabHost) feeds.findViewById(android.R.id.tabhost)).setCurrentTabByTag("check_ins");
		assertEquals("Sam Lee checked in at Opening Keynote", rowText(list(feeds, "check_ins", 1), R.id.check_in_display_value));

		shadowOf(feeds).clickMenuItem(R.id.menu_post_to_chatter);
		ChatterEntryActivity entry = next(feeds);
		waitFor(() -> entry.findViewById(R.id.chatter_main_view).isShown());
		((EditText) entry.findViewById(R.id.chatter_post)).setText("See you at booth A1");
		// Clicking the unlinked Twitter box opens the Janrain sign-in screen instead of checking
		// it. The box becomes checked only once the link is made.
		entry.findViewById(R.id.twitter_check).performClick();
		JRSignInActivity janrain = next(entry);
		((EditText) janrain.findViewById(android.R.id.text2)).setText("alex_tw");
		janrain.findViewById(android.R.id.button1).performClick();
		waitFor(() -> ((CheckBox) entry.findViewById(R.id.twitter_check)).isChecked());
		// The linked network adds the conference's hashtag in front of the typed text.
		assertEquals("#mcleoduc See you at booth A1", ((EditText) entry.findViewById(R.id.chatter_post)).getText().toString());

		entry.findViewById(R.id.post_button).performClick();
		// Posting returns to a new feed screen. uploadSync then runs the sync that the saved post
		// asked for.
		CheckInListActivity after = next(entry);
		uploadSync(CheckInSyncService.class, BaseCheckInProvider.getAuthority(mApp));
		JsonObject post = last(mServer.records("check_ins"));
		assertEquals("#mcleoduc See you at booth A1", post.get("display_value").getAsString());
		assertTrue(post.get("postToTwitter").getAsBoolean());
		assertFalse(post.get("postToFacebook").getAsBoolean());
		// The chatter list is read at row 0 once it has two rows, so the new post is listed first.
		assertEquals("Alex Doe #mcleoduc See you at booth A1", rowText(list(after, "chatter", 2), R.id.check_in_display_value));
	}

	/**
	 * A cancelled link leaves the network unchecked; once Twitter is linked and checked the post
	 * starts with the conference's hashtags and is held to 140 characters, with the count left shown.
	 */
	@Test
	public void twitterLinkAndLength() throws Exception {
		CheckInListActivity feeds = open(signedIn("alex@mail.example", "secret1"), "Chatter", CheckInListActivity.class).get();
		shadowOf(feeds).clickMenuItem(R.id.menu_post_to_chatter);
		ChatterEntryActivity entry = next(feeds);
		waitFor(() -> entry.findViewById(R.id.chatter_main_view).isShown());
		EditText post = (EditText) entry.findViewById(R.id.chatter_post);
		CheckBox twitter = (CheckBox) entry.findViewById(R.id.twitter_check);
		// Three copies of the 51-character sentence make 153 characters. With the 10-character
		// "#mcleoduc " prefix that becomes 163, so the limit must cut it.
		String text = "Booth A1 has the new handhelds, come and try them. ".repeat(3);
		post.setText(text);

		twitter.performClick();
		// The sign-in screen is built from the started intent by hand so the test can press back
		// on it and then pause it. This cancels the link, leaving the box unchecked and no count
		// shown.
		ActivityController<JRSignInActivity> back = Robolectric.buildActivity(JRSignInActivity.class,
				shadowOf(entry).getNextStartedActivity()).setup();
		back.get().onBackPressed();
		back.pause();
		assertFalse(twitter.isChecked());
		assertFalse(entry.findViewById(R.id.post_length).isShown());

		twitter.performClick();
		JRSignInActivity janrain = next(entry);
		((EditText) janrain.findViewById(android.R.id.text2)).setText("alex_tw");
		janrain.findViewById(android.R.id.button1).performClick();
		waitFor(twitter::isChecked);
		// The 163 characters are cut to 140, which leaves a count of 0.
		assertEquals(("#mcleoduc " + text).substring(0, 140), post.getText().toString());
		assertEquals("0", ((TextView) entry.findViewById(R.id.post_length)).getText().toString());
		post.setText("Short one");
		// "Short one" has 9 characters, so the count is 140 - 9 = 131. The count follows the text
		// as set, without the prefix being added again.
		assertEquals("131", ((TextView) entry.findViewById(R.id.post_length)).getText().toString());
	}

	/**
	 * Returns the last record of the array; an empty array makes get(-1) throw.
	 */
	private static JsonObject last(com.google.gson.JsonArray records) {
		return records.get(records.size() - 1).getAsJsonObject();
	}

	private static String rowText(android.widget.ListView list, int id) {
		// Binds row 0 afresh, with no view to reuse, and reads the text view with the given id.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}
}
