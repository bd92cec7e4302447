/*
 * Lists the sponsors of the current conference in sponsorship-position order and opens
 * ExhibitorActivity for a tapped row. The base list fragment uses getLoaderId and onCreateLoader,
 * and onCreateLoader gets its URI from buildUri. buildUri always starts from the sponsors URI,
 * then appends optional search terms, the sync flag, the conference and user ids, and a row limit.
 * getAuthority depends on the fragment's tag, while buildUri ignores the tag.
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
import com.galvotor.core.adapters.SponsorListAdapter;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;

public class SponsorListFragment extends BaseListFragment {

    private static final String TAG = "SponsorListFragment";
    private static final int SPONSOR_LOADER = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new SponsorListAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity activity = getActivity();

        Intent intent = new Intent(activity, ExhibitorActivity.class);
        // The row id is passed as the exhibitor id, so a sponsor opens in the exhibitor screen.
        intent.putExtra(ExhibitorActivity.EXHIBITOR_ID, id);

        activity.startActivity(intent);
    }

    @Override
    public int getLoaderId() {
        return SPONSOR_LOADER;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getAuthority() {
        String resultAuthority = null;

        // "exhibitors" and "sponsors" map to the same provider authority; "my_exhibitors" and any
        // other tag leave the result null.
        if (getTag().equals("exhibitors")) {
            resultAuthority = GalvotorProvider.getAuthority(getContext());
        }
        else if (getTag().equals("sponsors")) {
            resultAuthority = GalvotorProvider.getAuthority(getContext());
        } else if (getTag().equals("my_exhibitors")) {

        }

        return resultAuthority;
    }

    @Override
    public void onSortOptionsUpdated() {
        // no sort options
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // position is an INTEGER column, so it sorts as a number: 2 comes before 10.
        String sortBy = "sponsorships.position ASC";

        loader = new CursorLoader(
                getActivity(),
                buildUri(args),
                BaseExhibitorProvider.EXHIBITORS_PROJECTION,
                null,
                null,
                sortBy
        );

        return loader;
    }

    @Override
    public Uri buildUri(Bundle parameters) {
        Uri resultUri = null;
        Uri.Builder uriBuilder = null;

        // The base is the sponsors URI whatever the tag is.
        resultUri = BaseExhibitorProvider.getSponsorsUri(getContext());

        // Search terms
        String searchTerms = parameters.getString("terms");
        // Blank or absent terms add no parameter, so an empty search lists every sponsor rather
        // than matching nothing.
        if (!TextUtils.isEmpty(searchTerms)) {
            resultUri = resultUri.buildUpon()
                    .appendQueryParameter("terms", searchTerms)
                    .build();
        }

        // Whether to sync with the Galvotor servers
        boolean sync = parameters.getBoolean("sync", true);
        // When "sync" is absent it defaults to true.
        resultUri = resultUri
                .buildUpon()
                .appendQueryParameter("sync", Boolean.toString(sync))
                .build();

        // Add the conference identifier for which conference to retrieve data
        uriBuilder = resultUri.buildUpon();
        uriBuilder.appendQueryParameter(
                "conference_id",
                Long.toString(getConfig().getConferenceId())
        );
        resultUri = uriBuilder.build();

        // Add the user identifier so that we can do user-specific queries
        uriBuilder = resultUri.buildUpon();
        uriBuilder.appendQueryParameter(
                "user_id",
                Long.toString(getConfig().getUserId())
        );
        resultUri = uriBuilder.build();

        // Limit the number of rows that we return
        uriBuilder = resultUri.buildUpon();
        uriBuilder.appendQueryParameter(
                "limit",
                Integer.toString(LIMIT)
        );
        // With terms "solar", conference 7 and user 42, the query string becomes
        // ?terms=solar&sync=true&conference_id=7&user_id=42&limit= followed by LIMIT.
        resultUri = uriBuilder.build();

        return resultUri;
    }
}
