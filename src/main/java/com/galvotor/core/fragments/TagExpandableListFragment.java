/*
 * Loads the tags attached to one target record and shows them as an expandable list of parent
 * tags, each with its child tags. The caller's arguments name the target's content URI, the column
 * that holds its id, and the id itself. onCreateLoader turns these into a query sorted by parent.
 * onLoadFinished refills mGroupData and mChildData, the same list objects the adapter was built
 * on, so notifyDataSetChanged shows the new groups without replacing the adapter.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import com.galvotor.core.R;
import com.galvotor.core.adapters.SimpleExpandableListAdapterWithEmptyGroups;
import com.galvotor.core.contentproviders.BaseProvider;
import com.galvotor.core.util.ExpandableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagExpandableListFragment extends ExpandableListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys; all three must be set in the fragment's arguments before the loader is
     * created.
     */
    public static final String TARGET_URI = "target_uri";
    public static final String TARGET_COL = "target_col";
    public static final String TARGET_ID = "target_id";
    public static final int TAGS_LOADER = 1;

    /**
     * Map key shared by group and child rows, bound to text1 in both row layouts.
     */
    private static final String NAME = "NAME";

    private ViewGroup mRootView;

    private SimpleExpandableListAdapter mAdapter;

    /**
     * One map per group, in parent order; entry i here lines up with entry i of mChildData.
     */
    private List<Map<String, String>> mGroupData = new ArrayList<Map<String, String>>();

    /**
     * Child lists parallel to mGroupData; a group's list can be empty.
     */
    private List<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.tags_expandable_list_view, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new SimpleExpandableListAdapterWithEmptyGroups(
                getActivity(), mGroupData, R.layout.tag_parent,
                new String[] { NAME }, new int[] { android.R.id.text1 },
                mChildData, R.layout.tag_child, new String[] { NAME },
                new int[] { android.R.id.text1 });

        setListAdapter(mAdapter);

        // Starts the tags loader, or reconnects to an existing one; results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(TAGS_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        Context context = getActivity().getApplicationContext();
        String targetCol = getArguments().getString(TARGET_COL);
        Uri targetUri = Uri.parse(getArguments().getString(TARGET_URI));
        long targetId = getArguments().getLong(TARGET_ID);

        String[] projection = BaseProvider.TAGS_PROJECTION;

        // The id is bound as a selection argument, while the column name is taken from the
        // arguments. With target_col "session_id" and id 15, this gives "session_id = ?" with
        // ["15"].
        String selection = targetCol + " = ?";
        String[] selectionArgs = new String[] { Long.toString(targetId) };

        // Sorting by parent keeps each parent's rows next to each other, which the grouping in
        // onLoadFinished relies on.
        loader = new CursorLoader(context, targetUri, projection, selection,
                selectionArgs, "parent ASC");

        return loader;
    }

    @Override
    public void
            onLoadFinished(Loader<Cursor> loader, final Cursor cursorData) {
        // The lists are cleared in place rather than reassigned, because the adapter was built on
        // these objects.
        mGroupData.clear();
        mChildData.clear();

        List<Map<String, String>> children = null;
        Map<String, String> curGroupMap = null;

        String prevParent = "";

        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop is
        // skipped and both lists stay empty.
        cursorData.moveToFirst();

        // Rows are sorted by parent; a new group starts whenever the parent changes
        while (!cursorData.isAfterLast()) {
            String parent = cursorData.getString(cursorData
                    .getColumnIndex("parent"));
            String child = cursorData.getString(cursorData
                    .getColumnIndex("child"));

            // The first row, whatever its parent, and each parent change after it start a new
            // group; a change also stores the group just built. Rows (A,x), (A,y), (B,"") give
            // A[x, y] and B[].
            if (curGroupMap == null || !prevParent.equals(parent)) {
                if (curGroupMap == null) {
                    curGroupMap = new HashMap<String, String>();
                    children = new ArrayList<Map<String, String>>();
                }
                else {
                    mGroupData.add(curGroupMap);
                    mChildData.add(children);

                    curGroupMap = new HashMap<String, String>();
                    children = new ArrayList<Map<String, String>>();
                }

                curGroupMap.put(NAME, parent);
            }

            // A row with an empty child still starts or continues its parent's group, which yields
            // a parent with no children.
            if (!TextUtils.isEmpty(child)) {
                Map<String, String> curChildMap = new HashMap<String, String>();

                children.add(curChildMap);

                curChildMap.put(NAME, child);
            }

            prevParent = parent;

            // The last row has no later parent change to store its group, so the group is stored
            // here.
            if (cursorData.isLast()) {
                mGroupData.add(curGroupMap);
                mChildData.add(children);
            }

            cursorData.moveToNext();
        }

        // Redraws the expandable list from the refilled lists.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing is released here, so the last built groups remain in the lists after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
