/*
 * Shows web links from a cursor, each as an icon and a label chosen from the link's type id, and
 * stores the link text on the row view. newView inflates the item layout, and bindView fills it
 * for each row.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.models.WebLink;

public class WebLinkListAdapter extends CursorAdapter {

    private final static String TAG = WebLinkListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    public WebLinkListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //<editor-fold desc="Cursor processing">
        int linkTypeId = cursor.getInt(cursor.getColumnIndex("link_type_id"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        //</editor-fold>

        view.setTag(link);

        ImageView networkImageView = (ImageView) view.findViewById(R.id.network_image);
        // The icon and the label both come from WebLink lookups on the same type id, which keeps
        // them consistent for each row.
        networkImageView.setImageResource(WebLink.getImageResIdFromTypeId(linkTypeId));

        TextView networkTypeView = (TextView) view.findViewById(R.id.network_type);
        networkTypeView.setText(WebLink.getKeyFromTypeId(linkTypeId));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.web_link_list_item, parent, false);

        return view;
    }
}
