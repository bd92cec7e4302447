/*
 * Lists exhibitors grouped by sponsorship, using a header layout on the first row of each group. A
 * group starts where a row's sponsorship_name differs from the previous row's. The cursor must
 * therefore be sorted by sponsorship for each group to appear only once. getItemViewType and
 * newView make the same header-or-normal choice, so recycled views match their rows. Both layouts
 * are filled by ExhibitorDataBinder.
 */
package com.galvotor.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvotor.core.R;
import com.galvotor.core.binders.ExhibitorDataBinder;

public class SponsorListAdapter extends CursorAdapter {

    private static final String TAG = SponsorListAdapter.class.getSimpleName();

    /**
     * There are two layouts, header and normal, so the list only recycles each kind into rows of
     * the same kind.
     */
    private static final int VIEW_TYPE_COUNT = 2;

    private static final int VIEW_TYPE_HEADER_ITEM = 0;
    private static final int VIEW_TYPE_NORMAL_ITEM = 1;

    private LayoutInflater mInflater;
    private ExhibitorDataBinder mBinder;

    public SponsorListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mInflater = LayoutInflater.from(context);
        mBinder = new ExhibitorDataBinder(context.getApplicationContext());
    }

    @Override
    public int getViewTypeCount() {
        return(VIEW_TYPE_COUNT);
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // The first row always starts a group, since there is no previous row to compare with.
        if(position == 0) {
            type = VIEW_TYPE_HEADER_ITEM;
        } else {
            boolean newGroup;

            Cursor cursor = getCursor();
            // This moves the adapter's shared cursor. isNewGroup leaves it back on this same
            // position.
            cursor.moveToPosition(position);

            newGroup = isNewGroup(cursor, position);

            if(newGroup) {
                type = VIEW_TYPE_HEADER_ITEM;
            } else {
                type = VIEW_TYPE_NORMAL_ITEM;
            }
        }

        return(type);
    }

    private boolean isNewGroup(Cursor cursor, int position) {
        boolean newGroup;
        int columnIndex = cursor.getColumnIndex("sponsorship_name");

        String currentSponsorship = cursor.getString(columnIndex);

        // Peeks at the previous row, then moves back so the caller still sees the current row. For
        // example, sponsorships Gold, Gold, Silver give header, normal, header for positions 0, 1
        // and 2.
        cursor.moveToPosition(position - 1);

        String oldSponsorship = cursor.getString(columnIndex);

        cursor.moveToPosition(position);

        if(currentSponsorship.equals(oldSponsorship)) {
            newGroup = false;
        } else {
            newGroup = true;
        }

        return(newGroup);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Both view types are filled by the same binder call.
        mBinder.bindListItem(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter has already moved the cursor to the row being created, so its position
        // picks the layout the same way getItemViewType does.
        int position = cursor.getPosition();

        int viewType;

        if(position == 0) {
            viewType = VIEW_TYPE_HEADER_ITEM;
        } else {
            boolean newGroup = isNewGroup(cursor, position);

            if(newGroup) {
                viewType = VIEW_TYPE_HEADER_ITEM;
            } else {
                viewType = VIEW_TYPE_NORMAL_ITEM;
            }
        }

        View view = null;

        switch(viewType) {
            case VIEW_TYPE_HEADER_ITEM:
                view = mInflater.inflate(R.layout.exhibitor_list_item_with_header, parent, false);

                View header = view.findViewById(R.id.sponsorship_header);

                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dummy click listener to disallow clicks from passing through to the
                        // underlying list item.
                    }
                });

                break;
            case VIEW_TYPE_NORMAL_ITEM:
                view = mInflater.inflate(R.layout.exhibitor_list_item, parent, false);
                break;
        }

        return(view);
    }
}
