/*
 * Shows one exhibitor by inflating the exhibitor layout, and exposes key names for the exhibitor
 * id extra and a contacts tag.
 */
package com.galvotor.core.activities;

import android.os.Bundle;

import com.galvotor.core.R;

public class ExhibitorActivity extends BaseActivity {
    private static final String TAG = "ExhibitorActivity";
    
    public static String EXHIBITOR_ID = "exhibitor_id";
    
    public static final String TAG_EXHIBITOR_CONTACTS = "exhibitor_contacts";
    
    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.exhibitor);
    }

}
