/*
 * Shows exhibitors and sponsors as tabs, plus a "my exhibitors" tab for signed-in users, each tab
 * backed by a list fragment that a TabManager swaps into the realtabcontent container. The TabHost
 * is set up first, then the tabs are added in a fixed order, and only then is a saved tab
 * restored, so the restored tag can match an existing tab. The current tab tag is saved on
 * rotation under "tab". It is also returned by getCurrentFragmentTag, which getSortOptionsResId
 * uses to pick which sort options to offer.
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
import com.galvotor.core.fragments.ExhibitorListFragment;
import com.galvotor.core.fragments.SponsorListFragment;
import com.galvotor.core.util.TabManager;

public class ExhibitorListActivity extends BaseListActivity {

    private static final String TAG = "ExhibitorListActivity";

    /**
     * These tags name the TabHost tabs and are the values returned by getCurrentFragmentTag, so
     * they must stay distinct.
     */
    public static final String TAG_EXHIBITORS = "exhibitors";
    public static final String TAG_SPONSORS = "sponsors";
    public static final String TAG_MY_EXHIBITORS = "my_exhibitors";

    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private TabManager mTabManager;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);
        setDefaultTitle(R.string.exhibitors);
        setContentView(R.layout.exhibitor_list_fragment);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // A TabHost found with findViewById must have setup() called before any tab is added.
        mTabHost.setup();

        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // add Exhibitors tab
        setupExhibitorsTab();

        // add Sponsors tab
        setupSponsorsTab();

        // Anonymous users get only two tabs, so the third tag exists only for signed-in users.
        if(!getConfig().isAnonymousUser()) {
            // add My Exhibitors tab
            setupMyExhibitorsTab();
        }

        // This runs after every tab is added so that the tag saved under "tab" can be found among
        // them.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    public void setupExhibitorsTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_EXHIBITORS).setIndicator(
                        buildIndicator(R.string.exhibitors)), ExhibitorListFragment.class, null);
    }

    public void setupSponsorsTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_SPONSORS).setIndicator(
                        buildIndicator(R.string.sponsors)), SponsorListFragment.class, null);
    }

    /**
     * This tab uses the same ExhibitorListFragment class as the Exhibitors tab, and here the two
     * differ only in tag and label.
     */
    public void setupMyExhibitorsTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_MY_EXHIBITORS).setIndicator(
                        buildIndicator(R.string.my_exhibitors)), ExhibitorListFragment.class, null);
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
        inflater.inflate(R.menu.exhibitors, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getSortOptionsResId() {
        // Only the Sponsors tab gets the sponsorship sort options, and every other tab, including
        // "my_exhibitors", gets the exhibitor options.
        return getCurrentFragmentTag().equals(TAG_SPONSORS) ? R.array.sponsorship_sort_options
                : R.array.exhibitor_sort_options;
    }

    @Override
    public String getCurrentFragmentTag() {
        return mTabHost.getCurrentTabTag();
    }

    private View buildIndicator(int textResource) {
        // Passing mTabWidget as parent with attachToRoot false gives the view the widget's layout
        // params, while the TabHost attaches it itself.
        TextView indicator = (TextView) getLayoutInflater().inflate(
                R.layout.tab_indicator, mTabWidget, false);
        indicator.setText(textResource);

        return indicator;
    }

}
