/*
 * Answers AccountManager's calls for the app's account type. addAccount and any token request that
 * cannot be met return an intent for the login screen instead of a result, and AccountManager or
 * the caller starts it. getAuthToken logs in with the stored password and the account name as
 * email, and returns the new token in the result bundle. The other calls either throw, return null
 * or report no features.
 */
package com.galvotor.core.config;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.http.HttpClientException;
import com.galvotor.core.activities.AuthenticatorActivity;

import java.util.HashMap;

/**
 * The app's account authenticator. Adding an account opens the login screen; a token is renewed by
 * logging in again with the password stored on the account.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private Context mContext;

    public Authenticator(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // The request type tells the login screen to create a new account rather than update an
        // existing one.
        intent.putExtra(AuthenticatorActivity.REQUEST_TYPE, AuthenticatorActivity.ADD_ACCOUNT);

        return getIntentResult(response, intent);
    }

    /**
     * A refused or missing password sends the user to the login screen to update the account;
     * server or connection failures are reported as network errors.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        // Null when no password is stored on the account; that case goes straight to the login
        // screen.
        String password = AccountManager.get(mContext).getPassword(account);

        if (password != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user[email]", account.name);
            params.put("user[password]", password);

            Galvotor client = new Galvotor(AndroidConfiguration.getConfiguration(mContext, null), false);

            try {
                UserBean user = client.authenticate(params);

                // A login that succeeds but returns a null or empty token falls through to the
                // login screen instead of returning a result.
                if (!TextUtils.isEmpty(user.getToken())) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    result.putString(AccountManager.KEY_AUTHTOKEN, user.getToken());

                    return result;
                }
            } catch (ApiException e) {
                // A response the client marks as a client error is the server refusing the login,
                // so it falls through to the login screen; no response or any other status becomes
                // a NetworkErrorException.
                if (e.getResponse() == null || !e.getResponse().isClientError()) {
                    throw new NetworkErrorException(e);
                }
            } catch (HttpClientException e) {
                throw new NetworkErrorException(e);
            }
        }

        // Reached on a missing password, an empty token or a refused login.
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.REQUEST_TYPE, AuthenticatorActivity.UPDATE_ACCOUNT);

        return getIntentResult(response, intent);
    }

    private Bundle getIntentResult(AccountAuthenticatorResponse response, Intent intent) {
        // Carrying the response in the intent lets the login screen report its outcome back to the
        // waiting AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing account properties is not offered; any such call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        // Reports false for any feature list, including an empty one.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

        return result;
    }
}
