/*
 * Shows event rows from a cursor: newView inflates a blank row, and bindView hands that row and
 * the cursor, positioned on its row, to one shared binder. The list reuses rows while scrolling,
 * so a view passed to bindView may still hold an older event.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvotor.core.R;
import com.galvotor.core.binders.EventDataBinder;

/**
 * Event rows, bound by EventDataBinder.
 */
public class EventListAdapter extends CursorAdapter {

    private static final String TAG = EventListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private EventDataBinder mBinder;

    public EventListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mInflater = LayoutInflater.from(context);
        // The application context is given to the binder so it never keeps a reference to an
        // activity passed in as context.
        mBinder = new EventDataBinder(context.getApplicationContext());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mBinder.bindListItem(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Not attached here; the list attaches the row, and parent only supplies the layout
        // params.
        return mInflater.inflate(R.layout.event_list_item, parent, false);
    }
}
