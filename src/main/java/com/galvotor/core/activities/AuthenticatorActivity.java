/*
 * Runs the login form on behalf of the Android account framework. It reads the response object
 * passed in the intent and picks the add or update flow from the request type extra. When
 * authentication succeeds, the account name and type become the result bundle and finish is
 * called. finish then sends that bundle to the response, or sends a cancel error when no bundle
 * was set. It clears the response after reporting, so each instance answers the framework at most
 * once.
 */
package com.galvotor.core.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.R;

public class AuthenticatorActivity extends BaseLoginActivity {

    /**
     * Intent extra that selects the flow; getRequestType falls back to ADD_ACCOUNT when the extra
     * is absent.
     */
    public final static String REQUEST_TYPE = "request_type";

    // this is the default value
    public static final int ADD_ACCOUNT = 1;
    public static final int UPDATE_ACCOUNT = 2;

    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    private Bundle mResultBundle = null;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        // Read before branching so the response is already held when the user later authenticates
        // or leaves the screen.
        readAccountAuthenticatorResponse();

        // A value that is neither constant matches no case, so only the base action bar setup runs
        // and no layout is set here.
        switch (getRequestType()) {
            case ADD_ACCOUNT: {
                addAccount();
                break;
            }
            case UPDATE_ACCOUNT: {
                updateAccount();
                break;
            }
        }
    }

    public void readAccountAuthenticatorResponse() {
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (mAccountAuthenticatorResponse != null) {
            // Tells the framework the request is still being handled while the user works on this
            // screen.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    public int getRequestType() {
        return getIntent().getIntExtra(REQUEST_TYPE, ADD_ACCOUNT);
    }

    public void addAccount() {
        // When accounts can't be added, the disabled layout replaces the login form, so
        // setupLoginForm and hideLoadingView are skipped.
        if (getConfig().canAddAccount()) {
            setupLoginForm();
            hideLoadingView();
        } else {
            setContentView(R.layout.login_disabled);
        }
    }

    public void updateAccount() {
        setupLoginForm();
    }

    @Override
    public void onAuthentication(UserBean user) {
        super.onAuthentication(user);

        // With no response in the intent, nothing is reported to the account framework and the
        // activity just closes.
        if (mAccountAuthenticatorResponse != null) {
            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.config_account_type));
            // The same extras go into both the account result bundle and the activity result, so
            // both carry the user's email as account name and the configured account type.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            // If finish runs before onAuthentication has set a bundle, for example when the user
            // backs out, the framework gets a cancel error instead of a result.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }
            // Nulling it makes a second finish call report nothing.
            mAccountAuthenticatorResponse = null;
        }

        super.finish();
    }

}
