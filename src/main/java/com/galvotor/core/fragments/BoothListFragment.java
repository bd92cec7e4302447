/*
 * Lists the booths of one exhibitor, sorted by booth name, through a CursorLoader. The exhibitor
 * ID comes from the fragment arguments under EXHIBITOR_ID_KEY. Tapping a row opens MapActivity on
 * the map and feature IDs stored as tags on the row view.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.MapActivity;
import com.galvotor.core.adapters.BoothListAdapter;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;

public class BoothListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String EXHIBITOR_ID_KEY = "exhibitor_id";
	
	private static final String TAG = "BoothListFragment";
	private static final int BOOTH_LIST_LOADER = 1;
	
	private CursorAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is created before initLoader, because a loader that already holds data
		// delivers it from within initLoader.
		mAdapter = new BoothListAdapter(getActivity(), null, 0);
		setListAdapter(mAdapter);
		
		getLoaderManager().initLoader(BOOTH_LIST_LOADER, null, this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tags are read as Long; a missing map tag or a map ID of 0 makes the tap do nothing,
		// while a null feature ID is still passed on.
		Long mapId = (Long)v.getTag(R.id.tag_map_id);
		Long featureId = (Long)v.getTag(R.id.tag_map_feature_id);
			
		if (mapId == null || mapId == 0) return;
		
		Activity activity = getActivity();
        Intent intent = new Intent(activity, MapActivity.class);
        // Extras go under MAP_ID and FEATURE_ID as boxed Longs.
        intent.putExtra("MAP_ID", mapId);
        intent.putExtra("FEATURE_ID", featureId);
        activity.startActivity(intent);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Arguments must be set; a missing key reads as 0, so the query then selects booths with
		// exhibitor_id 0.
		Long exhibitorId = getArguments().getLong(EXHIBITOR_ID_KEY);
		Context context = getActivity().getApplicationContext();
		// The ID is bound as a selection argument string rather than concatenated into the SQL.
		String selection = "booths.exhibitor_id = ?";
		String[] selectionArgs = {exhibitorId.toString()};
		CursorLoader cursorLoader = new CursorLoader(getActivity(), BaseExhibitorProvider.getBoothsUri(context),
				BaseExhibitorProvider.BOOTHS_PROJECTION, selection, selectionArgs,
				"booths.booth_name ASC");
		
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// Swaps the list fragment's built-in progress for the list once rows arrive.
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's hold on the old cursor before the loader closes it.
		mAdapter.swapCursor(null);
	}
}
