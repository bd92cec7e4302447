/*
 * Lists the social sign-in providers that are enabled for sharing, reading them through a
 * CursorLoader on BaseRpxAuthProvider while a background task refreshes them from the network. The
 * list stays hidden until that sync task ends: mHideList starts true, and onPostExecute clears it
 * and reveals the list. A load that finishes after that point also reveals the list. Loader
 * results reach the list by swapping cursors in the shared CursorAdapter.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.adapters.RpxAuthListAdapter;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.jobs.SyncJob;
import com.galvotor.core.jobs.SyncRpxAuthsFromNetworkJob;

public class RpxAuthListFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "RpxAuthListFragment";

    private static final int RPX_AUTH_LIST_LOADER = 1;

    private CursorAdapter mAdapter;
    /**
     * This flag gates the list between the loader and the sync task. Only the task's onPostExecute
     * sets it to false, and it is read and written on the main thread only.
     */
    private Boolean mHideList = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new RpxAuthListAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);

        // The list is hidden, showing the progress indicator, before any data arrives.
        setListShown(false);

        getLoaderManager().initLoader(RPX_AUTH_LIST_LOADER, null, this);
        // The network sync starts after the loader, so local rows can load while the sync runs.
        new RpxAuthAsyncTask(getActivity().getApplicationContext()).execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        Context context = getActivity().getApplicationContext();

        // Only providers flagged enabled_for_sharing = 1 are listed, in _id order.
        String select = "rpx_providers.enabled_for_sharing = 1";

        loader = new CursorLoader(
                getActivity(),
                BaseRpxAuthProvider.getContentUri(context),
                BaseRpxAuthProvider.PROJECTION,
                select,
                null,
                "rpx_providers._id ASC"
        );

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);

        // Until the sync task has finished, new cursors are swapped in but the list stays hidden.
        if (!mHideList) {
            showList();
        }
    }

    public void showList() {
        // setListShown is skipped only when the fragment has no view; a paused or stopped
        // fragment still shows its list, so it is there when the fragment resumes.
        if (getView() != null) {
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets.
        mAdapter.swapCursor(null);
    }

    private class RpxAuthAsyncTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public RpxAuthAsyncTask(Context context) {
            super();

            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            setListShown(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SyncJob job = new SyncRpxAuthsFromNetworkJob(new AndroidConfiguration(mContext));
            // run() executes on the background thread. Its outcome is not checked, so the list is
            // revealed after success or failure alike.
            job.run();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mHideList = false;
            showList();
        }

    }

}
