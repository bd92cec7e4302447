/*
 * Adds list behaviour on top of BaseActivity by forwarding search and sort events to the
 * BaseListFragment found by tag. The chosen sort index is kept here and handed to the sort dialog
 * as the preselected option. The current fragment is told to re-sort only when that index changes.
 */
package com.galvotor.core.activities;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.galvotor.core.fragments.BaseListFragment;
import com.galvotor.core.fragments.SortOptionsDialogFragment;
import com.galvotor.core.interfaces.SortOptionsHandler;

public abstract class BaseListActivity extends BaseActivity implements SortOptionsHandler {

    private static final String TAG = "BaseSyncableListActivity";

    public static final String CURRENT_TAB_TAG = "current_tab_tag";

    private static final String TAG_SORT_OPTIONS_DIALOG = "sort_options_dialog";

    /**
     * Index of the selected sort option, starting at the first option.
     */
    private int mCurrentSortItem = 0;

    @Override
    public void onSearchQueryUpdated(String tag) {
        // An empty or null tag, which BaseActivity's getCurrentFragmentTag returns by default,
        // makes this a no-op; the fragment found must be a BaseListFragment or the cast fails.
        if (!TextUtils.isEmpty(tag)) {
            BaseListFragment fragment = (BaseListFragment) getFragmentByTag(tag);

            if (fragment != null) {
                fragment.onSearchQueryUpdated();
            }
        }
    }

    @Override
    public void onSearchQueryCleared(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            BaseListFragment fragment = (BaseListFragment) getFragmentByTag(tag);

            if (fragment != null) {
                fragment.onSearchQueryCleared();
            }
        }
    }

    @Override
    public void handleSortSelection(int which) {
        // Picking the option already selected does nothing. For example, with 0 current, choosing
        // 2 stores 2 and notifies the fragment, and choosing 2 again does nothing.
        if (which != mCurrentSortItem) {
            mCurrentSortItem = which;

            BaseListFragment fragment = (BaseListFragment) getFragmentByTag(getCurrentFragmentTag());

            if (fragment != null) {
                fragment.onSortOptionsUpdated();
            }
        }
    }

    @Override
    public void showSortOptionsDialog() {
        DialogFragment dialog = SortOptionsDialogFragment.newInstance(getSortOptionsResId(), getCurrentSortItem());

        dialog.show(getSupportFragmentManager(), TAG_SORT_OPTIONS_DIALOG);
    }

    /**
     * Subclasses return the resource holding their sort options; the base returns 0.
     */
    public int getSortOptionsResId() {
        return 0;
    }

    public int getCurrentSortItem() {
        return mCurrentSortItem;
    }

}
