/*
 * Serves the binder of a single ConferenceSyncAdapter that is shared by all instances of this
 * service in the process.
 */
package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.ConferenceSyncAdapter;

public class ConferenceSyncService extends Service {
    private static final String TAG = ConferenceSyncService.class.getSimpleName();
    private static final Object sSyncAdapterLock = new Object();
    private static ConferenceSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from building two adapters.
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new ConferenceSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter exists here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
