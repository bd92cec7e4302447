/*
 * Shows the inbox, sent and archived message boxes as tabs, each backed by MessageListFragment
 * under a TabManager. The starting tab comes from saved state, then from an intent extra, then
 * defaults to the inbox. It is saved under the same key on rotation. The current tab tag is also
 * what getCurrentFragmentTag returns.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.fragments.MessageListFragment;
import com.galvotor.core.util.TabManager;

public class MessageListActivity extends BaseListActivity {

    private static final String TAG = "MessageListActivity";

    /**
     * These tags name the tabs, and TAG_INBOX is also what MessageActivity compares its
     * MESSAGE_BOX extra against.
     */
    public static final String TAG_INBOX = "inbox";
    public static final String TAG_SENT = "sent";
    public static final String TAG_ARCHIVED = "archived";

    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private TabManager mTabManager;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setDefaultTitle(R.string.messages);
        setContentView(R.layout.message_list_fragment);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mTabHost.setup();

        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // add Inbox tab
        setupInboxTab();

        // add Sent tab
        setupSentTab();

        // add Archived tab
        setupArchivedTab();

        // The tab is chosen after all three tabs exist, so the tag can match one of them.
        mTabHost.setCurrentTabByTag(figureCurrentTabTag(savedInstanceState));
    }

    /**
     * Saved state wins, then the "current_tab_tag" intent extra, and an empty or missing result
     * falls back to the inbox. For example, a fresh launch without the extra opens "inbox".
     */
    public String figureCurrentTabTag(Bundle savedInstanceState) {
        String result;

        if(savedInstanceState != null) {
            result = savedInstanceState.getString("current_tab_tag");
        } else {
            result = getIntent().getStringExtra("current_tab_tag");
        }

        if(TextUtils.isEmpty(result)) {
            result = MessageListActivity.TAG_INBOX;
        }

        return result;
    }

    public void setupInboxTab() {
        // All three tabs use MessageListFragment and differ only in tag and label.
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_INBOX).setIndicator(
                        buildIndicator(R.string.inbox)), MessageListFragment.class, null);
    }

    public void setupSentTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_SENT).setIndicator(
                        buildIndicator(R.string.sent)), MessageListFragment.class, null);
    }

    public void setupArchivedTab() {
        mTabManager.addTab(
                mTabHost.newTabSpec(TAG_ARCHIVED).setIndicator(
                        buildIndicator(R.string.archived)), MessageListFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read by figureCurrentTabTag.
        outState.putString("current_tab_tag", mTabHost.getCurrentTabTag());

        super.onSaveInstanceState(outState);
    }

    public void launchComposeActivity() {
        Intent intent = new Intent(this, MessageComposeActivity.class);
        startActivity(intent);
    }

    @Override
    public String getCurrentFragmentTag() {
        return mTabHost.getCurrentTabTag();
    }

    /**
     * The indicator is inflated against mTabWidget for layout params but not attached, and the
     * TabHost adds it.
     */
    private View buildIndicator(int textResource) {
        TextView indicator = (TextView) getLayoutInflater().inflate(
                R.layout.tab_indicator, mTabWidget, false);
        indicator.setText(textResource);

        return indicator;
    }

}
