/*
 * Lists events for the current conference and opens EventActivity for the tapped row. The
 * fragment's tag picks the source: "agenda" maps to the events URI, "my_schedule" to the schedule
 * URI and "discover_events" to the recommended URI. buildUri then appends search, sync,
 * conference, user, limit and an optional start date. onCreateLoader queries that URI with the
 * sort chosen in the args, and onDayFiltersUpdated reloads after the host changes the day.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.R;
import com.galvotor.core.activities.EventActivity;
import com.galvotor.core.activities.EventListActivity;
import com.galvotor.core.adapters.EventListAdapter;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.models.Event;
import com.galvotor.core.util.Log;

public class EventListFragment extends BaseListFragment {

  private static final String TAG = "EventListFragment";

  private static final int EVENT_LOADER = 1;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mAdapter = new EventListAdapter(getActivity(), null, 0);
    setListAdapter(mAdapter);
  }

  @Override
  public int getLoaderId() {
    return EVENT_LOADER;
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  public String getSyncAdapterType() {
    return "";
  }

  /**
   * Only the "agenda" tag yields an authority; every other tag returns null.
   */
  @Override
  public String getAuthority() {
    String authority = null;
    // getTag must be non-null, so this fragment has to be added with a tag.
    if(getTag().equals("agenda")){
      authority = GalvotorProvider.getAuthority(getContext());
    }
    return authority;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Activity activity = getActivity();
    Intent intent = new Intent(activity, EventActivity.class);
    // id is the adapter's row id for the tapped event.
    intent.putExtra("event_id", id);

    Log.v(TAG, "Map ID = " + v.getTag(R.id.tag_event_map_id));

    Log.v(TAG, "Feature Z ID = " + v.getTag(R.id.tag_event_feature_id));

    // The map and feature ids travel as Long objects read from the row view's tags.
    intent.putExtra("map_id", (Long) v.getTag(R.id.tag_event_map_id));
    intent.putExtra("feature_id", (Long) v.getTag(R.id.tag_event_feature_id));

    activity.startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Get selected sort option.
    String sortBy = Event.SORT_OPTIONS.get(args.getInt("sort_option_id"));

    return new CursorLoader(getActivity(), buildUri(args), BaseEventProvider.EVENTS_PROJECTION, null, null, sortBy);
  }

  @Override
  public Uri buildUri(Bundle args) {
    Uri uri = null;
    // A tag matching none of the three leaves uri null, and null is returned with no parameters.
    if(getTag().equals("agenda")){
      uri = BaseEventProvider.getEventsUri(getContext());
    } else if(getTag().equals("my_schedule")){
      uri = BaseEventProvider.getScheduleUri(getContext());
    } else if(getTag().equals("discover_events")) {
      //Discover Events uri...
      uri = BaseEventProvider.getRecommendedUri(getContext());
    }
    if(uri != null){
      // Add search terms.
      String query = args.getString("terms");
      if (!TextUtils.isEmpty(query))
        uri = uri.buildUpon().appendQueryParameter("terms", query).build();

      // Add sync status.
      boolean sync = args.getBoolean("sync", true);
      // sync defaults to true, so the parameter is always present.
      uri = uri.buildUpon().appendQueryParameter("sync", Boolean.toString(sync)).build();
      // Conference and user ids come from the shared config at the time the query is built.
      uri = uri.buildUpon().appendQueryParameter("conference_id",Long.toString(getConfig().getConferenceId())).build();
      uri = uri.buildUpon().appendQueryParameter("user_id", Long.toString(getConfig().getUserId())).build();
      uri = uri.buildUpon().appendQueryParameter("limit", Integer.toString(LIMIT)).build();

      // Add current date to limit results.
      if (getActivity() instanceof EventListActivity) {
        EventListActivity activity = (EventListActivity) getActivity();
        String date = activity.getCurrentDate();

        // Only append parameter if a specific day is selected.
        if (!date.equals(DayFiltersDialogFragment.ALL_DAYS))
          uri = uri.buildUpon().appendQueryParameter("start_date", date).build();
      }
    }
    return uri;
  }

  /**
   * Restarts through the base class so the list reloads with the host's new current date.
   */
  public void onDayFiltersUpdated() {
    restartLoader(false);
  }
}
