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
 * Helpers for the account and login jobs: the branded conference's flags on the server, logging
 * in through the login form, the next started screen, toasts, and the host's part of a sync.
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
	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/**
	 * The host's part of a sync: the last sync the app requested for the authority is run by the
	 * adapter the app's sync service hands out, with the same account and extras.
	 */
	protected SyncResult runRequestedSync(Class<? extends Service> service, String authority) throws Exception {
		Bundle extras = ShadowContentResolver.getStatus(config().getAccount(), authority).syncExtras;
		assertNotNull("no sync requested", extras);
		return runSync(service, authority, extras);
	}

	/** Runs a sync with the adapter the app's sync service hands out, as the host does. */
	protected SyncResult runSync(Class<? extends Service> service, String authority, Bundle extras) throws Exception {
		Account account = config().getAccount();
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
				Robolectric.buildService(service).create().get().onBind(new Intent()));
		SyncResult[] result = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {}

			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
			}
		}, authority, account, extras);
		ShadowBinder.setCallingUid(Process.myUid());
		waitFor(() -> result[0] != null);
		return result[0];
	}
}
