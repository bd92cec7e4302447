/*
 * Lists attendees in tabs managed by TabManager. The all tab is always added, and the my contacts
 * tab only when the configured user is not anonymous. Both tabs use UserListFragment with no
 * arguments. The selected tab's tag is saved under "tab" and restored on recreation, and
 * getCurrentFragmentTag reports that tag, for example all or my_contacts. The sort options and the
 * menu come from resources specific to users.
 */
package com.galvotor.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.galvotor.core.R;
import com.galvotor.core.fragments.UserListFragment;
import com.galvotor.core.util.TabManager;

public class UserListActivity extends BaseListActivity {

    private static final String TAG = "UserListActivity";

    public static final String TAG_ALL = "all";
    public static final String TAG_MY_CONTACTS = "my_contacts";

    private TabHost mTabHost;
    private TabManager mTabManager;
    private TabWidget mTabWidget;

    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);


        setDefaultTitle(R.string.attendees);
        setContentView(R.layout.user_list_fragment);

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget)findViewById(android.R.id.tabs);

        // setup must run before any tab is added when the TabHost is found by id rather than
        // hosted by a TabActivity.
        mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // Order sets the tab positions: all is always first; my contacts, when present, is second.
        setupAllTab();
        if(!getConfig().isAnonymousUser())
            setupMyContactsTab();

        // Restores the tab saved in onSaveInstanceState, for example my_contacts after a rotation.
        if (pSavedInstanceState != null) {
            mTabHost.setCurrentTabByTag(pSavedInstanceState.getString("tab"));
        }
    }

    public void setupAllTab() {
        // Both tabs register the same fragment class with null arguments; here they differ only in
        // tag and label.
        mTabManager.addTab(mTabHost.newTabSpec(TAG_ALL).setIndicator(buildIndicator(R.string.all)), UserListFragment.class, null);
    }

    public void setupMyContactsTab() {
        mTabManager.addTab(mTabHost.newTabSpec(TAG_MY_CONTACTS).setIndicator(buildIndicator(R.string.my_contacts)), UserListFragment.class, null);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tag is saved under the key zOnCreate reads back.
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.users, pMenu);

        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public int getSortOptionsResId() {
        return R.array.user_sort_options;
    }

    @Override
    public String getCurrentFragmentTag() {
        return mTabHost.getCurrentTabTag();
    }

    /**
     * Inflates against mTabWidget so the layout parameters fit the tab strip, but does not attach
     * it; the tab host adds the view it receives through setIndicator.
     */
    private View buildIndicator(final int pResId) {
        final TextView indicatorView = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, mTabWidget, false);
        indicatorView.setText(pResId);
        return indicatorView;
    }
}
