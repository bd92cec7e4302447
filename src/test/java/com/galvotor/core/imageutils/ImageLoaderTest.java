/*
 * Checks that the dashboard banner and the user, exhibitor and event list icons swap their
 * placeholders for images from the test server, and that rows the server has no image for keep the
 * placeholder. The test logs in and runs the first sync, then opens each list screen in turn. A
 * helper renders every row through the list's adapter, builds a one-line summary of names and icon
 * states, and waits until it equals the expected string.
 */
package com.galvotor.core.imageutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.SyncTestCase;
import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.EventListActivity;
import com.galvotor.core.activities.ExhibitorListActivity;
import com.galvotor.core.activities.UserListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job C4: the banner and the user, exhibitor and event icons come over http; where the server has
 * no image the placeholder stays.
 */
public class ImageLoaderTest extends SyncTestCase {

	@Test
	public void bannerAndIconsLoadAndMissingOnesKeepPlaceholder() throws Exception {
		logIn("alex@mail.example", "secret1");
		DashboardActivity dashboard = next(runFirstSync());
		ImageView banner = (ImageView) dashboard.findViewById(R.id.banner);
		// The banner counts as loaded once its drawable no longer comes from the default_banner
		// resource.
		waitFor(() -> shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.default_banner);

		// Rows are listed in adapter order, each name followed by + or - and a space, so a wrong
		// row order fails just as a wrong icon does.
		icons(UserListActivity.class, R.id.user_name, R.id.user_logo, R.drawable.default_user_logo, "Dana Admin+ Alex Doe+ Ivy Invited- Sam Lee+ Pat Pending- ");
		icons(ExhibitorListActivity.class, R.id.exhibitor_name, R.id.exhibitor_logo, R.drawable.default_exhibitor_logo, "Acme Devices+ Cloudy Co- HealthNet- ");
		icons(EventListActivity.class, R.id.event_title, R.id.event_logo, R.drawable.default_event_logo, "Opening Keynote+ Mobile in Health- Cloud for Retail- ");
	}

	/** Waits until the list's rows show the given names with (+) a loaded icon or (-) the placeholder. */
	private void icons(Class<? extends Activity> screen, int nameId, int logoId, int placeholder, String expected) throws Exception {
		ListView list = (ListView) Robolectric.setupActivity(screen).findViewById(android.R.id.list);
		waitFor(() -> {
			StringBuilder icons = new StringBuilder();
			// The adapter is checked on every pass because the list may have none when the screen
			// first opens; with none the string stays empty and the wait goes on.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				Drawable logo = ((ImageView) row.findViewById(logoId)).getDrawable();
				// For example, a user row with a loaded logo adds "Dana Admin+ ", and one still
				// showing default_user_logo adds "Ivy Invited- ".
				icons.append(((TextView) row.findViewById(nameId)).getText()).append(shadowOf(logo).getCreatedFromResId() == placeholder ? "- " : "+ ");
			}
			return icons.toString().equals(expected);
		});
	}
}
