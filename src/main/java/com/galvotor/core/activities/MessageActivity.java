/*
 * Hosts the message fragment and builds its menu from the MESSAGE_BOX extra. Inbox messages get a
 * menu with reply, and other messages get a plain one. Archive and reply items are passed to the
 * fragment when it is present, and any other item goes to the superclass.
 */
package com.galvotor.core.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;
import com.galvotor.core.fragments.MessageFragment;

public class MessageActivity extends BaseActivity {

    private static final String TAG = "MessageActivity";

    /**
     * MESSAGE_BOX carries the tab tag of the originating list, and it is compared with
     * MessageListActivity.TAG_INBOX.
     */
    public static String MESSAGE_ID = "message_id";
    public static String MESSAGE_BOX = "message_box";

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The intent must carry MESSAGE_BOX, because equals is called on the returned string.
        if (getIntent().getStringExtra(MESSAGE_BOX).equals(
                MessageListActivity.TAG_INBOX)) {
            inflater.inflate(R.menu.message_inbox, menu);
        } else {
            inflater.inflate(R.menu.message, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        MessageFragment fragment = (MessageFragment) getFragment(R.id.message_fragment);

        int menuItemId = item.getItemId();
        // Without the fragment, archive and reply are not consumed and fall through to the
        // superclass.
        if (fragment != null) {
            if (menuItemId == R.id.menu_archive_message) {
                fragment.archiveMessage();
                result = true;
            } else if (menuItemId == R.id.menu_reply_message) {
                fragment.replyMessage();
                result = true;
            }
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
