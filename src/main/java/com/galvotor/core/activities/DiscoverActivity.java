/*
 * Shows attendees, exhibitors and agenda as three tabs, in that order. A TabManager swaps a list
 * fragment into the real tab content view for each tab. The selected tab's tag is saved on
 * rotation and restored once all tabs exist. getCurrentFragmentTag exposes that tag so the base
 * list activity can reach the visible fragment.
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

public class DiscoverActivity extends BaseListActivity {
    private static final String TAG = "DiscoverActivity";
    
    /**
     * These tags name both the tabs and the fragments behind them, so they must stay distinct.
     */
    public static final String TAG_USERS = "discover_users";
    public static final String TAG_EXHIBITORS = "discover_exhibitors";
    public static final String TAG_EVENTS = "discover_events";

    private TabHost mTabHost;
    private TabManager mTabManager;
    private TabWidget mTabWidget;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);
        
        setDefaultTitle(R.string.discover);
        
        // Reuses the my_event layout and, in onCreateOptionsMenu, the my_event menu.
        setContentView(R.layout.my_event);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
        // setup() must run before any tab is added, because TabHost is found by id rather than
        // created by a TabActivity.
        mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        
        setupUsersTab();
        
        setupExhibitorsTab();

        setupEventsTab();

        // Restoring happens after all three tabs are added, since setCurrentTabByTag can only
        // select an existing tab.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
    }
    
    public void setupUsersTab() {
        mTabManager.addTab(mTabHost.newTabSpec(TAG_USERS).setIndicator(
                buildIndicator(R.string.attendees)), UserListFragment.class, null);
    }
    
    public void setupExhibitorsTab() {
        mTabManager.addTab(mTabHost.newTabSpec(TAG_EXHIBITORS).setIndicator(
                buildIndicator(R.string.exhibitors)), ExhibitorListFragment.class, null);
    }
    
    public void setupEventsTab() {
        mTabManager.addTab(mTabHost.newTabSpec(TAG_EVENTS).setIndicator(
                buildIndicator(R.string.agenda)), EventListFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.my_event, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Inflated against the tab widget without attaching, so the indicator gets the widget's layout
     * parameters while TabHost does the attaching itself.
     */
    private View buildIndicator(int textResId) {
        final TextView tv = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator,
                mTabWidget, false);
        tv.setText(textResId);
        return tv;
    }
    
    @Override
    public String getCurrentFragmentTag() {        
        return mTabHost.getCurrentTabTag();
    }
    
}
