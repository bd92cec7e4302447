/*
 * Lists maps by name straight from a cursor without a binder: newView inflates the platform's
 * one-line text row, and bindView writes the current row's name into it.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Map rows: just the map's name.
 */
public class MapListAdapter extends CursorAdapter {

    private static final String TAG = MapListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public MapListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(android.R.id.text1);
        // The cursor must have a "name" column; getColumnIndex returns -1 otherwise and getString
        // then fails.
        nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The platform's single-line layout, whose only text view has the android.R.id.text1 id
        // that bindView looks up.
        return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }
}
