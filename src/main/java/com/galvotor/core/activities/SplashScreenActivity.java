package com.galvotor.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.interfaces.SyncStatusUpdateHandler;
import com.galvotor.core.services.GalvotorDataSyncService;

/**
 * Landing screen after login and setup. It runs the first data sync and moves on to the Dashboard
 * once it has finished; a failed sync leaves its message on screen.
 */
public class SplashScreenActivity extends BaseActivity implements SyncStatusUpdateHandler {
    private static final String TAG = "SplashScreenActivity";

    private boolean mRegisteredReceiver = false;

    /**
     * The broadcast only says the sync ended; the first-sync status tells success from failure.
     */
    private BroadcastReceiver mSyncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getConfig().isFirstSyncComplete()) {
                onSyncFinished();
            } else {
                onSyncFailed();
            }
        }
    };

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        setupBanner();
    }

    @Override
    public void zOnResume() {
        super.zOnResume();

        if (getConfig().isFirstSyncComplete()) {
            onSyncFinished();
        } else {
            // Registered before the service starts so the finish broadcast can't be missed. A
            // sync already running is waited for, not started again.
            registerReceiver(mSyncStatusReceiver, new IntentFilter(GalvotorDataSyncService.SYNC_FINISHED_INTENT));
            mRegisteredReceiver = true;
            onSyncStarted();

            if (getConfig().isFirstSyncRequired()) {
                Intent intent = new Intent(this, GalvotorDataSyncService.class);
                intent.putExtra(GalvotorDataSyncService.CONFERENCE_ID_KEY, getConfig().getConferenceId());
                startService(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mRegisteredReceiver) {
            unregisterReceiver(mSyncStatusReceiver);
            mRegisteredReceiver = false;
        }
    }

    @Override
    public boolean isHome() {
        return true;
    }

    /**
     * Like the other landing screens, back closes the app instead of returning to the login
     * screen, which would only send the user here again.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LoginActivity.CLOSE_APP_FLAG, true);
        startActivity(intent);
        finish();
    }

    public void onSyncStarted() {
        findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.waiting_for_sync);
    }

    public void onSyncFinished() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    public void onSyncFailed() {
        findViewById(R.id.sync_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.first_sync_failed);
    }
}
