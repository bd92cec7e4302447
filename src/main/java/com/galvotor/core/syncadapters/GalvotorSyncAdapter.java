/*
 * Runs a conference sync by queuing network jobs on a two-thread pool and blocking until all of
 * them finish. Manual and automatic syncs take the same path, because the automatic entry point
 * forwards its arguments unchanged, while upload-only syncs do nothing. The extras bundle supplies
 * the conference id and an optional first-sync flag, which together build one AndroidConfiguration
 * shared by every queued job. Each sync queues the menu job, then the six personal contact,
 * schedule and exhibitor jobs only for signed-in users, then a fixed number of paged exhibitor,
 * event and user jobs.
 */
package com.galvotor.core.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.jobs.SyncEventsJob;
import com.galvotor.core.jobs.SyncExhibitorsJob;
import com.galvotor.core.jobs.SyncMenuItemsJob;
import com.galvotor.core.jobs.SyncMyContactsFromNetworkJob;
import com.galvotor.core.jobs.SyncMyContactsToNetworkJob;
import com.galvotor.core.jobs.SyncMyExhibitorsFromNetworkJob;
import com.galvotor.core.jobs.SyncMyExhibitorsToNetworkJob;
import com.galvotor.core.jobs.SyncMyScheduleFromNetworkJob;
import com.galvotor.core.jobs.SyncMyScheduleToNetworkJob;
import com.galvotor.core.jobs.SyncUsersJob;
import com.galvotor.core.models.ZSyncResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalvotorSyncAdapter extends BaseSyncAdapter
{
    private static final String TAG = "GalvotorSyncAdapter";
    /**
     * Simple class name, used as the suffix of the per-conference key built by getFirstSyncKey.
     */
    public static final String SYNC_TYPE = GalvotorSyncAdapter.class.getSimpleName();
    /**
     * Extras key for the boolean first-sync flag read in performManualSync; when it is absent the
     * sync counts as a later one.
     */
    public static final String FIRST_SYNC_KEY = "FIRST_SYNC_KEY";

    public GalvotorSyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The conference id followed by this adapter's simple class name, so conference 42 gives
     * "42_GalvotorSyncAdapter".
     */
    public static String getFirstSyncKey(long conferenceId) {
        return conferenceId + "_" + SYNC_TYPE;
    }

    /**
     * Upload-only requests are accepted and ignored, so they return without queuing any job.
     */
    @Override
    public void performUploadOnlySync(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult)
            throws Exception
    {
        // not supported
    }

    @Override
    public void performManualSync(Account account, Bundle extras, String conferenceAuthority,
                                  ContentProviderClient provider, SyncResult syncResult)
            throws Exception
    {
        long start = System.currentTimeMillis();
        // Formats only hours, minutes and seconds in the "MST" zone, for the start and end times
        // printed to standard output.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("MST"));
        System.out.println("Start Time: " + dateFormat.format(new Date(start)));

        Long conferenceId = getConferenceId(extras);
        boolean firstSync = extras.getBoolean(FIRST_SYNC_KEY, false);
        AndroidConfiguration config = new AndroidConfiguration(getContext(), conferenceId);

        // Two worker threads mean at most two jobs run at once; jobs start in queue order but may
        // finish in any order, so a to-network job and its matching from-network job can overlap.
        int numThreads = 2;
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);

        // queue the menu sync
        executorService.execute(new SyncMenuItemsJob(config));

        // queue contacts + schedule + exhibitor sync for signed-in users
        if (!getConfig().isAnonymousUser()) {
            // These six jobs are queued only when getConfig() reports a signed-in user; anonymous
            // users get just the menu job and the paged jobs.
            executorService.execute(new SyncMyContactsToNetworkJob(config));
            executorService.execute(new SyncMyContactsFromNetworkJob(config));
            executorService.execute(new SyncMyScheduleToNetworkJob(config));
            executorService.execute(new SyncMyScheduleFromNetworkJob(config));
            executorService.execute(new SyncMyExhibitorsToNetworkJob(config));
            executorService.execute(new SyncMyExhibitorsFromNetworkJob(config));
        }

        // if it is the first sync, load up to ten exhibitor, event and user pages
        // otherwise just load the first two pages
        int maxPages;
        // A first sync queues 1 menu job, 6 personal jobs and 10 pages of each of the three types,
        // 37 jobs in all; a later sync queues 1 + 6 + 3 × 2 = 13, or 7 for an anonymous user.
        if (firstSync) {
            maxPages = 10;
        } else {
            maxPages = 2;
        }

        // Pages are numbered from 1, so maxPages = 2 queues pages 1 and 2; each page gets a fresh
        // map, so no two jobs share one.
        for (int i = 1; i <= maxPages; i++) {
            HashMap<String,String> params = new HashMap<>();
            params.put("exhibitor_page", Integer.toString(i));
            // The last-updated time is read at the moment each job is queued, not when the job
            // runs.
            String updated = ZSyncResult.getLastUpdatedRecordTime(config, SyncExhibitorsJob.class);
            params.put("updated", updated);
            executorService.execute(new SyncExhibitorsJob(config, params));
        }

        // Same paging as the exhibitor loop, keyed by "event_page" with the event job's
        // last-updated time.
        for (int i = 1; i <= maxPages; i++) {
            HashMap<String,String> params = new HashMap<>();
            params.put("event_page", Integer.toString(i));
            String updated = ZSyncResult.getLastUpdatedRecordTime(config, SyncEventsJob.class);
            params.put("updated", updated);
            executorService.execute(new SyncEventsJob(config, params));
        }

        // Same paging again, keyed by "user_page" with the user job's last-updated time.
        for (int i = 1; i <= maxPages; i++) {
            HashMap<String,String> params = new HashMap<>();
            params.put("user_page", Integer.toString(i));
            String updated = ZSyncResult.getLastUpdatedRecordTime(config, SyncUsersJob.class);
            params.put("updated", updated);
            executorService.execute(new SyncUsersJob(config, params));
        }

        // stop accepting tasks, then spin until all queued tasks have completed
        executorService.shutdown();
        // Busy-waits on the calling thread until every queued job has finished, so the timing
        // lines below and the return of this method come only after all work is done.
        while (!executorService.isTerminated()) { /* wait for tasks to complete */ }

        long end = System.currentTimeMillis();
        // Elapsed milliseconds; divided by 1000.0 below, so 2500 ms prints as 2.5 seconds.
        long total = end - start;
        System.out.println("Start Time: " + dateFormat.format(new Date(start)));
        System.out.println("End Time: " + dateFormat.format(new Date(end)));
        System.out.println("Total Time: " + (total / 1000.0) + " seconds");
    }

    @Override
    public void performAutomaticSync(Account account, Bundle bundle, String authority,
                                     ContentProviderClient cpc, SyncResult syncResult)
            throws Exception
    {
        // Delegates to performManualSync, so automatic syncs need the same extras, including the
        // conference id, and queue the same jobs.
        performManualSync(account, bundle, authority, cpc, syncResult);
    }

}
