package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.UserSyncAdapter;

/**
 * Gives the sync framework, through onBind, one UserSyncAdapter that is shared by the whole
 * process.
 */
public class UserSyncService extends Service {
    private static final String TAG = UserSyncService.class.getSimpleName();
    private static final Object sSyncAdapterLock = new Object();
    private static UserSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock makes sure only one adapter is ever built. onBind relies on onCreate having set
        // it.
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new UserSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
