package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.MessageSyncAdapter;

/**
 * Gives the sync framework, through onBind, one MessageSyncAdapter that is shared by the whole
 * process.
 */
public class MessageSyncService extends Service {
    private static final String TAG = MessageSyncService.class.getSimpleName();
    private static final Object sSyncAdapterLock = new Object();
    private static MessageSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock makes sure only one adapter is ever built. onBind relies on onCreate having set
        // it.
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new MessageSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
