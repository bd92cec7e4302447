package com.galvotor.core.adapters;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleExpandableListAdapter over groups some of which have an empty child list, such as parent
 * tags with no child tags. Such a group is still listed, and expanding it shows nothing.
 */
public class SimpleExpandableListAdapterWithEmptyGroups extends SimpleExpandableListAdapter {

    public SimpleExpandableListAdapterWithEmptyGroups(Context context,
            List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
            int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout,
                childFrom, childTo);
    }
}
