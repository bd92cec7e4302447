/*
 * Runs one sync request: it rebuilds the configuration, checks the user's credentials and then
 * passes control to one of three abstract sync paths, chosen by flags in the extras. A manual
 * request takes precedence over an upload-only request, and an upload-only request takes
 * precedence over a periodic one. A periodic request is skipped while the current time is still
 * before the bundle's minimum start time. Exceptions from the checks or from the subclass work are
 * caught in onPerformSync, logged, and either counted in the SyncResult stats or used to cancel
 * every sync for the account. The helpers that read mConfig only work once onPerformSync has set
 * it.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.SQLException;
import android.net.ParseException;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.Configuration;
import com.galvotor.api.http.HttpClientException;
import com.galvotor.api.http.HttpConstants;
import com.galvotor.core.config.AccountNotFoundException;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.util.Log;

import java.io.IOException;
import java.util.HashMap;

abstract public class BaseSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "BaseSyncAdapter";
    private static final boolean NOTIFY_AUTH_FAILURE = true;
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600,000.
     */
    public static final long TEN_MINS = 1000 * 60 * 10;

    /**
     * Keys read from the sync request extras; like the keys below, it is not final, so reassigning
     * it changes the key for every adapter.
     */
    public static String MANUAL_SYNC_KEY = "MANUAL_SYNC_KEY";
    public static String PERIODIC_SYNC_KEY = "PERIODIC_SYNC_KEY";
    public static String MIN_SYNC_START_KEY = "MIN_SYNC_START_KEY";
    public static String SYNC_TYPE_KEY = "SYNC_TYPE_KEY";
    public static String CONFERENCE_ID_KEY = "conference_id";
    public static String TERMS_KEY = "terms";
    public static String SYNC_CLASS = "sync_class";

    /**
     * Reassigned at the start of each onPerformSync and null before the first one, so
     * checkCredentials, getConferenceId, getConfig and getCurrentUserId depend on that having run.
     */
    private AndroidConfiguration mConfig;

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    	Log.v(TAG, getClass().getName() + " => " + extras.toString());

    	// Built before anything else because checkCredentials and every helper below read it.
    	mConfig = new AndroidConfiguration(getContext().getApplicationContext());

        try {
            // When the credentials fail, no path runs and the sync ends without any stats being
            // recorded.
            if (checkCredentials(extras)) {
                if (extras.getBoolean(MANUAL_SYNC_KEY)) {
                    performManualSync(account, extras, authority, provider, syncResult);
                } else if (extras.getBoolean("upload")) {
                    performUploadOnlySync(account, extras, authority, provider, syncResult);
                } else if (extras.getBoolean(PERIODIC_SYNC_KEY) && !didSyncJustFinish(extras)) {
                    performAutomaticSync(account, extras, authority, provider, syncResult);
                }
            }
        } catch (AuthenticatorException e) {
        	Log.v(TAG, e.toString(), e);
        	syncResult.stats.numAuthExceptions++;
        } catch (OperationCanceledException e) {
        	Log.v(TAG, e.toString(), e);
        } catch (IOException e) {
        	Log.v(TAG, e.toString(), e);
        	syncResult.stats.numIoExceptions++;
        } catch (ParseException e) {
        	Log.v(TAG, e.toString(), e);
        	syncResult.stats.numParseExceptions++;
        } catch (ApiException e) {
        	Log.v(TAG, e.toString(), e);

            // API errors leave no stats for anonymous users. Otherwise an expired token or a 401
            // response invalidates the token and counts as an auth error, and any other API error
            // counts as an I/O error.
            if (!mConfig.isAnonymousUser()) {
    			if (e.getResponse().isTokenExpired() || e.getResponse().getCode() == HttpConstants.HTTP_UNAUTHORIZED) {
    		        mConfig.invalidateAuthToken();
                    syncResult.stats.numAuthExceptions++;
    			} else {
    			    syncResult.stats.numIoExceptions++;
    			}
    	    }
        } catch (HttpClientException e) {
        	Log.v(TAG, e.toString(), e);
        	syncResult.stats.numIoExceptions++;
        } catch (IllegalStateException e) {
        	Log.v(TAG, e.toString(), e);
        } catch (SQLException e) {
        	Log.v(TAG, e.toString(), e);
        	// Database errors are counted as parse exceptions.
        	syncResult.stats.numParseExceptions++;
        } catch (AccountNotFoundException e) {
            Log.v(TAG, e.toString(), e);
            // Cancels pending syncs for this account across all authorities, not just this one.
            ContentResolver.cancelSync(account, null /* all authorities */);
        } catch (Exception e) {
            Log.v(TAG, e.toString(), e);
            // Any exception not matched above also cancels every sync for the account.
            ContentResolver.cancelSync(account, null /* all authorities */);
        }
    }

    /**
     * Returns true only when the sync may go ahead. Anonymous users pass at once, with no network
     * call. Everyone else needs a refreshed token, and every adapter except ConferenceSyncAdapter
     * also needs a conference id, an account, a stored token, an authorized user from the server
     * and a successful conference fetch. An ApiException turns into false here, while any other
     * exception reaches onPerformSync.
     */
    public boolean checkCredentials(Bundle extras) throws Exception {
        if (mConfig.isAnonymousUser()) {
            return true;
        }

        String token = mConfig.updateAuthToken(NOTIFY_AUTH_FAILURE);

        if (TextUtils.isEmpty(token)) {
            return false;
        }

        // the conference sync adapter doesn't require a valid conference ID
        if (this instanceof ConferenceSyncAdapter) {
            return true;
        }

        Long conferenceId = getConferenceId(extras);

        // Null only when neither the extras nor the configuration supplies an id.
        if (conferenceId == null) {
            return false;
        }

        Account account = mConfig.getAccount();

        if (account == null) {
            return false;
        }

        token = mConfig.getToken();

        if (token == null) {
            return false;
        }

        try {
            Galvotor zClient = getGalvotorClient(extras);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Long.toString(mConfig.getUserId()));
            UserBean user = zClient.getUser(params);

            // An unauthorized user also has the token invalidated; a null user fails the check but
            // keeps the token.
            if (user != null && !user.isStateAuthorized()) {
                mConfig.invalidateAuthToken();
                return false;
            } else if (user == null) {
                return false;
            }

            // branded apps look up the conference by package name instead of conference id
            String idString;
            if (mConfig.isBrandedApp()) {
                idString = getContext().getPackageName();
            } else {
                idString = Long.toString(conferenceId);
            }

            // verify that the selected conference can be fetched for the current user
            HashMap<String, String> hparams = new HashMap<String, String>();
            hparams.put("id", idString);
            // The response is ignored; the check only needs this call not to throw.
            zClient.getConference(hparams);

            return true;
        } catch (ApiException e) {
            // This uses the same expiry test as onPerformSync. Other API errors return false but
            // keep the token.
            if (e.getResponse().isTokenExpired() || e.getResponse().getCode() == HttpConstants.HTTP_UNAUTHORIZED) {
                mConfig.invalidateAuthToken();
            }
            return false;
        }
    }

    /**
     * Each path runs on the sync thread, and anything it throws is handled by onPerformSync.
     */
    abstract public void performManualSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception;
    abstract public void performUploadOnlySync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception;
    abstract public void performAutomaticSync(Account account, Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) throws Exception;

    /**
     * Creates a new client on every call, configured for the conference that getConferenceId
     * resolves.
     */
    public Galvotor getGalvotorClient(Bundle extras) {
		Configuration config = AndroidConfiguration.getConfiguration(getContext(), getConferenceId(extras));
        return new Galvotor(config);
    }

    public Long getConferenceId(Bundle extras) {
        Log.v(TAG, "Bundle = " + extras);
        // -1 marks a missing key, so a missing id and an explicit -1 both fall back to the
        // configured conference.
        Long id = extras.getLong(CONFERENCE_ID_KEY, -1);
        if (id == -1) {
            Log.v(TAG, "ConferenceId = " + mConfig.getConferenceId());
            id = mConfig.getConferenceId();
        }
        return id;
    }

    public int getSyncTypeId(Bundle extras) {
        // Returns -1 when the key is absent.
        return extras.getInt(SYNC_TYPE_KEY, -1);
    }

    public String getSyncClass(Bundle extras) {
        // Returns null when the key is absent.
        return extras.getString(SYNC_CLASS);
    }

    public AndroidConfiguration getConfig() {
        return mConfig;
    }

    public long getCurrentUserId() {
        return mConfig.getUserId();
    }

    /**
     * With no start time the value is -1, so this always returns false. Example: a start time
     * 1,000 ms in the future returns true until that moment passes.
     */
    public boolean didSyncJustFinish(Bundle extras) {
        long newTime = extras.getLong(MIN_SYNC_START_KEY, -1);
        long curTime = System.currentTimeMillis();
        return curTime < newTime;
    }
}
