/*
 * Base for the app's screens. onCreate and onResume run three gates in this order: close-app
 * request, pending upgrade, then authorization. The zOnCreate and zOnResume hooks run only when
 * all three gates pass, so subclasses put their setup in those hooks instead of the lifecycle
 * methods. The class also holds a configuration built on first use, and a search state kept in the
 * intent's query extra and mirrored in the title and the clear-search menu item. Logout sets a
 * flag, shows a progress dialog and runs a LogoutTask; onLogoutSuccess or onLogoutFailure ends it.
 */
package com.galvotor.core.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.asynctasks.LogoutTask;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.fragments.EventActionsDialogFragment;
import com.galvotor.core.fragments.ExhibitorActionsDialogFragment;
import com.galvotor.core.fragments.GenericProgressDialogFragment;
import com.galvotor.core.fragments.UserActionsDialogFragment;
import com.galvotor.core.imageutils.ImageLoader;
import com.galvotor.core.models.Conference;
import com.galvotor.core.util.Log;
import com.galvotor.core.util.UIUtils;

import java.util.HashMap;

public abstract class BaseActivity extends SherlockFragmentActivity {

    public static final String REDIRECT_TO = "redirect_to";

    private static final String TAG = "ActionBarActivity";

    private static final String TAG_LOGOUT_PROGRESS_DIALOG = "logout_progress_dialog";
    private static final String TAG_USER_ACTIONS_DIALOG = "user_actions_dialog";
    private static final String TAG_EVENT_ACTIONS_DIALOG = "event_actions_dialog";
    private static final String TAG_EXHIBITOR_ACTIONS_DIALOG = "exhibitor_actions_dialog";

    /**
     * Title shown by setupActionBarForSearch when no query is active; when it is empty the
     * activity's current title is kept.
     */
    private String mDefaultTitle;

    /**
     * Captured in onCreateOptionsMenu; until then setMenuItemVisiblity does nothing.
     */
    private Menu mMenu;

    private AndroidConfiguration mConfig;

    /**
     * True from logout until onLogoutSuccess or onLogoutFailure. Meanwhile checkAuthorization
     * returns false without redirecting, and checkUpgrade does not start a second logout.
     */
    private boolean mIsLogoutInProgress = false;

    /**
     * Set by updateApp and never cleared in this class, so each instance redirects for an update
     * at most once.
     */
    private boolean mIsUpdateInProgress = false;

    private LogoutTask mLogoutTask;

    private ImageLoader mImageLoader;

    public BaseActivity() {}

    public String getDefaultTitle() {
        return mDefaultTitle;
    }

    public void setDefaultTitle(String title) {
        mDefaultTitle = title;
    }

    public void setDefaultTitle(int id) {
        mDefaultTitle = getString(id);
    }

    /**
     * Built from the application context on first call and reused afterwards; setConfig replaces
     * it.
     */
    public AndroidConfiguration getConfig() {
        if (mConfig == null) {
            mConfig = new AndroidConfiguration(getApplicationContext());
        }

        return mConfig;
    }

    public void setConfig(AndroidConfiguration config) {
        mConfig = config;
    }

    public boolean isLogoutInProgress() {
        return mIsLogoutInProgress;
    }

    public boolean isUpdateInProgress() {
        return mIsUpdateInProgress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The && short-circuits. For example, a LoginActivity asked to close never checks for an
        // upgrade, and a pending upgrade stops before authorization is checked. Each gate returns
        // false only after finishing, redirecting, or while a logout is running.
        if (checkCloseApp() && checkUpgrade() && checkAuthorization()) {
            zOnCreate(savedInstanceState);
        }
    }

    /**
     * Subclasses call super first to get the action bar setup before adding their own.
     */
    public void zOnCreate(Bundle savedInstanceState) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Only non-home screens show the up arrow; onOptionsItemSelected matches this by finishing
        // non-home screens on the home button.
        if (!isHome()) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Subclasses return false to let unauthenticated users in; BaseLoginActivity does.
     */
    public boolean isAuthCheckRequired() {
        return true;
    }

    public boolean checkUpgrade() {
        boolean canContinue = true;

        // A pending upgrade matters only for signed-in users. It forces a logout with destroy set,
        // unless one is already running.
        if (getConfig().isAuthorized()) {
            if (getConfig().isUpgradePending()) {
                canContinue = false;
                if (!isLogoutInProgress()) logout(true);
            }
        }

        return canContinue;
    }

