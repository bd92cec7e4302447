/*
 * Shows the benefits screen, with the social login and signup buttons visible only when the
 * conference allows OAuth or open signup.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvotor.core.R;

public class BenefitsActivity extends BaseActivity {

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.benefits);

        View button = findViewById(R.id.social_login_button);

        if (getConference().isOauth()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        button = findViewById(R.id.signup_button);

        if (getConference().isOpen()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void login(View view) {
        // Login runs the base logout flow with a loading message, so the user reaches the login
        // screen through onLogoutSuccess.
        logout(getString(R.string.loading));
    }

    public void signup(View view) {
        Intent intent = new Intent(this, UserEditActivity.class);
        startActivity(intent);
    }

    public void socialLogin(View view) {
        Intent intent = new Intent(this, SocialLoginActivity.class);
        startActivity(intent);
    }

}
