/*
 * Shows the messages of one mailbox in a list, picking the mailbox from the fragment's tag
 * ("inbox", "sent" or "archived"). The base list fragment drives loading through getLoaderId and
 * onCreateLoader. onCreateLoader asks buildUri for the content URI and sorts the rows so the most
 * recently updated message comes first. Tapping a row opens MessageActivity with the row id and
 * the same tag, so the detail screen knows which box the message came from.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.activities.MessageActivity;
import com.galvotor.core.adapters.MessageListAdapter;
import com.galvotor.core.contentproviders.BaseMessageProvider;

public class MessageListFragment extends BaseListFragment {

    private static final String TAG = "MessageListFragment";
    private static final int MESSAGE_LOADER = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created with a null cursor, so the list stays empty until a loaded cursor
        // is supplied.
        mAdapter = new MessageListAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity activity = getActivity();

        Intent intent = new Intent(activity, MessageActivity.class);
        // id is the adapter's row id for the tapped position.
        intent.putExtra(MessageActivity.MESSAGE_ID, id);
        // Passing getTag() ties the opened message to the box this fragment lists.
        intent.putExtra(MessageActivity.MESSAGE_BOX, getTag());

        activity.startActivity(intent);
    }

    @Override
    public int getLoaderId() {
        return MESSAGE_LOADER;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getAuthority() {
        // No authority is supplied; buildUri gets complete URIs from BaseMessageProvider instead.
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        String sortBy = "messages.updated_on DESC";

        loader = new CursorLoader(
                getActivity(),
                buildUri(args),
                BaseMessageProvider.MESSAGES_PROJECTION,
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

        // The tag comparison is exact and case-sensitive, so a tag of "Inbox" matches none of the
        // three boxes.
        if (getTag().equals("inbox")) {
            resultUri = BaseMessageProvider.getInboxUri(getContext());
        }
        else if (getTag().equals("sent")) {
            resultUri = BaseMessageProvider.getSentUri(getContext());
        }
        else if (getTag().equals("archived")) {
            resultUri = BaseMessageProvider.getArchivedUri(getContext());
        }

        // With no matching tag the method returns null and appends no parameters.
        if (resultUri == null) {
            resultUri = null;
        }
        else {
            // Whether to sync with the Galvotor servers
            boolean sync = parameters.getBoolean("sync", true);
            // Each step rebuilds the URI and appends one parameter. For conference 7 and user 42
            // with no "sync" argument, the query ends in
            // ?sync=true&conference_id=7&user_id=42&limit= followed by LIMIT.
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
            resultUri = uriBuilder.build();
        }

        return resultUri;
    }

}
