/*
 * Base for list fragments that show rows from a cursor loaded through the LoaderManager and
 * reflect sync state in a shared loading view. The loader arguments come from setupLoaderArgs.
 * Search updates restart the loader with a sync request; clearing the search or changing the sort
 * restarts it without one. After each load, onLoadFinished checks whether a sync is running and
 * toggles the progress bar and waiting text. It swaps the cursor into mAdapter, which subclasses
 * set, and points the CursorLoader at the non-syncing URI from buildUri, which subclasses
 * override.
 */
package com.galvotor.core.fragments;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.activities.BaseListActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.interfaces.SyncStatusUpdateHandler;

public abstract class BaseListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SyncStatusUpdateHandler
{
	private static final String TAG = "BaseListFragment";
	/**
	 * Keys of the loader argument bundle; CheckInListFragment also uses SYNC_PARAM and LIMIT_PARAM
	 * as URI query parameter names.
	 */
	public static final String SORT_OPTION_ID = "sort_option_id";
	public static final String LIMIT_PARAM = "limit";
	public static final String SYNC_PARAM = "sync";
	public static final String TERMS_PARAM = "terms";
	/**
	 * Row cap that subclasses append to their query URIs as the limit parameter.
	 */
	public static final int LIMIT = 1000;
	
	/**
	 * Assigned by subclasses; onLoadFinished swaps each new cursor into it and onLoaderReset
	 * clears it.
	 */
	protected CursorAdapter mAdapter;
	
	public Context getContext()
	{
		return getActivity().getApplicationContext();
	}

	public BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}
	
	public AndroidConfiguration getConfig()
	{
		return getBaseActivity().getConfig();
	}

	public void onSearchQueryUpdated()
	{
		restartLoader(true);
	}
	
	public void onSearchQueryCleared()
	{
		restartLoader(false);
	}
	
	public void onSortOptionsUpdated()
	{
		restartLoader(false);
	}
	
	/**
	 * The built-in progress is shown only while visible, then the loader restarts with fresh
	 * arguments so onCreateLoader builds a new query from the current sort and search.
	 */
	public void restartLoader(final boolean syncFlag)
	{
		if (isVisible()) {
			setListShown(false);
		}
		
		getLoaderManager().restartLoader(getLoaderId(), setupLoaderArgs(syncFlag), this);
	}
	
	/**
	 * A BaseListActivity host supplies sort option, sync flag and search terms. For any other host
	 * only SORT_OPTION_ID 0 is set, so SYNC_PARAM is absent and readers fall back to their own
	 * default.
	 */
	public Bundle setupLoaderArgs(boolean syncFlag)
	{
		Bundle loaderArgs = new Bundle();
		
		if (getActivity() instanceof BaseListActivity) {
			BaseListActivity listActivity = ((BaseListActivity)getActivity());
			int sortOptionId = listActivity.getCurrentSortItem();
			String searchQuery = listActivity.getSearchQuery();

			loaderArgs.putInt(SORT_OPTION_ID, sortOptionId);
			loaderArgs.putBoolean(SYNC_PARAM, syncFlag);
			loaderArgs.putString(TERMS_PARAM, searchQuery);
		}
		else {
			loaderArgs.putInt(SORT_OPTION_ID, 0);
		}
		
		return loaderArgs;
	}
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		
		// The first load requests a sync; hideProgress afterwards resets the sync bar and text
		// until a sync callback or a load result says otherwise.
		setListShown(false);
		getLoaderManager().initLoader(getLoaderId(), setupLoaderArgs(true), this);
		hideProgress();
	}
	
	abstract public int getLoaderId();
	abstract public String getLogTag();

	/**
	 * Finds the loading view in the activity; on first use it inflates the layout and adds it to
	 * the list's parent, so later calls reuse that one view instead of adding another.
	 */
	public View getListEmptyView() {
		ListView lv = getListView();	
		View loadingView = getActivity().findViewById(R.id.loading_view);
		
		if (loadingView == null) {
			LayoutInflater inflator = getActivity().getLayoutInflater();
			loadingView = inflator.inflate(R.layout.loading_view, null);
		
			((ViewGroup)lv.getParent()).addView(loadingView);
		}
		
		return loadingView;
	}

	/**
	 * Shows the sync bar and waiting message and makes the loading view the list's empty view, so
	 * they appear only while the list has no rows; both views must be findable in the activity.
	 */
	public void showProgress()
	{
	    ListView lv = getListView();
		View loadingView = getListEmptyView();
		ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.sync_progress);
		progressBar.setVisibility(View.VISIBLE);
		TextView emptyText = (TextView)getActivity().findViewById(R.id.empty_text);
		emptyText.setText( getString(R.string.waiting_for_sync) );
		lv.setEmptyView(loadingView);
	}

	/**
	 * Same as showProgress but hides the bar and blanks the text, leaving the loading view as an
	 * empty placeholder.
	 */
	public void hideProgress()
	{
	    ListView lv = getListView();
		View loadingView = getListEmptyView();
		ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.sync_progress);
		progressBar.setVisibility(View.GONE);
		TextView emptyText = (TextView)getActivity().findViewById(R.id.empty_text);
		emptyText.setText("");
		lv.setEmptyView(loadingView);
	}
	
	@Override
	public void onSyncStarted() {
		showProgress();
	}
	
	@Override
	public void onSyncFinished() {
		hideProgress();
	}
	
	@Override
	public void onSyncFailed() {
		hideProgress();
	}
	
	/**
	 * Subclasses return their own provider's authority; an empty value makes onLoadFinished skip
	 * the sync check entirely.
	 */
	public String getAuthority()
	{
		return GalvotorProvider.getAuthority(getContext());
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		BaseActivity activity = ((BaseActivity)this.getActivity());
		Account account = activity.getConfig().getAccount();
		String authority = getAuthority();
		
		// Progress follows whether a sync runs for this account and authority at load time; for
		// example, a load that arrives mid-sync keeps the waiting message.
		if (!TextUtils.isEmpty(authority)) {
			boolean isActive = ContentResolver.isSyncActive(account, getAuthority());
			
			if (isActive)
			{
				showProgress();
			}
			else
			{
				hideProgress();
			}
		}

	    mAdapter.swapCursor(cursor);

	    // later reloads of this loader use the non-syncing uri
	    CursorLoader cursorLoader = (CursorLoader) loader;
	    cursorLoader.setUri(buildUri(setupLoaderArgs(false)));
	    
	    // Replaces the built-in progress set by setListShown(false) with the list.
	    setListShown(true);
	}
	
	public void onLoaderReset(Loader<Cursor> loader)
	{
		mAdapter.swapCursor(null);
	}
		
	/**
	 * Default yields no URI; subclasses loading from a provider return their query URI built from
	 * these arguments.
	 */
	public Uri buildUri(Bundle args) {
		return null;
	}
}
