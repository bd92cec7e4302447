/*
 * Shows the agenda as tabbed event lists, with a my-schedule tab only for signed-in users. Both
 * tabs use EventListFragment, told apart by tag. The activity keeps the selected day as an index
 * and a label. The day dialog is opened with the current index and reports picks to
 * handleDaySelection. That method stores the new day and tells the visible fragment to reload.
 * Fragments read the day through the getters.
 */
package com.galvotor.core.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;
import com.galvotor.core.fragments.DayFiltersDialogFragment;
import com.galvotor.core.fragments.EventListFragment;
import com.galvotor.core.util.TabManager;

public class EventListActivity extends BaseListActivity {
    private static final String TAG = "EventListActivity";

    private static final String TAG_DAY_FILTERS_DIALOG = "day_filters_dialog";
    
    public static final String TAG_AGENDA = "agenda";
    public static final String TAG_MY_SCHEDULE = "my_schedule";
    
    private TabHost mTabHost;
    private TabManager mTabManager;
    private TabWidget mTabWidget;
    /**
     * Index and label start at 0 and "All Days" and are not saved on rotation, so a recreated
     * activity returns to that default.
     */
    private int mCurrentDateIndex = 0;
    private String mCurrentDate = "All Days";
    
    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);
        
        setDefaultTitle(R.string.agenda);
        
        setContentView(R.layout.event_list_fragment);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget)findViewById(android.R.id.tabs);
        mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        
        setupAgendaTab();
        
        // Anonymous users get only the agenda tab, so TAG_MY_SCHEDULE may never exist as a tab.
        if (!getConfig().isAnonymousUser()) {
            setupMyScheduleTab();
        }

        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
    }
    
    public String getCurrentDate() {
        return mCurrentDate;
    }
    
    public int getCurrentDateIndex() {
        return mCurrentDateIndex;
    }
    
    public void setupAgendaTab() {
        // The literal tag equals TAG_AGENDA, which is how fragments and getCurrentFragmentTag
        // recognise this tab.
        mTabManager.addTab(mTabHost.newTabSpec("agenda").setIndicator(
                buildIndicator(R.string.agenda)), EventListFragment.class, null);
    }
    
    public void setupMyScheduleTab() {
        // The literal tag equals TAG_MY_SCHEDULE; it is the same fragment class as the agenda,
        // distinguished only by this tag.
        mTabManager.addTab(mTabHost.newTabSpec("my_schedule").setIndicator(
                buildIndicator(R.string.my_schedule)), EventListFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.events, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        
        if (item.getItemId() == R.id.menu_switch_day) {
            showDayFiltersDialog();
            returnVal = true;
        }
        else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }
    
    @Override
    public String getCurrentFragmentTag() {        
        return mTabHost.getCurrentTabTag();
    }
    
    private View buildIndicator(int textResId) {
        final TextView tv = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator,
                mTabWidget, false);
        tv.setText(textResId);
        return tv;
    }
    
    @Override
    public int getSortOptionsResId() {
        return R.array.event_sort_options;
    }
    
    public void showDayFiltersDialog() {
        // The dialog is seeded with the current index so it can mark the day already chosen.
        DialogFragment newFragment = DayFiltersDialogFragment.newInstance(mCurrentDateIndex);
        newFragment.show(getSupportFragmentManager(), TAG_DAY_FILTERS_DIALOG);
    }
    
    /**
     * Reacts only to a real change: picking index 0 with "All Days" again does nothing, while
     * picking index 2 stores it and reloads. Only the fragment of the visible tab is told, and a
     * missing fragment is skipped.
     */
    public void handleDaySelection(int position, String text) {
        if (!text.equals(mCurrentDate) || position != mCurrentDateIndex) {
            mCurrentDate = text;
            mCurrentDateIndex = position;
            
            EventListFragment fragment = (EventListFragment)getFragmentByTag(getCurrentFragmentTag());
            if (fragment != null) {
                fragment.onDayFiltersUpdated();
            }
        }
    }

    
}
