/*
 * Wraps the Android AccountManager for the app's one account, of the type named by the
 * config_account_type resource. The account name serves as the email, and an account named
 * "anonymous" marks an anonymous session. The auth token is kept under the config_auth_token_type
 * type. getAccount takes the first account of the type. Getters return null when no account
 * exists, while the setters, clearPassword and updateAuthToken go through getAccountWithError,
 * which throws AccountNotFoundException.
 */
package com.galvotor.core.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import com.galvotor.core.R;

import java.io.IOException;

public class ZAccountManager {
    public static final String ANONYMOUS = "anonymous";
    /**
     * AndroidConfiguration reports this id for the anonymous account.
     */
    public static final long ANONYMOUS_USER_ID = -1;

    private Context mContext;
    private AccountManager mAccountManager;
    private String mAccountType;
    private String mAuthTokenType;

    public ZAccountManager(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(mContext);
        mAccountType = mContext.getString(R.string.config_account_type);
        mAuthTokenType = mContext.getString(R.string.config_auth_token_type);
    }

    public boolean createOrUpdateAccount(String email, String password, String token) {
        boolean result = true;

        // An anonymous account is removed first, so a real sign-in replaces it.
        if (isAnonymousUser()) {
            removeAccount();
        }

        Account account = new Account(email, mAccountType);
        Account[] accounts = mAccountManager.getAccountsByType(mAccountType);

        if (accounts.length == 0) {
            mAccountManager.addAccountExplicitly(account, password, null);
        } else if (accounts.length == 1 && accounts[0].equals(account)) {
            mAccountManager.setPassword(account, password);
        } else {
            return false;
        }

        mAccountManager.setAuthToken(account, mAuthTokenType, token);

        return result;
    }

    public Account getAccountWithError() {
        Account account = getAccount();
        if (account == null) {
            throw new AccountNotFoundException();
        }
        return account;
    }

    public Account getAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
        Account account = null;
        if (accounts.length > 0)
            account = accounts[0];
        return account;
    }

    public void clearPassword() {
        mAccountManager.clearPassword(getAccountWithError());
    }

    public String getEmail() {
        Account account = getAccount();
        String result = null;

        if (account != null)
            result = account.name;

        return result;
    }

    public String getPassword() {
        Account account = getAccount();
        String result = null;

        if (account != null) {
            result = mAccountManager.getPassword(account);
        }

        return result;
    }

    public String getToken() {
        Account account = getAccount();
        String result = null;

        if (account != null) {
            // peekAuthToken returns the cached token without asking the authenticator.
            result = mAccountManager.peekAuthToken(account, mAuthTokenType);
        }

        return result;
    }

    public boolean isAnonymousUser() {
        String email = getEmail();

        boolean result = false;
        if (!TextUtils.isEmpty(email) && email.equals(ANONYMOUS))
            result = true;

        return result;
    }

    public String updateAuthToken(boolean notifyAuthFailure) throws
            OperationCanceledException, IOException, AuthenticatorException {

        // blockingGetAuthToken waits for the authenticator, so this must not run on the main
        // thread. A non-null token is stored back on the account.
        String token = mAccountManager.blockingGetAuthToken(getAccountWithError(),
                mAuthTokenType, notifyAuthFailure);

        if (token != null) { // success
            mAccountManager.setAuthToken(getAccountWithError(), mAuthTokenType, token);
        }

        return token;
    }

    public void invalidateAuthToken() {
        // Invalidates whatever token is currently cached, so a later updateAuthToken has to fetch
        // a new one.
        mAccountManager.invalidateAuthToken(mAccountType, getToken());
    }


    public boolean removeAccount() {
        Account account = getAccount();
        boolean result = false;

        if (account != null) {
            try {
                AccountManagerFuture<Boolean> future = mAccountManager.removeAccount(account,
                        null, null);
                // getResult blocks until the removal finishes; any of the caught exceptions leaves
                // the result false. With no account, removal counts as done and returns true.
                result = future.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                // make compiler happy
            }
        } else {
            result = true;
        }

        return result;
    }

    public boolean canAddAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
        // An anonymous account may be replaced, so it counts as room for a new account.
        return (accounts.length == 0 || isAnonymousUser());
    }

    public void setUserData(String key, String value) {
        mAccountManager.setUserData(getAccountWithError(), key, value);
    }

    public String getUserData(String key) {
        Account account = getAccount();
        // With no account the result is null rather than an exception, unlike setUserData.
        return account == null ? null : mAccountManager.getUserData(account, key);
    }

    public void setPassword(String password) {
        mAccountManager.setPassword(getAccountWithError(), password);
    }

    public void setToken(String token) {
        mAccountManager.setAuthToken(getAccountWithError(), mAuthTokenType, token);
    }
}
