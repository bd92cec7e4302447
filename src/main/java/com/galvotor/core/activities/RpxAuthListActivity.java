package com.galvotor.core.activities;

import android.os.Bundle;

import com.janrain.android.engage.JREngage;
import com.galvotor.core.R;

/**
 * Activity hosting the list for managing the linked social accounts.
 */
public class RpxAuthListActivity extends BaseActivity {

    /**
     * The Janrain application ID
     */
    private static String ENGAGE_APP_ID = "YOUR_ENGAGE_APP_ID";

    /**
     * The URL to be used for tokens
     */
    private static String ENGAGE_TOKEN_URL = "";

    /**
     * Sets the title before the layout, then initialises Janrain Engage with this activity as
     * context so the linked-account list can use it.
     */
    @Override
    public void zOnCreate(final Bundle pSavedInstanceState)
    {
        super.zOnCreate(pSavedInstanceState);

        setDefaultTitle(R.string.manage_social_accounts);

        setContentView(R.layout.rpx_auth_list_fragment);

        // Runs after setContentView, so the list layout is already inflated when Engage is set up.
        JREngage.initInstance(this, ENGAGE_APP_ID, ENGAGE_TOKEN_URL, null);
    }
}
