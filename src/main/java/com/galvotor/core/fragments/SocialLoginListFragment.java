package com.galvotor.core.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.actions.RpxAuthLoginAction;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.adapters.RpxProviderListAdapter;
import com.galvotor.core.contentproviders.BaseRpxProviderProvider;
import com.galvotor.core.models.RpxProvider;

/**
 * Lists the providers enabled for sign-up. Tapping one signs in with that provider through
 * RpxAuthLoginAction.
 */
public class SocialLoginListFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SocialLoginListFragment";

    private static final int RPX_PROVIDER_LIST_LOADER = 1;

    private CursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new RpxProviderListAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);

        getLoaderManager().initLoader(RPX_PROVIDER_LIST_LOADER, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter puts the row's provider on its tag.
        RpxProvider provider = (RpxProvider) v.getTag();

        new RpxAuthLoginAction((BaseActivity) getActivity(), provider).execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String select = "rpx_providers.enabled_for_signup = 1";

        return new CursorLoader(
                getActivity(),
                BaseRpxProviderProvider.getContentUri(getActivity().getApplicationContext()),
                BaseRpxProviderProvider.PROJECTION,
                select,
                null,
                "rpx_providers.position ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

}
