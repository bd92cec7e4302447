/*
 * Top-level screen listing conferences from a ConferenceListFragment declared in its layout. It
 * also answers the base list activity's hooks for the current tag, search updates and sort
 * options. The fixed tag all is always reported, and search updates reach the fragment whatever
 * tag is passed.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.galvotor.core.R;
import com.galvotor.core.fragments.ConferenceListFragment;

public class ConferenceListActivity extends BaseListActivity {

    private static final String TAG = "ConferenceListActivity";

    public static final String TAG_ALL = "all";

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setDefaultTitle(R.string.conferences);

        setContentView(R.layout.conference_list_fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.conferences, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String getCurrentFragmentTag() {
        return TAG_ALL;
    }

    @Override
    public void onSearchQueryUpdated(String tag) {
        ConferenceListFragment fragment = (ConferenceListFragment) getFragment(R.id.conference_list_fragment);
        if (fragment != null) {
            fragment.onSearchQueryUpdated();
        }
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public int getSortOptionsResId() {
        return R.array.conference_sort_options;
    }

    @Override
    public void onBackPressed () {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("close_app", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        finish();
    }
}
