/*
 * Shows a single event. Its options menu gains a show-on-map item when the launching intent
 * carries a positive map id, and that item opens MapActivity with the map and feature ids.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.core.R;

public class EventActivity extends BaseActivity {

    private static final String TAG = "EventActivity";
    
    public static final String EVENT_ID = "event_id";
    
    public static final String FEATURE_ID = "feature_id";
    
    public static final String MAP_ID = "map_id";
    
    private Long mFeatureId;
    private Long mMapId;
    
    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);
        
        setContentView(R.layout.event);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        // The ids are read here rather than in zOnCreate, so onOptionsItemSelected depends on the
        // menu having been created first. A missing extra gives -1; unboxing a primitive long, the
        // value is never null.
        mMapId = getIntent().getLongExtra(MAP_ID, -1);
        mFeatureId = getIntent().getLongExtra(FEATURE_ID, -1);
        
        if (mMapId != null && mMapId > 0) {
            inflater.inflate(R.menu.event_with_map, menu);
        }
        else {
            inflater.inflate(R.menu.event, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        
        if (item.getItemId() == R.id.menu_show_on_map) {
            Intent intent = new Intent(this, MapActivity.class);
            // MapActivity receives the ids under the upper-case keys MAP_ID and FEATURE_ID, not
            // under this class's constants.
            intent.putExtra("MAP_ID", mMapId);
            intent.putExtra("FEATURE_ID", mFeatureId);
            startActivity(intent);
            returnVal = true;
        }
        else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
