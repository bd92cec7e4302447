/*
 * Feeds check-in rows from a cursor into a list: newView inflates an empty row, and bindView
 * passes that view and the cursor, already moved to the row, to one shared binder. Rows are reused
 * as the list scrolls, so bindView runs again on views that still show an earlier row.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvotor.core.R;
import com.galvotor.core.binders.CheckInDataBinder;

/**
 * Check-in and chatter rows, bound by CheckInDataBinder.
 */
public class CheckInListAdapter extends CursorAdapter {

    private static final String TAG = CheckInListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private CheckInDataBinder mBinder;

    public CheckInListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mInflater = LayoutInflater.from(context);
        // The binder keeps the application context, not the given one, which may be an activity
        // that ends before the binder does.
        mBinder = new CheckInDataBinder(context.getApplicationContext());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mBinder.bindListItem(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; parent is passed only so the
        // layout's params apply.
        return mInflater.inflate(R.layout.check_in_list_item, parent, false);
    }
}
