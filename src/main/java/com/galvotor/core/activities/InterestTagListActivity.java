/*
 * Lets the user pick interest tags, and when opened with a "redirect_to" class name it also acts
 * as a step in a sign-up chain. In that case the Skip button is shown. Saving or skipping marks
 * tag selection complete and opens the named activity, and Back exits the app through
 * LoginActivity. The redirect value is kept across recreation through the saved state.
 */
package com.galvotor.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvotor.core.R;
import com.galvotor.core.fragments.InterestTagListFragment;

public class InterestTagListActivity extends BaseActivity {

    /**
     * Fully qualified class name of the activity to open next, or null or empty when the screen
     * was opened on its own.
     */
    private String mRedirect;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        // Saved state takes precedence, so the redirect survives recreation even though the
        // original intent may be re-read.
        if(savedInstanceState != null){
            mRedirect = savedInstanceState.getString("redirect_to");
        } else {
            mRedirect = getIntent().getStringExtra("redirect_to");
        }

        setContentView(R.layout.interest_tag_list_fragment);

        View v = findViewById(R.id.skip_button);
        // Skip is offered only within the redirect flow, which also keeps skip from running with
        // no class name from the button.
        if(!TextUtils.isEmpty(mRedirect)){
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isHome(){
        return(!TextUtils.isEmpty(mRedirect));
    }

    @Override
    public void onBackPressed(){
        // CLOSE_APP_FLAG makes LoginActivity finish itself on resume, and CLEAR_TOP removes what
        // sits above it, so Back here leaves the app rather than returning to earlier steps.
        if(isHome()){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(LoginActivity.CLOSE_APP_FLAG, true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("redirect_to", mRedirect);
    }

    /**
     * Listener for the "Save" button.
     *
     * @param v
     *            Save button view.
     */
    public void saveSelection(View v) {
        InterestTagListFragment fragment = (InterestTagListFragment)getFragment(R.id.interest_tag_list_fragment);
        fragment.saveSelection();
        // After saving, the redirect flow moves on exactly as Skip does.
        if(!TextUtils.isEmpty(mRedirect)){
            skip(null);
        }
    }

    /**
     * Listener for the "Skip" link.
     *
     * @param v Skip button.
     */
    public void skip(View v){
        try {
            // The completion flag is set before the class is resolved, so it stays set even if the
            // class name cannot be found.
            getConfig().setTagSelectionCompletion(true);
            Class clazz = Class.forName(mRedirect);
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException cnfe){

        }
    }

}
