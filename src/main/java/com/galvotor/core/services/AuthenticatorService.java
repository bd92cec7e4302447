package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.config.Authenticator;

/**
 * Hands the account manager, through onBind, the app's Authenticator.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
