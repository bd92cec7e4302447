/*
 * Checks the first screen of the branded app. With its conference records marked not public,
 * LoginActivity must show the login form with the conference banner, and hide the loading view and
 * the skip button. The test then draws the whole window at 480x800 into target/login.png.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galvotor.core.AppTestCase;
import com.galvotor.core.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job B1: the start. The branded app asks the server for its own conference and shows the login
 * form with the conference's banner. The test also leaves a screenshot, target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest extends AppTestCase {

	@Test
	public void startShowsLoginFormWithBanner() throws Exception {
		// Every conference record that carries an app_id is made non-public; the hidden skip
		// button is asserted in that state.
		for (int i = 0; i < mServer.records("conferences").size(); i++) {
			JsonObject conference = mServer.records("conferences").get(i).getAsJsonObject();
			if (conference.has("app_id")) {
				conference.addProperty("is_public", false);
			}
		}
		final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		final ImageView banner = (ImageView) activity.findViewById(R.id.banner);

		// While the banner still comes from the default drawable, the conference's own banner has
		// not arrived, so the test waits for both the form and the banner.
		waitFor(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE
				&& shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.default_banner);

		assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.skip_button).getVisibility());
		assertTrue(activity.findViewById(R.id.login_email).isShown());

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Exact measure and layout give the decor view a fixed 480x800 size before it is drawn
		// into the bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/login.png"))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
