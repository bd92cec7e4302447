/*
 * Runs a conference's first data sync as an IntentService job, triggered by an intent carrying a
 * conference id. It records progress in the AndroidConfiguration first-sync status and pushes
 * local user changes. Branded apps then try to download a prebuilt gzip database and add menu
 * items, map tiles and personal data on top. Apps that are not branded, or whose download fails,
 * instead run many sync jobs on small thread pools and queue an adapter sync. Periodic syncs are
 * registered on success, and a broadcast ends every run that found an account. The notification
 * fields are shared by the progress methods, and setupNotificationProgressBar must run before
 * them.
 */
package com.galvotor.core.services;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.ApiException;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.jobs.SyncCheckInsFromNetworkJob;
import com.galvotor.core.jobs.SyncConferenceTagsJob;
import com.galvotor.core.jobs.SyncEventsJob;
import com.galvotor.core.jobs.SyncExhibitorsJob;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncMapTilesJob;
import com.galvotor.core.jobs.SyncMapsJob;
import com.galvotor.core.jobs.SyncMenuItemsJob;
import com.galvotor.core.jobs.SyncMessagesFromNetworkJob;
import com.galvotor.core.jobs.SyncMyContactsFromNetworkJob;
import com.galvotor.core.jobs.SyncMyExhibitorsFromNetworkJob;
import com.galvotor.core.jobs.SyncMyScheduleFromNetworkJob;
import com.galvotor.core.jobs.SyncRpxProvidersJob;
import com.galvotor.core.jobs.SyncUserJob;
import com.galvotor.core.jobs.SyncUserToNetworkJob;
import com.galvotor.core.jobs.SyncUsersJob;
import com.galvotor.core.models.User;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.galvotor.core.syncadapters.GalvotorSyncAdapter;
import com.galvotor.core.util.DBUtils;
import com.galvotor.core.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class GalvotorDataSyncService extends IntentService {
    public static final String TAG = "GalvotorDataSyncService";

    public static final String CONFERENCE_ID_KEY = "conference_id";

    public static final String SYNC_FINISHED_INTENT = "SYNC_FINISHED_INTENT";

    /**
     * First-sync status values passed to AndroidConfiguration.setFirstSyncStatus: 0 before or
     * after a failed run, 1 while running, 2 after success.
     */
    public static final int SYNC_NOT_YET_STARTED = 0;
    public static final int SYNC_STARTED = 1;
    public static final int SYNC_FINISHED = 2;

    private static final long ONE_MB = 1048576;
    /**
     * The two notification ids differ, so the result notification never replaces or cancels the
     * progress bar notification.
     */
    private static final int PROGRESS_BAR_NOTIFICATION_ID = 1;
    private static final int SYNC_STATUS_NOTIFICATION_ID = 2;

    private Context mContext;
    private ContentResolver mResolver;
    private AndroidConfiguration mConfig;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Percentage shown on the progress bar, reset to 0 by setupNotificationProgressBar and
     * advanced by updateProgress.
     */
    private int mProgress;

    public GalvotorDataSyncService() {
        super("GalvotorDataSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields the default -1, and then the intent is ignored entirely, with no
        // status change and no broadcast.
        Long conferenceId = intent.getLongExtra(CONFERENCE_ID_KEY, -1);
        if (conferenceId != -1) {
            Intent i;
            mContext = this.getApplicationContext();
            mConfig = new AndroidConfiguration(mContext, conferenceId);
            // Without an account nothing runs and no SYNC_FINISHED_INTENT is sent, so listeners
            // only hear about runs that actually started.
            if (mConfig.getAccount() != null) {
                boolean success = false;
                mResolver = mContext.getContentResolver();

                // The status is marked as started before any network work, so observers can tell a
                // sync is in progress.
                mConfig.setFirstSyncStatus(SYNC_STARTED);
                try {
                    syncUserToNetwork();
                    if (mConfig.isBrandedApp()) {
                        setupNotificationProgressBar();
                        boolean downloaded = downloadDatabase();
                        hideNotificationProgressBar();
                        if (downloaded) {
                            setupCurrentUserAndConference();
                            syncMenuItems();
                            syncMapTiles();
                            syncMyStuff();
                            mConfig.setupSync(mConfig.getAccount());
                            setupPeriodicSync();
                            success = true;
                        }
                    }

                    // This path covers apps that are not branded, and branded apps whose database
                    // download returned false.
                    if (!success) {
                        syncBaseData();
                        if (mConfig.isBrandedApp()) {
                            mConfig.setupSync(mConfig.getAccount());
                        }
                        startSyncAdapter();
                        setupPeriodicSync();
                    }
                    // This is reached only when no step above threw, so any exception leaves
                    // success false.
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                } finally {
                    // On failure the status goes back to SYNC_NOT_YET_STARTED rather than staying
                    // at SYNC_STARTED, so a later intent can run the first sync again.
                    if(success){
                        mConfig.setFirstSyncStatus(SYNC_FINISHED);
                    } else{
                        mConfig.setFirstSyncStatus(SYNC_NOT_YET_STARTED);
                    }
                    // The broadcast carries no result, so receivers must read the first-sync
                    // status to learn the outcome.
                    i = new Intent(SYNC_FINISHED_INTENT);
                    sendBroadcast(i);
                }
            }
        }
    }

    public void syncUserToNetwork() {
        if (!mConfig.isAnonymousUser()) {
            SyncJob job = new SyncUserToNetworkJob(mConfig);
            job.run();
        }
    }

    public void syncMenuItems() {
        SyncJob job = new SyncMenuItemsJob(mConfig);
        job.run();
    }

    /**
     * Only on API level 8 and above. Both registrations share one bundle that asks the adapter not
     * to start for ten minutes and marks the sync as periodic. addPeriodicSync takes seconds, so
     * the main provider syncs every 1200 s (20 minutes) and the map provider every 3600 s (one
     * hour).
     */
    public void setupPeriodicSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Account a = mConfig.getAccountWithError();
            Bundle b = new Bundle();
            b.putLong(BaseSyncAdapter.MIN_SYNC_START_KEY,
                    System.currentTimeMillis() + BaseSyncAdapter.TEN_MINS);
            b.putBoolean(BaseSyncAdapter.PERIODIC_SYNC_KEY, true);
            ContentResolver.addPeriodicSync(a,
                    GalvotorProvider.getAuthority(mContext), b, 1200);
            ContentResolver.addPeriodicSync(a,
                    BaseMapProvider.getAuthority(mContext), b, 3600);
        }
    }

    /**
     * Queues a one-off sync of the main provider flagged as manual and first.
     * ContentResolver.requestSync returns at once, so the adapter work happens after this service
     * reports its status.
     */
    public void startSyncAdapter() {
        Account a = mConfig.getAccount();
        long conferenceId = mConfig.getConferenceId();

        Bundle b = new Bundle();
        b.putLong(GalvotorSyncAdapter.CONFERENCE_ID_KEY, conferenceId);
        b.putBoolean(GalvotorSyncAdapter.MANUAL_SYNC_KEY, true);
        b.putBoolean("FIRST_SYNC_KEY", true);
        ContentResolver.requestSync(a,
                GalvotorProvider.getAuthority(mContext), b);
    }

    /**
     * Runs in two phases. The first queues list and personal jobs on a two-thread pool, so they
     * finish in no fixed order. The second looks up users to fetch individually and runs those
     * fetches. Each loop runs exactly once and requests page 1 only.
     */
    public void syncBaseData() {
        ContentResolver resolver = mContext.getContentResolver();

        ExecutorService executor = Executors.newFixedThreadPool(2);
        executor.execute(new SyncRpxProvidersJob(mConfig));

        executor.execute(new SyncMenuItemsJob(mConfig));

        executor.execute(new SyncConferenceTagsJob(mConfig));

        // Personal data (contacts, schedule, exhibitors, messages and check-ins) is fetched only
        // for a signed-in user.
        if (!mConfig.isAnonymousUser()) {
            executor.execute(new SyncMyContactsFromNetworkJob(mConfig));
            executor.execute(new SyncMyScheduleFromNetworkJob(mConfig));
            executor.execute(new SyncMyExhibitorsFromNetworkJob(mConfig));

            for (int i = 1; i <= 1; i++) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("page", Integer.toString(i));
                executor.execute(new SyncMessagesFromNetworkJob(mConfig, params));
            }

            for (int i = 1; i <= 1; i++) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("comment_page", Integer.toString(i));
                executor.execute(new SyncCheckInsFromNetworkJob(mConfig, params));
            }
        }

        for (int i = 1; i <= 1; i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("map_page", Integer.toString(i));
            params.put("updated", "2001-01-01T00:00:00.000000Z");
            executor.execute(new SyncMapsJob(mConfig, params));
        }

        for (int i = 1; i <= 1; i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("exhibitor_page", Integer.toString(i));
            params.put("updated", "2001-01-01T00:00:00.000000Z");
            executor.execute(new SyncExhibitorsJob(mConfig, params));
        }

        for (int i = 1; i <= 1; i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("event_page", Integer.toString(i));
            params.put("updated", "2001-01-01T00:00:00.000000Z");
            executor.execute(new SyncEventsJob(mConfig, params));
        }

        for (int i = 1; i <= 1; i++) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_page", Integer.toString(i));
            params.put("updated", "2001-01-01T00:00:00.000000Z");
            executor.execute(new SyncUsersJob(mConfig, params));
        }

        // shutdown lets the queued jobs finish. The empty loop then blocks this worker thread
        // until every job has ended, so the second phase reads the data the first phase stored.
        executor.shutdown();
        while (!executor.isTerminated()) {
        }

        if (!mConfig.isAnonymousUser()) {
            executor = Executors.newFixedThreadPool(2);
            // The ids come from User.getUserIdsForSync after the user list job has completed, and
            // each id gets its own SyncUserJob with a "user_id" parameter.
            for (Long id : User.getUserIdsForSync(mContext)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", Long.toString(id));
                executor.execute(new SyncUserJob(mConfig, params));
            }

            executor.shutdown();
            while (!executor.isTerminated()) {
            }

            // Observers of users, messages and check-ins are notified once, after both phases,
            // rather than once per job.
            resolver.notifyChange(BaseUserProvider.getUsersUri(mContext), null,
                    false);
            resolver.notifyChange(BaseMessageProvider.getMessagesUri(mContext),
                    null, false);
            resolver.notifyChange(
                    BaseCheckInProvider.getAllCheckInsUri(mContext), null,
                    false);
        }
    }

    /**
     * Builds the tile archive location from the configured subdomain and hands it to
     * SyncMapTilesJob as "tiles_url". The job runs synchronously on the calling thread.
     */
    public void syncMapTiles() {
        String tilesZipPath = "http://tiles.example/"
                + mConfig.getSubdomain() + ".zip";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tiles_url", tilesZipPath);
        SyncJob job = new SyncMapTilesJob(mConfig, params);
        job.run();
    }

    /**
     * Ensures the signed-in user exists locally after a database download. It calls the API only
     * when User.findById returns null. An ApiException from getUser propagates to onHandleIntent,
     * which then marks the first sync as failed.
     */
    public void setupCurrentUserAndConference() throws ApiException {
        if (!mConfig.isAnonymousUser()) {
            Galvotor client = new Galvotor(mConfig);
            User user = User.findById(mContext, mConfig.getUserId());
            if (user == null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", Long.toString(mConfig.getUserId()));
                UserBean userBean = client.getUser(params);
                User.create(mContext, userBean, mConfig.getConferenceId());
            }
        }

    }

    /**
     * A smaller personal sync used after a database download: contacts, schedule, exhibitors and
     * the first page of messages. There are no check-ins and no change notifications. It blocks
     * until all four jobs end.
     */
    public void syncMyStuff() {
        if (!mConfig.isAnonymousUser()) {
            ExecutorService executor = Executors.newFixedThreadPool(2);
            executor.execute(new SyncMyContactsFromNetworkJob(mConfig));
            executor.execute(new SyncMyScheduleFromNetworkJob(mConfig));
            executor.execute(new SyncMyExhibitorsFromNetworkJob(mConfig));

            for (int i = 1; i <= 1; i++) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("page", Integer.toString(i));
                executor.execute(new SyncMessagesFromNetworkJob(mConfig, params));
            }
            executor.shutdown();
            while (!executor.isTerminated()) {
            }
        }
    }

    /**
     * Posts a success or failure notification that opens DashboardActivity. It uses
     * mNotificationManager, which only setupNotificationProgressBar assigns, so that method must
     * have run earlier in the same service instance.
     */
    public void showSyncResultNotification(boolean success) {
        String tickerText;
        String contentTitle;
        String contentText;
        if (success) {
            tickerText = "Download Complete";
            contentTitle = "Download Complete";
            contentText = "Successfully downloaded all your data.";
        } else {
            tickerText = "Download Failed";
            contentTitle = "Download Failed";
            contentText = "Unable to download your data.";
        }

        Notification n = new Notification(R.drawable.icon, tickerText,
                System.currentTimeMillis());

        Intent i = new Intent(this, DashboardActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        n.contentIntent = contentIntent;
        n.setLatestEventInfo(mContext, contentTitle, contentText,
                contentIntent);
        mNotificationManager.notify(SYNC_STATUS_NOTIFICATION_ID, n);
    }

    public void hideNotificationProgressBar() {
        mNotificationManager.cancel(PROGRESS_BAR_NOTIFICATION_ID);
    }

    /**
     * Creates the ongoing notification from a custom layout with a 0–100 bar starting at 0.
     * FLAG_ONGOING_EVENT keeps it from being dismissed until hideNotificationProgressBar cancels
     * it. It also assigns mNotificationManager, which every other notification method relies on.
     */
    public void setupNotificationProgressBar() {
        String tickerText = "Downloading ...";
        mNotification = new Notification(R.drawable.icon, tickerText,
                System.currentTimeMillis());
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.sync_progress_notification_layout);
        mNotification.contentView.setImageViewResource(R.id.image, R.drawable.icon);
        mNotification.contentView.setTextViewText(R.id.title, "Downloading data... 0%");
        mNotification.contentView.setProgressBar(R.id.progress, 100, 0, false);
        mProgress = 0;

        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mNotification.contentIntent = contentIntent;

        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(PROGRESS_BAR_NOTIFICATION_ID, mNotification);
    }

    /* "delta" is assumed to represent a percentage value */
    public void updateProgress(int delta) {
        // Increments accumulate: starting from 0, three calls of 10 show "Downloading data... 30%"
        // with the bar at 30 of 100.
        mProgress += delta;

        mNotification.contentView.setTextViewText(R.id.title, "Downloading data... " + mProgress + "%");
        mNotification.contentView.setProgressBar(R.id.progress, 100, mProgress, false);

        mNotificationManager
                .notify(PROGRESS_BAR_NOTIFICATION_ID, mNotification);
    }

    /**
     * Replaces only the title text. The bar is redrawn at the current mProgress, because the whole
     * notification is re-posted.
     */
    public void updateProgressText(String newText) {
        mNotification.contentView.setTextViewText(R.id.title, newText);
        mNotification.contentView.setProgressBar(R.id.progress, 100, mProgress, false);

        mNotificationManager
                .notify(PROGRESS_BAR_NOTIFICATION_ID, mNotification);

    }

    /**
     * Returns true only when a 200 response body was fully decompressed and the temporary file was
     * renamed over galvotor.db. A non-200 status, a null entity, any exception or a failed rename
     * gives false. The database stays closed throughout and is reopened in the finally block.
     */
    public boolean downloadDatabase() {
        AndroidHttpClient httpClient = null;
        HttpResponse response;
        InputStream in = null;
        GZIPInputStream gzIn = null;
        FileOutputStream out = null;
        httpClient = AndroidHttpClient.newInstance("Android");
        // The path ends with GalvotorDatabase.DB_VERSION, so the server is asked for the schema
        // version this app build expects.
        String url = "https://" + mConfig.getSubdomain() + "."
                + mConfig.getDomain() + "/native_app/db/" + GalvotorDatabase.DB_VERSION;
        HttpGet getRequest = new HttpGet(url);
        getRequest.addHeader("Accept", "application/json;version=3");
        getRequest.addHeader("User-Agent", mConfig.getUserAgent());
        if (!mConfig.isAnonymousUser()) {
            // The auth token is sent only for signed-in users, and anonymous downloads go without
            // it.
            getRequest.addHeader("X-Galvotor-Auth-Token", mConfig.getToken());
        }
        // The body is always read through GZIPInputStream, so a response that is not gzip-encoded
        // makes the read throw and the method return false.
        getRequest.addHeader("Accept-Encoding", "gzip");

        boolean result = false;

        // The live database is closed before its file is replaced, and the finally block reopens
        // it whatever the outcome.
        DBUtils.closeDB(mContext);

        try {
            response = httpClient.execute(getRequest);
            if ((response != null)) {
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        in = new BufferedInputStream(entity.getContent());
                        gzIn = new GZIPInputStream(in);
                        // downloaded beside the live database, which it replaces once complete
                        out = new FileOutputStream(getDatabasePath(
                                "galvotor.db.download")
                                .getAbsolutePath());
                        // getContentLength returns a negative value when the length is unknown. In
                        // that case ten_percent stays 0 and no progress updates are made.
                        long totalSize = entity.getContentLength();
                        Log.v(TAG, "Length = " + totalSize);
                        Log.v(TAG, "Type = " + entity.getContentType());
                        // Integer division on the long happens first. For example, a
                        // 5,000,000-byte entity gives ten_percent 500000, so an update fires each
                        // time more than 500000 decompressed bytes have been written since the
                        // last one.
                        double ten_percent = totalSize > 0 ? totalSize / 10
                                : 0;
                        double size_delta = 0;
                        int bytesReadPerRun = 0;
                        // Up to 8192 bytes of decompressed data are read and written per loop
                        // pass.
                        byte[] buffer = new byte[8192];
                        while ((bytesReadPerRun = gzIn.read(buffer, 0,
                                buffer.length)) != -1) {
                            out.write(buffer, 0, bytesReadPerRun);
                            size_delta += bytesReadPerRun;
                            if (totalSize > 0 && size_delta > ten_percent) {
                                // called once per 10%
                                updateProgress(10);
                                size_delta = 0;
                            }
                        }
                        out.close();
                        // File.renameTo reports failure by returning false rather than throwing,
                        // and that value becomes the method's result.
                        result = getDatabasePath("galvotor.db.download").renameTo(
                                getDatabasePath("galvotor.db"));
                    }
                    Log.v(TAG, "Finished downloading");
                }
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString(), e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            // Each close is attempted separately, and its IOException is ignored, so one failing
            // stream does not stop the others, the HTTP client or the database reopen.
            if (null != out) {
                try {
                    out.flush();
                } catch (IOException e1) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
            if (null != gzIn) {
                try {
                    gzIn.close();
                } catch (IOException e1) {
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
            if (null != httpClient) {
                httpClient.close();
            }
            DBUtils.reopenDB(mContext);

        }
        return result;
    }

}
