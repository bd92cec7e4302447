package com.galvotor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ConcurrentModificationException;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.SplashScreenActivity;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.services.GalvotorDataSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests that need a signed-in app with its first sync done: sign in on the login screen, run the
 * first sync that the splash screen starts, open a Dashboard button's screen, run the upload sync
 * a change asks for, read what the database ends with.
 */
public abstract class SyncTestCase extends AccountTestCase {

	protected final Application mApp = RuntimeEnvironment.getApplication();

	/** Opens the splash screen, runs the sync service it starts and returns the splash screen once the sync has ended. */
	protected SplashScreenActivity runFirstSync() throws Exception {
		final SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		startDataSyncService();
		waitFor(() -> splash.isFinishing() || !splash.findViewById(R.id.sync_progress).isShown());
		return splash;
	}

	/** Starts the first-sync service the app asked for (Robolectric records startService only). */
	protected static void startDataSyncService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GalvotorDataSyncService.class, service).create().startCommand(0, 1);
	}

	/** Clicks the Dashboard button with the label and builds the screen it opens. */
	protected static <T extends Activity> ActivityController<T> open(DashboardActivity dashboard, String label, Class<T> type)
			throws Exception {
		withText(dashboard.getWindow().getDecorView(), label).performClick();
		return start(nextIntent(dashboard), type);
	}

	/** The visible text view under root whose text is the given one. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE && ((TextView) root).getText().toString().equals(text)) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the upload sync that a change noted with syncToNetwork asks the host for: the adapter of
	 * the authority's sync service, with the "upload" extra.
	 */
	protected void uploadSync(Class<? extends Service> service, String authority) throws Exception {
		waitFor(() -> {
			try {
				return shadowOf(mApp.getContentResolver()).getNotifiedUris().stream()
						.anyMatch(n -> n.syncToNetwork && authority.equals(n.uri.getAuthority()));
			} catch (ConcurrentModificationException e) { // a background task notified meanwhile: look again
				return false;
			}
		});
		shadowOf(mApp.getContentResolver()).getNotifiedUris().clear();
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
		runSync(service, authority, extras);
	}

	/** The first column of the first row a query on the app's database gives. */
	protected static String query(String sql, String... args) {
		try (Cursor c = GalvotorDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
