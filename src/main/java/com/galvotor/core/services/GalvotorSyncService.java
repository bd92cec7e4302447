/*
 * Android sync service that hosts one process-wide GalvotorSyncAdapter. onCreate builds it at most
 * once under a static lock, and onBind returns its binder to the sync framework.
 */
package com.galvotor.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvotor.core.syncadapters.GalvotorSyncAdapter;

public class GalvotorSyncService extends Service {

    private static final String TAG = "GalvotorSyncService";
    private static final Object sSyncAdapterLock = new Object();
    private static GalvotorSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GalvotorSyncAdapter(getApplicationContext(),
                        true);

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The adapter was created in onCreate, which Android runs before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
