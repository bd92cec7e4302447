/*
 * Shows one user's profile, whose id comes from the USER_ID long extra of the launching intent, or
 * 0 when that extra is absent. The edit menu appears only when that id equals the signed-in user's
 * id from the configuration. Choosing it opens UserProfileActivity with the same id.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;

public class UserActivity extends BaseActivity {

    private static final String TAG = "UserActivity";
    public static String USER_ID = "user_id";

    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);

        setContentView(R.layout.user);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        // Compares the profile id against the configured user id, for example 42 against 42, so
        // the edit item shows only on the user's own profile.
        if (getProfileUserId() == getConfig().getUserId().longValue()) {
            final MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.user_edit, pMenu);
        }

        return super.onCreateOptionsMenu(pMenu);
    }

    public long getProfileUserId() {
        final Intent intent = getIntent();
        return intent.getLongExtra(USER_ID, 0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem pItem) {
        boolean result = false;

        final int itemId = pItem.getItemId();
        if (itemId == R.id.user_profile_edit) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra(UserProfileActivity.USER_ID, getProfileUserId());
            startActivity(intent);

            result = true;
        } else {
            // Any item other than edit is left to the base class, and its result is returned
            // unchanged.
            result = super.onOptionsItemSelected(pItem);
        }

        return result;
    }

}
