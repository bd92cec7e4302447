/*
 * Tests the account authenticator the way the system account manager would call it. The
 * authenticator helper grants the permission, binds AuthenticatorService and wraps the binder as
 * IAccountAuthenticator. Callbacks land in mResponse, which stores each result or error in the
 * one-slot mResult for the test to read or wait on. One test adds an account through the login
 * screen it returns. The other expires the token, renews it from the stored password and, once
 * that password fails, updates the account through the login screen.
 */
package com.galvotor.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvotor.core.AccountTestCase;
import com.galvotor.core.R;
import com.galvotor.core.activities.AuthenticatorActivity;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.jobs.SyncInterestTagsToNetworkJob;
import com.galvotor.core.services.AuthenticatorService;
import com.galvotor.core.services.UserSyncService;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job B12: the account authenticator adds the account, and renews an expired token. */
public class AuthenticatorTest extends AccountTestCase {

	/**
	 * One-element array so the callback object can store the latest result for the test; the test
	 * clears it to null before waiting for the next one.
	 */
	private final Bundle[] mResult = new Bundle[1];

	/** The host's part: the account manager binds the app's authenticator service and asks it. */
	private IAccountAuthenticator authenticator() {
		// The binder is handed out only after ACCOUNT_MANAGER is granted to the application.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		// Creates the service and binds it with the authenticator action.
		return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatorService.class).create().get()
				.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
	}

	/**
	 * Errors are also stored as a bundle, with the message under KEY_ERROR_MESSAGE, so a waiting
	 * test stops on either outcome; onRequestContinued records nothing.
	 */
	private final IAccountAuthenticatorResponse mResponse = new IAccountAuthenticatorResponse.Stub() {
		public void onResult(Bundle result) {
			mResult[0] = result;
		}

		public void onRequestContinued() {}

		public void onError(int code, String message) {
			mResult[0] = new Bundle();
			mResult[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
		}
	};

	@Test
	public void addAccountLeadsToTheLoginScreenThatAddsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With no account yet, addAccount answers with an intent for the login screen under
		// KEY_INTENT.
		authenticator().addAccount(mResponse, context.getString(R.string.config_account_type), null, null, new Bundle());
		Intent intent = mResult[0].getParcelable(AccountManager.KEY_INTENT);
		// Cleared so the wait below sees only the result the login screen delivers.
		mResult[0] = null;

		AuthenticatorActivity activity = start(intent, AuthenticatorActivity.class).get();
		type(activity, R.id.login_email, "sam@mail.example");
		type(activity, R.id.login_password, "secret2");
		activity.login(null);
		waitFor(() -> mResult[0] != null);
		assertEquals("sam@mail.example", mResult[0].getString(AccountManager.KEY_ACCOUNT_NAME));
		assertTrue(activity.isFinishing());
		assertEquals("sam@mail.example", config().getEmail());
		assertEquals(Long.valueOf(2), config().getUserId());
	}

	@Test
	public void expiredTokenIsRenewedWithTheStoredPassword() throws Exception {
		logIn("alex@mail.example", "secret1");
		String oldToken = config().getToken();
		// the user's tag is not on the server yet: the user sync uploads it
		mServer.findUser("alex@mail.example").add("tags", new JsonArray());
		// The extras request a manual sync that runs SyncInterestTagsToNetworkJob for conference
		// id 2.
		Bundle extras = new Bundle();
		extras.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);
		extras.putString(BaseSyncAdapter.SYNC_CLASS, SyncInterestTagsToNetworkJob.class.getName());
		extras.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, 2);
		String authority = BaseUserProvider.getAuthority(RuntimeEnvironment.getApplication());

		// the server answers the old token with 401 and the expired header: the sync drops the token
		mServer.expireTokens();
		runSync(UserSyncService.class, authority, extras);
		// The failed sync leaves no token in the configuration and no tags on the server.
		assertNull(config().getToken());
		assertEquals(0, serverTags().size());

		// the host asks the authenticator for a new token and keeps it; the next sync goes through
		authenticator().getAuthToken(mResponse, config().getAccount(), null, new Bundle());
		// With the stored password still valid, getAuthToken answers with a new token rather than
		// an intent.
		String token = mResult[0].getString(AccountManager.KEY_AUTHTOKEN);
		assertNotEquals(oldToken, token);
		// The token is stored in the account manager under the configured auth token type, so the
		// next sync can use it.
		AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(config().getAccount(),
				RuntimeEnvironment.getApplication().getString(R.string.config_auth_token_type), token);
		runSync(UserSyncService.class, authority, extras);
		// Now the upload succeeds and the server's first tag is named "Topics>Mobile".
		assertEquals("Topics>Mobile", serverTags().get(0).getAsJsonObject().get("name").getAsString());

		// once the stored password no longer logs in, the authenticator sends the user to log in
		mServer.findUser("alex@mail.example").addProperty("password", "changed1");
		authenticator().getAuthToken(mResponse, config().getAccount(), null, new Bundle());
		Intent intent = mResult[0].getParcelable(AccountManager.KEY_INTENT);
		// The intent asks AuthenticatorActivity for an account update rather than a new account.
		assertEquals(AuthenticatorActivity.UPDATE_ACCOUNT, intent.getIntExtra(AuthenticatorActivity.REQUEST_TYPE, 0));
		AuthenticatorActivity activity = start(intent, AuthenticatorActivity.class).get();
		// Cleared after the screen starts so the wait below sees the login's result.
		mResult[0] = null;
		type(activity, R.id.login_password, "changed1");
		assertTrue(activity.findViewById(R.id.login_password).isShown());
		activity.login(null);
		waitFor(() -> mResult[0] != null);
		// A successful login stores the new password in the configuration.
		assertEquals("changed1", config().getPassword());
	}

	private JsonArray serverTags() {
		return mServer.findUser("alex@mail.example").getAsJsonArray("tags");
	}
}
