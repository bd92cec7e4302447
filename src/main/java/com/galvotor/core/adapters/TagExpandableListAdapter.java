package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorTreeAdapter;

import com.galvotor.core.fragments.TagListFragment;

/**
 * Parent tags as groups, child tags as children. Starts with no group cursor; the fragment's
 * loaders supply both cursors. A group's children are asked of the fragment, which loads them and
 * hands them back through setChildrenCursor.
 */
public class TagExpandableListAdapter extends SimpleCursorTreeAdapter {

    private static final String TAG = TagExpandableListAdapter.class.getSimpleName();

    private final TagListFragment mFragment;

    public TagExpandableListAdapter(Context context, TagListFragment fragment,
            int groupLayout, int childLayout, String[] groupFrom, int[] groupTo,
            String[] childFrom, int[] childTo) {
        super(context, null, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);

        mFragment = fragment;
    }

    /**
     * Always returns null; the children arrive later from the fragment's children loader.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        Bundle bundle = new Bundle();
        bundle.putString(TagListFragment.PARENT_TAG,
                groupCursor.getString(groupCursor.getColumnIndex("parent")));
        bundle.putInt(TagListFragment.GROUP_POSITION, groupCursor.getPosition());

        mFragment.restartLoader(bundle);

        return null;
    }
}
