package com.galvotor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.galvotor.core.activities.LoginActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for the account and login jobs, and the base of every test that signs in: the branded
 * conference's flags on the server, logging in through the login form, the next started screen,
 * toasts, and the host's part of a sync (the one the app requested, or one with given extras).
 */
public abstract class AccountTestCase extends AppTestCase {

	protected AndroidConfiguration config() {
		return new AndroidConfiguration(RuntimeEnvironment.getApplication());
	}

	/** Sets a flag (is_public, is_open, is_oauth) of the branded app's conference on the server. */
	protected void setConferenceFlag(String flag, boolean value) {
		for (int i = 0; i < mServer.records("conferences").size(); i++) {
			JsonObject conference = mServer.records("conferences").get(i).getAsJsonObject();
			if (conference.has("app_id")) conference.addProperty(flag, value);
		}
	}

	/** Starts the app on a private conference and waits for the login form. */
	protected LoginActivity openLoginForm() throws Exception {
		setConferenceFlag("is_public", false);
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		waitFor(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Types the credentials into the form and waits for the next screen or a toast. */
	protected Intent submitLogin(LoginActivity activity, String email, String password) throws Exception {
		ShadowToast.reset();
		type(activity, R.id.login_email, email);
		type(activity, R.id.login_password, password);
		activity.login(null);
		return waitForNext(activity);
	}

	protected Intent logIn(String email, String password) throws Exception {
		Intent next = submitLogin(openLoginForm(), email, password);
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		return next;
	}

	/** Starts the app on the public conference: anonymous entry, on to the splash screen. */
	protected Intent enterAnonymously() throws Exception {
		return waitForNext(Robolectric.setupActivity(LoginActivity.class));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The next screen the activity starts, or null when a toast shows first. */
	protected static Intent waitForNext(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| ShadowToast.getLatestToast() != null);
		return next[0];
	}

	protected static String waitForToast() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Builds the screen the intent names as the host would: one finished in onCreate goes no further. */
	protected static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
		return controller;
	}

	/** Waits for the activity the given one starts next, and returns its intent (consumed). */
	protected static Intent nextIntent(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the activity the given one starts next, and builds it from that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = nextIntent(from);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(intent, type).get();
	}

	/**
	 * Does the host's part of a sync: runs, through the adapter the given sync service hands out,
	 * the sync last requested for the authority (with its account and extras), or with the given
	 * extras when the app asked in another way (an upload after a change notified with
	 * syncToNetwork, a periodic sync). Returns when the adapter has finished.
	 */
	protected SyncResult runSync(Class<? extends Service> service, String authority, Bundle extras) throws Exception {
		Account account = config().getAccount();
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

	/** Runs the sync that the app requested for the authority, once it has asked, with its extras. */
	protected void requestedSync(Class<? extends Service> service, String authority) throws Exception {
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(config().getAccount(), authority, true);
		waitFor(() -> status.syncRequests > 0);
		runSync(service, authority, null);
	}
}
