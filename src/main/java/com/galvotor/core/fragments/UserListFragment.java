/*
 * Lists users for one of several views, chosen by the fragment's tag: all attendees, the user's
 * contacts, recommended users, an event's speakers or an exhibitor's contacts. The loader callback
 * builds a provider URI for that tag. It uses the speakers projection for the speakers view and
 * takes a sort column from the sort option in the loader arguments. Clicking a row opens
 * UserActivity for that row's id.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.activities.UserActivity;
import com.galvotor.core.adapters.UserListAdapter;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.models.User;

public class UserListFragment extends BaseListFragment {
    private static final String TAG = UserListFragment.class.getSimpleName();

    private static final int USER_LIST_LOADER = 2;

    public int getLoaderId() { return USER_LIST_LOADER; }
    public String getLogTag() { return TAG; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new UserListAdapter(
                getActivity(), null, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public String getAuthority() {
        String authority = null;
        // Only the "all" view reports the provider authority; every other tag returns null.
        if (getTag().equals("all")) {
            authority = GalvotorProvider.getAuthority(getContext());
        } else if (getTag().equals("my_contacts")) {

        }
        return authority;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, UserActivity.class);
        // The row id from the adapter is used as the user id.
        intent.putExtra(UserActivity.USER_ID, id);
        activity.startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = BaseUserProvider.USERS_PROJECTION;
        if (getTag().equals("speakers")) {
            projection = BaseUserProvider.SPEAKERS_PROJECTION;
        }
        // args must be non-null and carry sort_option_id; the column that User.SORT_OPTIONS maps
        // it to orders the cursor.
        String sortColumn = User.SORT_OPTIONS.get(args.getInt("sort_option_id"));
        Uri uri = buildUri(args);
        Loader<Cursor> loader = new CursorLoader(getActivity(), uri,
                projection, null, null, sortColumn);
        return loader;
    }

    public Uri buildUri(Bundle args) {
        Context ctx = getActivity().getApplicationContext();
        // The conference and user ids come from a new configuration built on the application
        // context.
        AndroidConfiguration config = new AndroidConfiguration(ctx);
        Long conferenceId = config.getConferenceId();
        Long userId = config.getUserId();

        Uri uri = null;
        // A tag other than the five known ones leaves the URI null, and the method returns null.
        if (getTag().equals("all")) {
            uri = BaseUserProvider.getAttendeesUri(getContext());
        } else if (getTag().equals("my_contacts")) {
            uri = BaseUserProvider.getContactsUri(getContext());
        } else if (getTag().equals("discover_users")) {
            uri = BaseUserProvider.getRecommendedUsersUri(getContext());
        } else if (getTag().equals("speakers")) {
            uri = BaseUserProvider.getSpeakersUri(getContext());
            // A missing event_id or exhibitor_id argument reads as 0.
            long eventId = getArguments().getLong("event_id");
            uri = uri.buildUpon().appendQueryParameter("event_id", Long.toString(eventId)).build();
        } else if (getTag().equals("contacts")) {
            uri = BaseUserProvider.getExhibitorContactsUri(getContext());
            long exhibitorId = getArguments().getLong("exhibitor_id");
            uri = uri.buildUpon().appendQueryParameter("exhibitor_id", Long.toString(exhibitorId)).build();
        }

        if (uri == null) {
            return null;
        } else {
            // Search terms are appended only when non-empty, and sync defaults to true when the
            // flag is absent.
            String terms = args.getString("terms");
            if (!TextUtils.isEmpty(terms)) {
                uri = uri.buildUpon().appendQueryParameter("terms", terms).build();
            }
            boolean sync = args.getBoolean("sync", true);
            // Parameters are appended in a fixed order. Example: the speakers view with event 5,
            // terms "ann", no sync flag, conference 3 and user 7 gives
            // ?event_id=5&terms=ann&sync=true&conference_id=3&user_id=7&limit= followed by LIMIT.
            return uri.buildUpon().appendQueryParameter("sync", Boolean.toString(sync))
                    .build().buildUpon()
                    .appendQueryParameter("conference_id", Long.toString(conferenceId))
                    .build().buildUpon()
                    .appendQueryParameter("user_id", Long.toString(userId))
                    .build().buildUpon()
                    .appendQueryParameter("limit", Integer.toString(LIMIT))
                    .build();
        }
    }
}
