/*
 * Lists exhibitors for one of several views chosen by the fragment's tag: all exhibitors,
 * sponsors, my exhibitors or discover. The inherited loader machinery calls onCreateLoader with a
 * Bundle of search options. buildUri maps the tag to a provider URI and adds search, sync,
 * conference, user and limit parameters, and the adapter set up in onActivityCreated shows the
 * rows. Tapping a row opens ExhibitorActivity for that exhibitor.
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

import com.galvotor.core.activities.ExhibitorActivity;
import com.galvotor.core.adapters.ExhibitorListAdapter;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.models.Exhibitor;

public class ExhibitorListFragment extends BaseListFragment {
  private static final String TAG = "ExhibitorListFragment";
  private static final int EXHIBITOR_LOADER = 1;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Activity activity = getActivity();
    mAdapter = new ExhibitorListAdapter(activity, null, 0);
    setListAdapter(mAdapter);
  }

  @Override
  public int getLoaderId() {
    return EXHIBITOR_LOADER;
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public String getAuthority() {
    String authority = null;
    // The fragment must have been added with a tag, since a null tag throws on equals.
    String fragmentTag = getTag();
    
    if (fragmentTag.equals("exhibitors")) {
      authority = GalvotorProvider.getAuthority(getContext());
    } else if (fragmentTag.equals("sponsors")) {
      authority = GalvotorProvider.getAuthority(getContext());
    } else if (fragmentTag.equals("my_exhibitors")) {
      
    }
    
    // Only the exhibitors and sponsors tags set an authority; other tags leave it null.
    return authority;
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Activity activity = getActivity();
    Intent intent = new Intent(activity, ExhibitorActivity.class);
    // The list row id is passed as the exhibitor id that ExhibitorFragment reads back from the
    // intent.
    intent.putExtra(ExhibitorActivity.EXHIBITOR_ID, id);
    activity.startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    // args must be non-null; a missing sort_option_id reads as 0 and picks the option stored under
    // key 0.
    String sortOrder = Exhibitor.SORT_OPTIONS.get(args.getInt("sort_option_id"));
    CursorLoader cursorLoader = new CursorLoader(
        getActivity(),
        buildUri(args),
        BaseExhibitorProvider.EXHIBITORS_PROJECTION,
        null,
        null,
        sortOrder
    );

    return cursorLoader;
  }

  @Override
  public Uri buildUri(Bundle args) {
    Uri uri = null;
    String fragmentTag = getTag();
    
    // A tag other than these four leaves uri null, and null is returned without any parameters.
    if (fragmentTag.equals("exhibitors")) {
      uri = BaseExhibitorProvider.getExhibitorsUri(getContext());
    } else if(fragmentTag.equals("sponsors")) {
      uri = BaseExhibitorProvider.getSponsorsUri(getContext());
    } else if (fragmentTag.equals("my_exhibitors")) {
      uri = BaseExhibitorProvider.getMyExhibitorsUri(getContext());
    } else if (fragmentTag.equals("discover_exhibitors")) {
      uri = BaseExhibitorProvider.getDiscoverUri(getContext());
    }
    
    if (uri == null) {
      uri = null;
    } else {
      // Terms are added only when non-empty, so an empty search puts no terms parameter on the
      // query.
      String terms = args.getString("terms");
      if (!TextUtils.isEmpty(terms)) {
        uri = uri.buildUpon().appendQueryParameter("terms", terms).build();
      }
  
      // sync defaults to true when absent. Example: tag exhibitors, terms "solar", conference 3
      // and user 7 give ?terms=solar&sync=true&conference_id=3&user_id=7&limit= followed by LIMIT.
      boolean sync = args.getBoolean("sync", true);
      uri = uri
        .buildUpon()
        .appendQueryParameter("sync", Boolean.toString(sync)).build()
        .buildUpon()
        .appendQueryParameter("conference_id", Long.toString(getConfig().getConferenceId()))
        .build()
        .buildUpon()
        .appendQueryParameter("user_id", Long.toString(getConfig().getUserId()))
        .build()
        .buildUpon()
        .appendQueryParameter("limit", Integer.toString(LIMIT))
        .build();
    }
    
    return uri;
  }
}
