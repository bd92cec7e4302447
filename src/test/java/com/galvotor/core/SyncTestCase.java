package com.galvotor.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.LoginActivity;
import com.galvotor.core.activities.SplashScreenActivity;
import com.galvotor.core.db.GalvotorDatabase;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests that need a signed-in app with its first sync done: sign in on the login screen, run the
 * first sync that the splash screen starts, read what the database ends with.
 */
public abstract class SyncTestCase extends AppTestCase {

	/**
	 * Signs in on the login screen; with a null email the branded conference's public entry signs
	 * in anonymously. Returns the intent of the screen the login opens (consumed).
	 */
	protected Intent signIn(String email, String password) throws Exception {
		if (email != null) {
			for (JsonElement c : mServer.records("conferences")) c.getAsJsonObject().addProperty("is_public", false);
		}
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		if (email != null) {
			waitFor(() -> login.findViewById(R.id.login_form).isShown());
			((EditText) login.findViewById(R.id.login_email)).setText(email);
			((EditText) login.findViewById(R.id.login_password)).setText(password);
			login.login(null);
		}
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Opens the splash screen, runs the sync service it starts and returns the splash screen once the sync has ended. */
	protected SplashScreenActivity runFirstSync() throws Exception {
		final SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(com.galvotor.core.services.GalvotorDataSyncService.class, service).create().startCommand(0, 1);
		waitFor(() -> splash.isFinishing() || !splash.findViewById(R.id.sync_progress).isShown());
		return splash;
	}

	/** Opens the Dashboard that the splash screen started when the first sync ended. */
	protected DashboardActivity openDashboard(SplashScreenActivity splash) {
		return Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** The first column of the first row a query on the app's database gives. */
	protected static String query(String sql, String... args) {
		try (Cursor c = GalvotorDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
