package com.galvotor.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.adapters.WebLinkListAdapter;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.contentproviders.BaseProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;

/**
 * Lists the web links of one user or exhibitor and opens the tapped link. The owner comes from
 * the arguments: owner_type_id (GalvotorDatabase.TYPE_USER or TYPE_EXHIBITOR) and owner_id.
 */
public class WebLinkListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String OWNER_TYPE_ID_KEY = "owner_type_id";
	public static final String OWNER_ID_KEY = "owner_id";

	private static final String TAG = "WebLinkListFragment";
	private static final int WEB_LINK_LIST_LOADER = 1;

	private CursorAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new WebLinkListAdapter(getActivity(), null, 0);
		setListAdapter(mAdapter);

		getLoaderManager().initLoader(WEB_LINK_LIST_LOADER, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter puts the link itself on the row's tag.
		String link = (String) v.getTag();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(intent);
	}

	/**
	 * Users' links are read through the user provider and everyone else's through the exhibitor
	 * provider; each joins web_links to its owner table.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int ownerTypeId = getArguments().getInt(OWNER_TYPE_ID_KEY);
		Long ownerId = getArguments().getLong(OWNER_ID_KEY);
		Context context = getActivity().getApplicationContext();

		Uri uri;
		String selection;
		if (ownerTypeId == GalvotorDatabase.TYPE_USER) {
			uri = BaseUserProvider.getWebLinksUri(context);
			selection = "users._id = ?";
		} else {
			uri = BaseExhibitorProvider.getWebLinksUri(context);
			selection = "exhibitors._id = ?";
		}
		String[] selectionArgs = {ownerId.toString()};

		return new CursorLoader(getActivity(), uri, BaseProvider.WEB_LINKS_PROJECTION, selection,
				selectionArgs, "web_links.link_type_id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
