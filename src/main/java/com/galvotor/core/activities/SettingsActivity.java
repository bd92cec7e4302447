/*
 * Shows the settings screen and opens its two dialogs. showLogoutDialog and showSupportDialog each
 * create a fresh dialog fragment and show it through the support fragment manager under its own
 * tag.
 */
package com.galvotor.core.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galvotor.core.R;
import com.galvotor.core.fragments.LogoutConfirmationDialogFragment;
import com.galvotor.core.fragments.MessageDialogFragment;

public class SettingsActivity extends BaseActivity {

    public static final String TAG_ALL = "all";

    private static final String TAG_LOGOUT_CONFIRMATION_DIALOG = "logout_confirmation_dialog";
    private static final String TAG_SUPPORT_MESSAGE_DIALOG = "support_message_dialog";

    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);

        setDefaultTitle(R.string.settings);
        setContentView(R.layout.settings_fragment);

    }

    /**
     * Returns the fixed TAG_ALL whatever the state, unlike UserListActivity, whose tag follows the
     * selected tab.
     */
    @Override
    public String getCurrentFragmentTag() {
        return TAG_ALL;
    }

    public void showLogoutDialog() {
        final DialogFragment dialog = new LogoutConfirmationDialogFragment();
        dialog.show(getSupportFragmentManager(), TAG_LOGOUT_CONFIRMATION_DIALOG);
    }


    public void showSupportDialog() {
        final DialogFragment dialog = new MessageDialogFragment();
        dialog.show(getSupportFragmentManager(), TAG_SUPPORT_MESSAGE_DIALOG);
    }

}
