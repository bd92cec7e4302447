/*
 * Groups the user's own contacts, exhibitors and schedule as tabs, each showing a different list
 * fragment under a TabManager. The TabHost is set up and all three tabs are added before any saved
 * tab is restored. The current tag is saved under "tab" and returned by getCurrentFragmentTag, and
 * the options menu comes from the my_event resource.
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
import com.galvotor.core.fragments.EventListFragment;
import com.galvotor.core.fragments.ExhibitorListFragment;
import com.galvotor.core.fragments.UserListFragment;
import com.galvotor.core.util.TabManager;

public class MyEventActivity extends BaseListActivity {

    private static final String TAG = "MyEventActivity";

    public static final String TAG_MY_CONTACTS = "my_contacts";
    /**
     * This has the same value as ExhibitorListActivity.TAG_MY_EXHIBITORS, so both screens report
     * the same fragment tag for this list.
     */
    public static final String TAG_MY_EXHIBITORS = "my_exhibitors";
    public static final String TAG_MY_SCHEDULE = "my_schedule";

    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private TabManager mTabManager;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setDefaultTitle(R.string.my_event);
        setContentView(R.layout.my_event);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // setup() must come before adding tabs, since this TabHost was found with findViewById.
        mTabHost.setup();

        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // add My Contacts tab
        setupMyContactsTab();

        // add My Exhibitors tab
        setupMyExhibitorsTab();

        // add My Schedule tab
        setupMyScheduleTab();

        // The tag saved under "tab" is restored only after every tab exists, and a fresh launch
        // starts on the first tab added, My Contacts.
        if(savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    public void setupMyContactsTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_MY_CONTACTS).setIndicator(
                        buildIndicator(R.string.my_contacts)), UserListFragment.class, null);
    }

    /**
     * This reuses ExhibitorListFragment, the same class as the exhibitor tabs on
     * ExhibitorListActivity.
     */
    public void setupMyExhibitorsTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_MY_EXHIBITORS).setIndicator(
                        buildIndicator(R.string.my_exhibitors)), ExhibitorListFragment.class, null);
    }

    public void setupMyScheduleTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_MY_SCHEDULE).setIndicator(
                        buildIndicator(R.string.my_schedule)), EventListFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "tab" must match the one read back in zOnCreate.
        outState.putString("tab", mTabHost.getCurrentTabTag());

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.my_event, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String getCurrentFragmentTag() {
        return mTabHost.getCurrentTabTag();
    }

    private View buildIndicator(int textResource) {
        // The indicator is inflated with mTabWidget as parent for layout params but not attached,
        // so the TabHost can add it itself.
        TextView indicator = (TextView) getLayoutInflater().inflate(
                R.layout.tab_indicator, mTabWidget, false);
        indicator.setText(textResource);

        return indicator;
    }

}
