package com.galvotor.core.adapters;

import android.content.Context;

import com.galvotor.core.fragments.TagListFragment;

/**
 * TagExpandableListAdapter for SDK versions below 9: the same groups, children, binding and
 * loading.
 */
public class CompatTagExpandableListAdapter extends TagExpandableListAdapter {

    public CompatTagExpandableListAdapter(Context context, TagListFragment fragment,
            int groupLayout, int childLayout, String[] groupFrom, int[] groupTo,
            String[] childFrom, int[] childTo) {
        super(context, fragment, groupLayout, childLayout, groupFrom, groupTo, childFrom, childTo);
    }
}
