/*
 * Hosts the compose fragment and adds a send item to the menu. Selecting it asks the fragment to
 * send, and every other item goes to the superclass.
 */
package com.galvotor.core.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;
import com.galvotor.core.fragments.MessageComposeFragment;

public class MessageComposeActivity extends BaseActivity {

    private static final String TAG = "MessageComposeActivity";

    /**
     * Public extra keys for callers that open this screen with a recipient and subject.
     */
    public static final String TO_ID = "to_id";
    public static final String TO_TYPE_ID = "to_type_id";
    public static final String TO_TEXT = "to_text";
    public static final String SUBJECT = "subject";

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.message_compose);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.message_compose, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int menuItemId = item.getItemId();
        if(menuItemId == R.id.menu_send_message) {
            MessageComposeFragment fragment = (MessageComposeFragment) getFragment(R.id.message_compose_fragment);
            if (fragment != null) {
                fragment.sendMessage();
            }

            // Send is reported as handled even when the fragment is missing, so it never reaches
            // the superclass.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
