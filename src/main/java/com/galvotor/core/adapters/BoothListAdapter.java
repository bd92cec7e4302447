/*
 * Binds booth rows from a cursor into list items. Each row shows the building and booth name, and
 * its view is tagged with the row's map and feature ids. newView only inflates the item layout,
 * and bindView fills in the text and tags each time a row is shown, including on recycled views.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvotor.core.R;

public class BoothListAdapter extends CursorAdapter {

    private final static String TAG = BoothListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public BoothListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //<editor-fold desc="Cursor processing">
        Long mapId = cursor.getLong(cursor.getColumnIndex("map_id"));
        Long featureId = cursor.getLong(cursor.getColumnIndex("feature_id"));
        String building = cursor.getString(cursor.getColumnIndex("building_name"));
        String booth = cursor.getString(cursor.getColumnIndex("booth_name"));
        //</editor-fold>

        view.setTag(R.id.tag_map_id, mapId);
        view.setTag(R.id.tag_map_feature_id, featureId);

        //<editor-fold desc="Booth">
        String boothName = "";

        // An empty or null building is left out. For example, building "Hall A" and booth "12"
        // show "Hall A - 12", and a row with no building shows just "12".
        if(!TextUtils.isEmpty(building)) boothName += building + " - ";

        boothName += booth;

        TextView boothValueView = (TextView) view.findViewById(R.id.booth_value);
        boothValueView.setText(boothName);
        //</editor-fold>
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.booth_list_item, parent, false);

        return view;
    }
}
