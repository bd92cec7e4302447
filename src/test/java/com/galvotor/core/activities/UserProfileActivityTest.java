/*
 * Tests the profile screen reached after the first login. One test checks the blank-position
 * toast, then sends names, company and position and sees them on the server and in the
 * configuration. Another updates the profile, destroys the screen and checks that no content
 * observer on the users URI is left behind. The photo test answers the picture pick with a media
 * row naming a temporary file, then waits for a new icon id and fetches the icon from the server
 * to compare its bytes.
 */
package com.galvotor.core.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job B9: profile setup after the first login, and the photo upload. */
public class UserProfileActivityTest extends AccountTestCase {

	@Test
	public void profileSetupSendsNamesCompanyAndPosition() throws Exception {
		// logIn returns the intent for the profile screen, which is started from it.
		UserProfileActivity activity = start(logIn("alex@mail.example", "secret1"), UserProfileActivity.class).get();
		// The form fills from stored data after the screen starts, so the test waits for the first
		// name to load.
		waitFor(() -> "Alex".equals(((EditText) activity.findViewById(R.id.first_name)).getText().toString()));
		type(activity, R.id.last_name, "Stone");
		type(activity, R.id.company, "Acme");
		type(activity, R.id.position, "");
		activity.update(null);
		// A blank position is refused with a toast, before any upload.
		assertEquals(string(R.string.blank_profile_position_info), waitForToast());

		type(activity, R.id.position, "CEO");
		// Clearing toasts first means waitForNext is not misled by the earlier message.
		ShadowToast.reset();
		activity.update(null);
		Intent next = waitForNext(activity);
		assertEquals(InterestTagListActivity.class.getName(), next.getComponent().getClassName());
		JsonObject user = mServer.findUser("alex@mail.example");
		assertEquals("Stone", user.get("last_name").getAsString());
		assertEquals("Acme", user.getAsJsonObject("employee").get("organization").getAsString());
		assertEquals("CEO", user.getAsJsonObject("employee").get("position").getAsString());
		// The configuration's stored user carries the new last name as well.
		assertEquals("Stone", config().getUser().getLastName());
	}

	/** Editing one's profile: the form loads again after the update, and no load outlives the screen. */
	@Test
	public void profileLoadsEndWithTheScreen() throws Exception {
		// The login intent gets a null redirect_to extra before it starts the screen.
		Intent intent = logIn("alex@mail.example", "secret1").putExtra("redirect_to", (String) null);
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		Uri users = BaseUserProvider.getUsersUri(RuntimeEnvironment.getApplication());
		ActivityController<UserProfileActivity> controller = start(intent, UserProfileActivity.class);
		UserProfileActivity activity = controller.get();
		waitFor(() -> "Alex".equals(((EditText) activity.findViewById(R.id.first_name)).getText().toString()));
		type(activity, R.id.last_name, "Stone");
		activity.update(null);
		// Waits until the update reaches the stored user before the screen is closed.
		waitFor(() -> "Stone".equals(config().getUser().getLastName()));
		// Pause, stop and destroy run in lifecycle order before the observers are counted.
		controller.pause().stop().destroy();
		// Observers go away asynchronously, so the test polls until none remain on the users URI.
		waitFor(() -> resolver.getContentObservers(users).isEmpty());
	}

	@Test
	public void pickedPhotoIsUploaded() throws Exception {
		UserProfileActivity activity = start(logIn("alex@mail.example", "secret1"), UserProfileActivity.class).get();
		File photo = File.createTempFile("photo", ".jpg");
		// Seven bytes written to the temp file; the downloaded icon must equal them exactly.
		byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		Files.write(photo.toPath(), bytes);
		// the host's part: the gallery answers the pick with a media row that names the file
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			// Whatever columns are asked for, the cursor has one row holding only the file's path
			// in its first column.
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] {photo.getPath()});
				return cursor;
			}
			// The remaining provider operations are not used by the pick and return null or 0.
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});

		activity.changePicture(null);
		// changePicture must start an ACTION_PICK for a result.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer is a content URI under the external images table with the id 7
		// appended.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

		// Polls until the stored icon id for user 1 is no longer 801, which marks the upload as
		// done.
		waitFor(() -> User.getUserBeanById(activity, 1).getIconId() != 801);
		long iconId = mServer.findUser("alex@mail.example").get("icon_id").getAsLong();
		// The stored icon id must equal the one the server now holds for the user.
		assertEquals(iconId, (long) User.getUserBeanById(activity, 1).getIconId());
		// Builds the icon URL from the new id with the _100 size suffix and reads it whole.
		try (InputStream in = new URL("http://my.events.example/icons_user/icon_" + iconId + "_100.png").openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
