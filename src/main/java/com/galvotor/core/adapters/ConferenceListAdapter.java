/*
 * Fills conference list rows from a cursor, showing each conference's name and its full host name
 * built from the stored subdomain. The row id is stored as the view's tag. newView inflates the
 * item layout, and bindView sets the text and tag each time a row is shown.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvotor.core.R;

public class ConferenceListAdapter extends CursorAdapter {

    private final static String TAG = ConferenceListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public ConferenceListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //<editor-fold desc="Cursor processing">
        Long conferenceId = cursor.getLong(cursor.getColumnIndex("_id"));
        //</editor-fold>

        //<editor-fold desc="Conference">
        TextView titleTextView = (TextView) view.findViewById(R.id.conference_title);
        titleTextView.setText(cursor.getString(cursor.getColumnIndex("name")));

        TextView subdomainTextView = (TextView) view.findViewById(R.id.conference_subdomain);

        String subdomain = cursor.getString(cursor.getColumnIndex("subdomain"));
        // The host name is the subdomain joined to the configured domain string resource. For
        // example, subdomain "demo" with domain "host.test" shows "demo.host.test".
        subdomain += "." + context.getString(R.string.config_domain);

        subdomainTextView.setText(subdomain);
        //</editor-fold>

        view.setTag(conferenceId);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.conference_list_item, parent, false);

        return view;
    }
}
