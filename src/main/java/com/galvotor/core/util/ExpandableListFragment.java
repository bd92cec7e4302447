package com.galvotor.core.util;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Fragment around an ExpandableListView, in the manner of ListFragment. Subclasses inflate a
 * layout holding an ExpandableListView with the id @android:id/list in onCreateView, and set the
 * adapter once the view exists (onActivityCreated).
 */
public class ExpandableListFragment extends Fragment
{
    private static final String TAG = ExpandableListFragment.class.getSimpleName();

    private ExpandableListView mList;

    public void setListAdapter(ExpandableListAdapter adapter)
    {
        getExpandableListView().setAdapter(adapter);
    }

    public ExpandableListView getExpandableListView()
    {
        if (mList == null) {
            mList = (ExpandableListView) getView().findViewById(android.R.id.list);
        }
        return mList;
    }

    @Override
    public void onDestroyView()
    {
        mList = null;
        super.onDestroyView();
    }
}
