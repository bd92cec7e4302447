/*
 * Lists the configured conference's maps, sorted by name without regard to case, and opens the
 * tapped map in MapActivity. BaseListFragment does the list loading; this class supplies its
 * loader id, authority, log tag, loader and query URI.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.activities.MapActivity;
import com.galvotor.core.adapters.MapListAdapter;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;

public class MapListFragment extends BaseListFragment {
    private static final String TAG = "MapListFragment";

    private static final int MAP_LIST_LOADER = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new MapListAdapter(getActivity(), null, 0);

        setListAdapter(mAdapter);
    }

    @Override
    public String getAuthority() {
        return GalvotorProvider.getAuthority(getContext());
    }

    @Override
    public int getLoaderId() {
        return MAP_LIST_LOADER;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity activity = getActivity();

        Intent intent = new Intent(activity, MapActivity.class);
        // The list passes the row id, which is used as the map id. MapFragment reads it as MAP_ID
        // and treats 0 as no map.
        intent.putExtra("MAP_ID", id);
        activity.startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // UPPER makes the sort ignore case, e.g. "atrium" comes before "Ballroom".
        return new CursorLoader(getActivity(), buildUri(args), BaseMapProvider.MAPS_PROJECTION, null, null, "UPPER(maps.name) ASC");
    }

    @Override
    public Uri buildUri(Bundle args) {
        Uri target = BaseMapProvider.getMapsUri(getContext());
        // args must be non-null here. When it has no "sync" key, sync defaults to true.
        boolean sync = args.getBoolean("sync", true);

        target = target.buildUpon().appendQueryParameter("sync", Boolean.toString(sync)).build();

        Context context = getActivity().getApplicationContext();
        // The conference id comes from a new AndroidConfiguration built on the application
        // context.
        AndroidConfiguration config = new AndroidConfiguration(context);

        target = target.buildUpon().appendQueryParameter("conference_id", Long.toString(config.getConferenceId())).build();

        target = target.buildUpon().appendQueryParameter("limit", Integer.toString(LIMIT)).build();

        return target;
    }
}
