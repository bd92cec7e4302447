package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.galvotor.core.fragments.TagListFragment;

/**
 * TagExpandableListAdapter for SDK versions below 9: the same groups, children and loading, but
 * the from columns are bound as text by this class rather than by SimpleCursorTreeAdapter.
 */
public class CompatTagExpandableListAdapter extends TagExpandableListAdapter {

    private final String[] mGroupFrom;
    private final int[] mGroupTo;
    private final String[] mChildFrom;
    private final int[] mChildTo;

    public CompatTagExpandableListAdapter(Context context, TagListFragment fragment,
            int groupLayout, int childLayout, String[] groupFrom, int[] groupTo,
            String[] childFrom, int[] childTo) {
        super(context, fragment, groupLayout, childLayout, groupFrom, groupTo, childFrom, childTo);

        mGroupFrom = groupFrom;
        mGroupTo = groupTo;
        mChildFrom = childFrom;
        mChildTo = childTo;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        bindText(view, cursor, mGroupFrom, mGroupTo);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        bindText(view, cursor, mChildFrom, mChildTo);
    }

    private static void bindText(View view, Cursor cursor, String[] from, int[] to) {
        for (int i = 0; i < from.length; i++) {
            TextView textView = (TextView) view.findViewById(to[i]);
            textView.setText(cursor.getString(cursor.getColumnIndex(from[i])));
        }
    }
}
