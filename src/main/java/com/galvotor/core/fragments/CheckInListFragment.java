/*
 * Shows check-ins or chatter, newest first, depending on the fragment tag, on top of
 * BaseListFragment's loading and sync handling. buildUri picks the check-ins or chatter URI from
 * that tag. It adds the sync flag, the current conference ID and the row limit as query
 * parameters. Sync state is checked against the check-in provider's authority.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.galvotor.core.adapters.CheckInListAdapter;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseCheckInProvider;

public class CheckInListFragment extends BaseListFragment {
	private final static String TAG = "CheckInListFragment";

	private static final int CHECK_IN_LOADER = 1;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// BaseListFragment swaps each loaded cursor into this adapter.
		mAdapter = new CheckInListAdapter(getActivity(), null, 0);
		setListAdapter(mAdapter);
	}
	
	@Override
	public int getLoaderId() {
		return CHECK_IN_LOADER;
	}
	
	@Override
	public String getLogTag() {
		return TAG;
	}
	
	@Override
	public String getAuthority()
	{
		return BaseCheckInProvider.getAuthority(getContext());
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The URI is null for any fragment tag other than check_ins or chatter.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), buildUri(args),
				BaseCheckInProvider.CHECK_INS_PROJECTION, null, null, "check_ins.updated_on DESC");
		return cursorLoader;
	}

	@Override
	public Uri buildUri(Bundle args) {
		Uri uri = null;

	    if (getTag().equals("check_ins")) {
	        uri = BaseCheckInProvider.getCheckInsUri(getContext());
	    } else if (getTag().equals("chatter")) {
	        uri = BaseCheckInProvider.getChatterUri(getContext());
	    }
	    
	    if (uri == null) {
	    	return null;
	    }

	    // Defaults to true when the flag is absent, as with a host that isn't a BaseListActivity.
	    // For example, tag check_ins, sync true and conference 5 give a URI ending in
	    // ?sync=true&conference_id=5&limit=1000.
	    boolean syncFlag = args.getBoolean(SYNC_PARAM, true);
	    uri = uri.buildUpon().appendQueryParameter(SYNC_PARAM, Boolean.toString(syncFlag)).build();
	    Context context = getActivity().getApplicationContext();
	    // A new configuration object is built on each call to read the current conference ID.
	    AndroidConfiguration config = new AndroidConfiguration(context);
        uri = uri.buildUpon().appendQueryParameter("conference_id", Long.toString(config.getConferenceId())).build();
	    uri = uri.buildUpon().appendQueryParameter(LIMIT_PARAM, Integer.toString(LIMIT)).build();
	    
	    return uri;
	}	
}
