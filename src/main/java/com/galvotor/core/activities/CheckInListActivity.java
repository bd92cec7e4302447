/*
 * Shows check-ins in two tabs, chatter and check_ins, each backed by a CheckInListFragment that
 * TabManager places in the realtabcontent container. The selected tab tag is saved under
 * current_tab_tag and restored on creation, either from that saved state or, on a fresh start,
 * from an intent extra of the same name, with chatter as the default. The post menu item opens
 * ChatterEntryActivity. getCurrentFragmentTag reports the selected tab's tag to the base list
 * activity.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;
import com.galvotor.core.fragments.CheckInListFragment;
import com.galvotor.core.util.TabManager;

public class CheckInListActivity extends BaseListActivity {

    private static final String TAG = "CheckInListActivity";

    public static final String TAG_CHATTER = "chatter";
    public static final String TAG_CHECK_INS = "check_ins";

    private static final String TAG_CHATTER_ENTRY_DIALOG = "chatter_entry_dialog";

    private boolean mRegisteredReceiver;

    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private TabManager mTabManager;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.check_in_list_fragment);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

        // setup must run before tabs are added when the TabHost is found through findViewById.
        mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // Tabs are added before one is selected, since setCurrentTabByTag can only match a tag
        // that already exists.
        setupChatterTab();
        setupCheckInsTab();

        mTabHost.setCurrentTabByTag(figureCurrentTabTag(savedInstanceState));
    }

    public String figureCurrentTabTag(Bundle savedInstanceState) {
        String tag;
        // Saved state wins over the intent, so after recreation the last selected tab returns.
        // Example: no saved state and no extra gives null, which the emptiness check turns into
        // chatter.
        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("current_tab_tag");
        } else {
            tag = getIntent().getStringExtra("current_tab_tag");
        }

        if (TextUtils.isEmpty(tag)) {
            tag = TAG_CHATTER;
        }

        return tag;
    }

    public void setupChatterTab() {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAG_CHATTER).setIndicator(buildIndicator(R.string.chatter));
        // Both tabs use the same fragment class with no arguments and differ only by tag.
        mTabManager.addTab(tabSpec, CheckInListFragment.class, null);
    }

    public void setupCheckInsTab() {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAG_CHECK_INS).setIndicator(buildIndicator(R.string.check_ins));
        mTabManager.addTab(tabSpec, CheckInListFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("current_tab_tag", mTabHost.getCurrentTabTag());

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.check_ins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.menu_post_to_chatter) {
            showChatterEntryDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void showChatterEntryDialog() {
        Intent i = new Intent(this, ChatterEntryActivity.class);
        startActivity(i);
    }

    @Override
    public String getCurrentFragmentTag() {
        return mTabHost.getCurrentTabTag();
    }

    private View buildIndicator(int textId) {
        LayoutInflater li = getLayoutInflater();
        // Inflated against the tab widget for its layout parameters but not attached, because the
        // TabHost attaches the indicator itself.
        TextView indicator = (TextView) li.inflate(R.layout.tab_indicator, mTabWidget, false);
        indicator.setText(textId);

        return indicator;
    }
}
