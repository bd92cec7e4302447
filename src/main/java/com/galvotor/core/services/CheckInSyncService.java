/*
 * Serves the binder of a single CheckInSyncAdapter that is shared by all instances of this service
 * in the process.
 */
package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.CheckInSyncAdapter;

public class CheckInSyncService extends Service {
    private static final String TAG = CheckInSyncService.class.getSimpleName();
    private static final Object sSyncAdapterLock = new Object();
    private static CheckInSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock keeps concurrent onCreate calls from building two adapters.
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new CheckInSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter exists here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
