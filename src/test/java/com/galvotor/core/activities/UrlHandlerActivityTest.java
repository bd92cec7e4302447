/*
 * Tests QR codes scanned from the Dashboard and handled by UrlHandlerActivity. The scan helper
 * opens the scanner from the Scan button, types the text, presses its button and hands the
 * scanner's result back to the Dashboard. It then returns the handler the Dashboard started, or
 * null when none was started. Links to this conference's exhibitor and event pages open those
 * screens and follow or schedule them. Other hosts open in a browser view, and plain text only
 * shows as a toast.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.galvotor.core.SignedInTestCase;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.services.ExhibitorSyncService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job E4: a QR code scanned from the Dashboard, handled by UrlHandlerActivity and UrlHandlerTask. */
public class UrlHandlerActivityTest extends SignedInTestCase {

	@Test
	public void scannedExhibitorLinkFollowsIt() throws Exception {
		DashboardActivity dashboard = signedIn("alex@mail.example", "secret1");
		// An exhibitor role link opens ExhibitorActivity for exhibitor 302 and follows it.
		UrlHandlerActivity handler = scan(dashboard, "https://mcleoduc.events.example/role/exhibitors/302");
		ExhibitorActivity exhibitor = next(handler);
		assertEquals(302, exhibitor.getIntent().getLongExtra(ExhibitorActivity.EXHIBITOR_ID, 0));
		// The follow finishes after the screen opens, so the test polls for the toast that names
		// the exhibitor.
		waitFor(() -> "You are now following Cloudy Co".equals(ShadowToast.getTextOfLatestToast()));
		// Uploading the exhibitor sync sends the local follow, after which the server's relation
		// list must hold the matching entry.
		uploadSync(ExhibitorSyncService.class, BaseExhibitorProvider.getAuthority(mApp));
		assertTrue(mServer.relations().contains("exfollow:1:302"));
	}

	/** Each kind of scanned text: an event link, an exhibitor profile, another conference's or site's URL, plain text. */
	@Test
	public void eachKindOfScannedText() throws Exception {
		DashboardActivity dashboard = signedIn("alex@mail.example", "secret1");
		// An RSVP event link opens EventActivity with event_id 202 and adds the event to the
		// schedule, confirmed by the toast below.
		EventActivity event = next(scan(dashboard, "https://mcleoduc.events.example/event/rsvp/202"));
		assertEquals(202, event.getIntent().getLongExtra("event_id", 0));
		waitFor(() -> "\"Mobile in Health\" has been added to your schedule.".equals(ShadowToast.getTextOfLatestToast()));

		ExhibitorActivity profile = next(scan(dashboard, "https://mcleoduc.events.example/exhibitor/member/301"));
		assertEquals(301, profile.getIntent().getLongExtra(ExhibitorActivity.EXHIBITOR_ID, 0));

		// Another conference's host and an unrelated site are both handed on as ACTION_VIEW
		// intents with the URL unchanged.
		for (String url : new String[] {"https://devcon.events.example/role/exhibitors/301", "http://acme.example/catalog"}) {
			UrlHandlerActivity handler = scan(dashboard, url);
			waitFor(() -> shadowOf(handler).peekNextStartedActivity() != null);
			Intent browser = shadowOf(handler).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(url, browser.getDataString());
		}

		// Plain text starts no handler, so scan returns null; the text itself is shown as a toast.
		assertNull(scan(dashboard, "Booth A1, 10 am"));
		assertEquals("Booth A1, 10 am", ShadowToast.getTextOfLatestToast());
	}

	/** Scans the text with the scanner the Dashboard's Scan button opens; the handler it starts, if any. */
	private UrlHandlerActivity scan(DashboardActivity dashboard, String text) throws Exception {
		// The camera feature is reported as present before the Scan button is used.
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ZBarScannerActivity scanner = open(dashboard, "Scan", ZBarScannerActivity.class).get();
		((EditText) scanner.findViewById(android.R.id.text1)).setText(text);
		scanner.findViewById(android.R.id.button1).performClick();
		ShadowActivity scannerShadow = shadowOf(scanner);
		// Feeds the scanner's result code and intent back to the Dashboard as if the scanner had
		// returned to it.
		shadowOf(dashboard).receiveResult(scanner.getIntent(), scannerShadow.getResultCode(), scannerShadow.getResultIntent());
		// Peeking first keeps next from running when the Dashboard started nothing, which gives
		// the null result.
		return shadowOf(dashboard).peekNextStartedActivity() == null ? null : next(dashboard);
	}
}
