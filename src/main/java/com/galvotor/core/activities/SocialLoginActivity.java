package com.galvotor.core.activities;

import android.os.Bundle;

import com.janrain.android.engage.JREngage;
import com.galvotor.core.R;

/**
 * Activity hosting the social login list.
 */
public class SocialLoginActivity extends BaseActivity {

    /**
     * The Janrain application ID
     */
    private static String ENGAGE_APP_ID = "YOUR_ENGAGE_APP_ID";

    /**
     * The URL to be used for tokens
     */
    private static String ENGAGE_TOKEN_URL = "";

    @Override
    public void zOnCreate(final Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.social_login_list_fragment);
        setupBanner();

        // Runs after the layout and banner are set, with this activity as context and a null last
        // argument.
        JREngage.initInstance(this, ENGAGE_APP_ID, ENGAGE_TOKEN_URL, null);

    }
}
