/*
 * Shows a single map list under a fixed tag, "all", which getCurrentFragmentTag always returns
 * since the screen has no tabs.
 */
package com.galvotor.core.activities;

import android.os.Bundle;

import com.galvotor.core.R;

public class MapListActivity extends BaseListActivity {

    private static final String TAG = "MapListActivity";

    public static final String TAG_ALL = "all";

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setDefaultTitle(R.string.maps);
        setContentView(R.layout.map_list_fragment);
    }

    @Override
    public String getCurrentFragmentTag() {
        return TAG_ALL;
    }

}
