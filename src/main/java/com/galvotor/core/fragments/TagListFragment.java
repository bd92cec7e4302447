/*
 * Shows a user's tags as a two-level expandable list: parent tags are groups, and their child tags
 * are loaded on demand. On activity creation it reads the profile user id, installs an adapter
 * chosen by platform level, and starts the group loader, whose cursor becomes the adapter's group
 * cursor. Children come from a second loader keyed by a parent tag. A caller requests them through
 * restartLoader with a bundle naming the parent tag and its group position, and the finished
 * cursor is attached to that group.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

import com.galvotor.core.R;
import com.galvotor.core.activities.UserActivity;
import com.galvotor.core.adapters.CompatTagExpandableListAdapter;
import com.galvotor.core.adapters.TagExpandableListAdapter;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.util.ExpandableListFragment;

public class TagListFragment extends ExpandableListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = TagListFragment.class.getSimpleName();

    public static final int GROUP_LOADER = 1;
    public static final int CHILDREN_LOADER = 2;

    public static final String PARENT_TAG = "parent_tag";
    public static final String GROUP_POSITION = "group_position";

    private ViewGroup mRootView;
    private CursorTreeAdapter mAdapter;
    private long mUserId;
    /**
     * Group that the current children loader fills; it is set in onCreateLoader from the request
     * bundle and read in onLoadFinished.
     */
    private int mGroupPosition = 0;
    private boolean mChildLoaderInitialized = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.tags_expandable_list_view, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a UserActivity; the profile user id read here filters both loaders'
        // queries, so it is set before the group loader starts.
        UserActivity activity = (UserActivity) getActivity();
        mUserId = activity.getProfileUserId();
        setupListAdapter();
        getLoaderManager().initLoader(GROUP_LOADER, null, this);
    }

    /**
     * Devices below Gingerbread get the compatibility adapter. Both adapters map the "parent"
     * column to text1 in group rows and the "child" column to text1 in child rows.
     */
    public void setupListAdapter() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            mAdapter = new CompatTagExpandableListAdapter(getActivity(), this,
                    R.layout.tags_expandable_list_item, R.layout.tags_expandable_list_item,
                    new String[] {"parent"},
                    new int[] {android.R.id.text1},
                    new String[] {"child"},
                    new int[] {android.R.id.text1});
        } else {
            mAdapter = new TagExpandableListAdapter(getActivity(), this,
                    R.layout.tags_expandable_list_item, R.layout.tags_expandable_list_item,
                    new String[] {"parent"},
                    new int[] {android.R.id.text1},
                    new String[] {"child"},
                    new int[] {android.R.id.text1});
        }
        setListAdapter(mAdapter);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        Context ctx = getActivity().getApplicationContext();
        switch (id) {
        case GROUP_LOADER:
            // Selects parent tags belonging to the profile user, with the id bound as a selection
            // argument.
            loader = new CursorLoader(ctx, BaseUserProvider.getParentTagsUri(ctx),
                    BaseUserProvider.PARENT_TAGS_PROJECTION,
                    "users._id = ?",
                    new String[] {Long.toString(mUserId)}, null);
            break;
        case CHILDREN_LOADER:
            // Without a bundle no children loader is made and null is returned, so a request must
            // carry PARENT_TAG and GROUP_POSITION.
            if (args != null) {
                String parent = args.getString(PARENT_TAG);
                mGroupPosition = args.getInt(GROUP_POSITION);

                // Keeps only this user's rows under the given parent that have a child tag, so a
                // parent with no children yields an empty cursor.
                loader = new CursorLoader(ctx, BaseUserProvider.getChildTagsUri(ctx),
                        BaseUserProvider.CHILD_TAGS_PROJECTION,
                        "users._id = ? AND tags.parent = ? AND tags.child IS NOT NULL",
                        new String[] {Long.toString(mUserId), parent}, null);
            }
            break;
        }
        return loader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case GROUP_LOADER:
            mAdapter.setGroupCursor(cursor);
            break;
        case CHILDREN_LOADER:
            // There is only one children loader id, so loading another group's children replaces
            // the previous request.
            mAdapter.setChildrenCursor(mGroupPosition, cursor);
            break;
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Only a reset of the group loader clears the group cursor; the children loader is reset
        // when it is restarted for another group.
        if (loader.getId() == GROUP_LOADER) {
            mAdapter.changeCursor(null);
        }
    }

    /**
     * The first call uses initLoader; later calls must use restartLoader, because initLoader on an
     * existing id would keep the old loader and its old parent tag. Example: a bundle for group 2
     * creates the loader and sets mGroupPosition to 2; a later bundle for group 0 discards that
     * loader and builds a new one for group 0.
     */
    public void restartLoader(Bundle bundle) {
        if (mChildLoaderInitialized) {
            getLoaderManager().restartLoader(CHILDREN_LOADER, bundle, this);
        } else {
            mChildLoaderInitialized = true;
            getLoaderManager().initLoader(CHILDREN_LOADER, bundle, this);
        }
    }
}
