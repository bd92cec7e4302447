/*
 * Serves the binder of a single ExhibitorSyncAdapter that is shared by all instances of this
 * service in the process.
 */
package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.ExhibitorSyncAdapter;

public class ExhibitorSyncService extends Service {
    private static final String TAG = ExhibitorSyncService.class.getSimpleName();
    private static final Object sSyncAdapterLock = new Object();
    private static ExhibitorSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from building two adapters.
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new ExhibitorSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter exists here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