    public boolean checkCloseApp() {
        boolean canContinue = true;

        // Only a LoginActivity reacts, and only to a "close_app" extra set to true, by finishing
        // at once.
        if (this instanceof LoginActivity) {
            Intent intent = getIntent();

            if (intent != null) {
                boolean closeAppFlag = intent.getBooleanExtra("close_app", false);

                if (closeAppFlag) finish();

                if (closeAppFlag) canContinue = false;
            }
        }

        return canContinue;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so getSearchQuery reads the new query, not the one the
        // activity was created with.
        setIntent(intent);

        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The gates run again on every resume because config state such as authorization or a
        // pending upgrade can change while the screen is in the background.
        if (checkCloseApp() && checkUpgrade() && checkAuthorization()) {
            zOnResume();
        }
    }

    public void zOnResume() {
    }

    public boolean checkAuthorization() {
        boolean authorized = false;

        // While a logout runs, this returns false with no redirect, so the hooks are skipped.
        if (!isLogoutInProgress()) {
            // Branches are tried in order: login when auth is required and missing, then an
            // unactivated user goes to UserEditActivity, then the password-setting state goes to
            // SetPasswordActivity. The class checks keep those target screens from redirecting to
            // themselves. A screen that doesn't require auth, opened by a signed-out user, falls
            // through to authorized.
            if (isAuthCheckRequired() && !getConfig().isAuthorized()) {
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP reuses an existing LoginActivity in the task and removes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("show_login_form", true);
                startActivity(intent);
                finish();
            } else if (getConfig().isAuthorized() && getConfig().isUserUnactivated() && getClass() != UserEditActivity.class) {
                Intent intent = new Intent(this, UserEditActivity.class);
                startActivity(intent);
                finish();
            } else if (getConfig().isAuthorized() && getConfig().isUserSettingPasswordState() && getClass() != SetPasswordActivity.class) {
                // test for password reset/setting
                Intent intent = new Intent(this, SetPasswordActivity.class);
                startActivity(intent);
                finish();
            } else {
                authorized = true;
            }
        }

        return authorized;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = super.onCreateOptionsMenu(menu);

        mMenu = menu;

        // Applies the search title and clear-search visibility now that the menu exists; calls
        // made before this point could not change item visibility.
        setupActionBarForSearch();

        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Non-home screens close on the home button, and the event is still passed to super.
            if (!isHome()) finish();
            handled = super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_refresh) {
            handled = super.onOptionsItemSelected(item);
        } else if (itemId == R.id.menu_search) {
            // The boolean result of onSearchRequested is ignored, so the item counts as handled.
            onSearchRequested();
        } else if (itemId == R.id.menu_clear_search) {
            clearSearch(getCurrentFragmentTag());
        } else if (itemId == R.id.menu_sort) {
            showSortOptionsDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void showSortOptionsDialog() {
        // do nothing
    }

    public void goHome() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public Fragment getFragment(int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(id);
    }

    public Fragment getFragmentByTag(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag);
    }

