/*
 * Lists conferences that are not closed and opens the dashboard for the one tapped. The base list
 * fragment is given this fragment's loader id, authority and log tag through overridden hooks.
 * onCreateLoader builds its query URI through buildUri from the loader's Bundle. That Bundle must
 * hold the sort option id and may also hold search terms and a sync flag. A click stores the
 * chosen conference id in the shared config before the dashboard activity starts.
 */
package com.galvotor.core.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.adapters.ConferenceListAdapter;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.jobs.SyncConferencesJob;
import com.galvotor.core.models.Conference;

public class ConferenceListFragment extends BaseListFragment {

  private static final String TAG = "ConferenceListFragment";

  /**
   * Returned by getLoaderId, so the base class starts and restarts this list's loader under this
   * id.
   */
  private static final int CONFERENCE_LIST_LOADER = 1;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter starts with no cursor, so the list is empty until loaded rows are supplied.
    mAdapter = new ConferenceListAdapter(getActivity(), null, 0);
    setListAdapter(mAdapter);
    showProgress();
  }

  @Override
  public int getLoaderId() {
    return CONFERENCE_LIST_LOADER;
  }

  @Override
  public String getAuthority() {
    return BaseConferenceProvider.getAuthority(getContext());
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Each row view must carry its conference id as a Long tag; the cast throws ClassCastException
    // for any other type.
    getConfig().setConferenceId((Long) v.getTag());
    Intent intent = new Intent(getBaseActivity(), DashboardActivity.class);
    startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The "?" is bound to "closed" from selectionArgs, which keeps the value out of the SQL text.
    String selection = "conferences.current_state != ?";
    String[] selectionArgs = { "closed" };

    // Get selected sort option.
    String sortBy = Conference.SORT_OPTIONS.get(args.getInt("sort_option_id"));

    // The sort comes from Conference.SORT_OPTIONS keyed by the "sort_option_id" int. args must be
    // non-null, because getInt is called on it.
    return new CursorLoader(getActivity(), buildUri(args), BaseConferenceProvider.CONFERENCES_PROJECTION, selection, selectionArgs, sortBy);
  }

  @Override
  public Uri buildUri(Bundle args) {
    Uri uri = BaseConferenceProvider.getConferencesUri(getContext());

    // Add search terms.
    String query = args.getString("terms");

    // Terms are appended only when non-empty, so "java" adds terms=java and an empty string adds
    // nothing.
    if (!TextUtils.isEmpty(query))
      uri = uri.buildUpon().appendQueryParameter("terms", query).build();

    // Add sync status.
    boolean sync = args.getBoolean("sync", true);

    // sync defaults to true when absent, so this parameter is always present, for example
    // sync=true.
    uri = uri.buildUpon().appendQueryParameter("sync", Boolean.toString(sync)).build();

    // expedite_sync is added only while the config reports the first sync for the conferences sync
    // job, which is keyed by that job's class name.
    if(getConfig().isFirstSync(SyncConferencesJob.class.getName())){
      uri = uri.buildUpon().appendQueryParameter("expedite_sync", "true").build();
    }
    // The final query string reads, for example, terms=java&sync=false&limit=<LIMIT>.
    uri = uri.buildUpon().appendQueryParameter("limit", Integer.toString(LIMIT)).build();
    return uri;
  }
}
