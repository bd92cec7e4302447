package com.galvotor.core;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.widget.EditText;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.LoginActivity;
import com.galvotor.core.activities.SplashScreenActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.services.GalvotorDataSyncService;
import com.google.gson.JsonElement;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/**
 * Tests that need a signed-in app with its first sync done: sign in on the login screen, run the
 * first sync that the splash screen starts, read what the database ends with.
 */
public abstract class SyncTestCase extends AppTestCase {

	/** Each sync service keeps its adapter, made with this test's application, in a static field. */
	@After
	public void clearSyncAdapters() throws Exception {
		for (String service : new String[] {"CheckIn", "Conference", "Event", "Exhibitor", "Galvotor", "Map", "Message", "RpxAuth", "User"}) {
			Field field = Class.forName("com.galvotor.core.services." + service + "SyncService").getDeclaredField("sSyncAdapter");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Signs in on the login screen; with a null email the branded conference's public entry signs
	 * in anonymously, else the server's conferences are made private first so that the form shows.
	 * Returns the intent of the screen the login opens (consumed).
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
		startDataSyncService();
		waitFor(() -> splash.isFinishing() || !splash.findViewById(R.id.sync_progress).isShown());
		return splash;
	}

	/** Starts the first-sync service the app asked for (Robolectric records startService only). */
	protected static void startDataSyncService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GalvotorDataSyncService.class, service).create().startCommand(0, 1);
	}

	/** Opens the Dashboard that the splash screen started when the first sync ended. */
	protected DashboardActivity openDashboard(SplashScreenActivity splash) {
		return Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/**
	 * Does the host's part of a sync: runs, through the adapter the given sync service hands out,
	 * the sync last requested for the authority (with its account and extras), or with the given
	 * extras when the app asked in another way (an upload after a change notified with
	 * syncToNetwork, a periodic sync). Returns when the adapter has finished.
	 */
	protected SyncResult runSync(Class<? extends Service> service, String authority, Bundle extras) throws Exception {
		Account account = new AndroidConfiguration(RuntimeEnvironment.getApplication()).getAccount();
		ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, authority);
		if (extras == null) extras = requested.syncExtras;
		IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent("android.content.SyncAdapter"));
		final SyncResult[] result = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager calls as the system
		ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
			}
		}, authority, account, extras);
		ShadowBinder.reset();
		waitFor(() -> result[0] != null);
		if (requested != null) requested.syncRequests = 0; // it has ended: Robolectric counts a requested sync as active
		return result[0];
	}

	/** The first column of the first row a query on the app's database gives. */
	protected static String query(String sql, String... args) {
		try (Cursor c = GalvotorDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