    public void handleIntent() {

        // Only search intents are handled, and subclasses are told of a query only when it is
        // non-empty.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            setupActionBarForSearch();

            if (!TextUtils.isEmpty(getSearchQuery()))
                onSearchQueryUpdated(getCurrentFragmentTag());
        }
    }

    public String getSearchQuery() {
        return getIntent().getStringExtra(SearchManager.QUERY);
    }

    public void onSearchQueryUpdated(String tag) {
        // nothing
    }

    public void onSearchQueryCleared(String tag) {
        // nothing
    }

    public void setupActionBarForSearch() {
        String query = getSearchQuery();

        if (!TextUtils.isEmpty(query)) {
            // The query is shown quoted, for example a query of fair gives the title 'fair'.
            setTitle("'" + query + "'");
            setMenuItemVisiblity(R.id.menu_clear_search, true);
        } else {
            if (TextUtils.isEmpty(getDefaultTitle())) {
                setTitle(getTitle().toString());
            } else {
                setTitle(getDefaultTitle());
            }

            setMenuItemVisiblity(R.id.menu_clear_search, false);
        }
    }

    /**
     * With no active query this does nothing. Otherwise the extra is removed first, so
     * setupActionBarForSearch restores the default title and hides the clear item before the
     * subclass is notified.
     */
    public void clearSearch(String tag) {
        String query = getSearchQuery();

        if (!TextUtils.isEmpty(query)) {
            getIntent().removeExtra(SearchManager.QUERY);
            setupActionBarForSearch();

            onSearchQueryCleared(tag);
        }
    }

    public boolean isHome() {
        return false;
    }

    public void goToUrl(View view) {
        // The view's tag must be a HashMap with a "url" entry; any other tag type fails this cast.
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) view.getTag();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.get("url")));
        startActivity(intent);
    }

    public String getCurrentFragmentTag() {
        return null;
    }

    /**
     * Leaving a tab with an active query clears it for the tab being left, so the query doesn't
     * carry over to the new tab.
     */
    public void onTabChanged(String currentTabTag, String newTabTag) {
        if (!TextUtils.isEmpty(currentTabTag) && !TextUtils.isEmpty(getSearchQuery()))
            clearSearch(currentTabTag);
    }

    public void setMenuItemVisiblity(int id, boolean enabled) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(id);
            if (menuItem != null) menuItem.setVisible(enabled);
        }
    }

    /**
     * The logout overloads all end in logout(String, boolean), with the logging_out message and
     * destroy false as defaults.
     */
    public void logout() {
        logout(getString(R.string.logging_out));
    }

    public void logout(boolean destroy) {
        logout(getString(R.string.logging_out), destroy);
    }

    public void logout(String progressMessage) {
        logout(progressMessage, false);
    }

    public void logout(String progressMessage, boolean destroy) {
        // Set before the task starts so checkAuthorization holds back its redirects while logging
        // out. onLogoutSuccess clears it after the login redirect has started, onLogoutFailure
        // when the logout failed.
        mIsLogoutInProgress = true;

        showProgressDialog(TAG_LOGOUT_PROGRESS_DIALOG, progressMessage);

        // destroy is passed through to the task; checkUpgrade is the caller here that passes true.
        mLogoutTask = new LogoutTask(this, destroy);
        mLogoutTask.execute();
    }

    public void showProgressDialog(String tag, String progressMessage) {
        DialogFragment dialog = GenericProgressDialogFragment.newInstance(progressMessage, false);
        dialog.show(getSupportFragmentManager(), tag);
    }

    public void hideProgressDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getFragmentByTag(tag);
        if (dialog != null) dialog.dismiss();
    }

    /**
     * The task reference and progress dialog are cleared before the user is sent to the login
     * screen.
     */
    public void onLogoutSuccess() {
        mLogoutTask = null;

        hideProgressDialog(TAG_LOGOUT_PROGRESS_DIALOG);
        redirectToLogin();
        mIsLogoutInProgress = false;
    }

    /**
     * Logs, then redirects to login; repeated calls on the same instance are ignored.
     */
    public void updateApp() {
        if (!isUpdateInProgress()) {
            Log.v(TAG, getClass().getName() + " => Upgrading");
            Log.v(TAG, getClass().getName() + " => Redirecting to login page.");

            mIsUpdateInProgress = true;
            redirectToLogin();
        }
    }

    public void redirectToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The redirect carries both the logout and show_login_form flags, unlike the plain
        // redirect in checkAuthorization.
        intent.putExtra("logout", true);
        intent.putExtra("show_login_form", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Class currentActivityClass = getClass();

        // A LoginActivity is not finished here, because it is itself the target brought forward by
        // CLEAR_TOP.
        if (LoginActivity.class != currentActivityClass) finish();
    }

    /**
     * Clearing the flag first lets the auth and upgrade gates work again on the next resume.
     */
    public void onLogoutFailure() {
        mLogoutTask = null;
        mIsLogoutInProgress = false;

        hideProgressDialog(TAG_LOGOUT_PROGRESS_DIALOG);

        Toast.makeText(this, getString(R.string.logout_failed), Toast.LENGTH_SHORT).show();
    }


    public boolean isBrandedApp() {
        return getConfig().isBrandedApp();
    }

    public void showUserActionsDialog(View view) {
        DialogFragment dialog = UserActionsDialogFragment.newInstance(view);
        dialog.show(getSupportFragmentManager(), TAG_USER_ACTIONS_DIALOG);
    }

    public void showEventActionsDialog(View view) {
        DialogFragment dialog = EventActionsDialogFragment.newInstance(view);
        dialog.show(getSupportFragmentManager(), TAG_EVENT_ACTIONS_DIALOG);
    }

    public void showExhibitorActionsDialog(View view) {
        DialogFragment dialog = ExhibitorActionsDialogFragment.newInstance(view);
        dialog.show(getSupportFragmentManager(), TAG_EXHIBITOR_ACTIONS_DIALOG);
    }

    public Conference getConference() {
        return getConfig().getConference();
    }

    public void setupBanner() {
        // A new ImageLoader is built on each call, with the default_banner drawable as its
        // resource.
        mImageLoader = new ImageLoader(this, R.drawable.default_banner);

        ImageView banner = (ImageView) findViewById(R.id.banner);
        mImageLoader.displayImage(getBannerUrl(), banner);
    }

    public String getBannerUrl() {
        Galvotor client = new Galvotor(getConfig(), false);
        // The banner URL depends on the screen density reported by UIUtils.getDpi.
        return client.getAndroidBannerUrl(UIUtils.getDpi(this));
    }

}
