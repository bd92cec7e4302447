/*
 * Shows the settings menu as a list of titles and sends each tap to a screen or a dialog of the
 * hosting SettingsActivity. Anonymous users get only Login and Support; everyone else gets six
 * entries, from My Profile to Logout. The row view puts each title in setting_title, and
 * onListItemClick reads that same text back to decide what to do. The title strings are therefore
 * the keys that link the two methods.
 */
package com.galvotor.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.ChangePasswordActivity;
import com.galvotor.core.activities.InterestTagListActivity;
import com.galvotor.core.activities.RpxAuthListActivity;
import com.galvotor.core.activities.SettingsActivity;
import com.galvotor.core.activities.UserActivity;
import com.galvotor.core.util.NetworkUtils;

public class SettingsFragment extends SherlockListFragment {

    private static final String TAG = "SettingsFragment";

    private static final String ITEM_MY_PROFILE = "My Profile";
    private static final String ITEM_CHANGE_PASSWORD = "Change Password";
    private static final String ITEM_SELECT_INTERESTS = "Areas of Interest";
    private static final String ITEM_MANAGE_SOCIAL_ACCOUNTS = "Manage Social Accounts";
    private static final String ITEM_SUPPORT = "Support";
    private static final String ITEM_LOGOUT = "Logout";
    private static final String ITEM_LOGIN = "Login";

    /**
     * Menu for anonymous users; the array order is the display order.
     */
    private static final String[] ANONYMOUS_USER_ITEMS = {
            ITEM_LOGIN,
            ITEM_SUPPORT
    };

    /**
     * Menu for signed-in users, shown in this order.
     */
    private static final String[] ITEMS = {
            ITEM_MY_PROFILE,
            ITEM_SELECT_INTERESTS,
            ITEM_CHANGE_PASSWORD,
            ITEM_MANAGE_SOCIAL_ACCOUNTS,
            ITEM_SUPPORT,
            ITEM_LOGOUT
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a SettingsActivity, whose configuration decides which
        // menu is shown.
        SettingsActivity parentActivity = (SettingsActivity) getActivity();

        // The menu is chosen once here, so a change in anonymous status shows up only when
        // onActivityCreated runs again.
        String[] items = (parentActivity.getConfig().isAnonymousUser()) ? ANONYMOUS_USER_ITEMS : ITEMS;

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.settings_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row passed in by the list is reused; settings_item is inflated only when no
                // row is given.
                if (convertView == null) {
                    LayoutInflater lf = LayoutInflater.from(getActivity());
                    convertView = lf.inflate(R.layout.settings_item, null);
                }

                TextView itemTitle = (TextView) convertView.findViewById(R.id.setting_title);
                // Writes the title that onListItemClick later reads back from this same view.
                itemTitle.setText(getItem(position));

                return convertView;
            }
        });
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        // The tapped item is identified by its displayed text, not by its position. This keeps
        // matching correct for both menus, whose positions differ.
        TextView textView = (TextView) v.findViewById(R.id.setting_title);
        String itemTitle = textView.getText().toString();
        // getActivity() returns null once the fragment is detached, and the tap is then ignored.
        if (settingsActivity != null) {
            if (itemTitle.equals(ITEM_MY_PROFILE)) {
                // this activity will consume the userId from the intent.
                Intent intent = new Intent(settingsActivity, UserActivity.class);
                // The profile screen opens for the current user's id from the configuration.
                intent.putExtra(UserActivity.USER_ID, settingsActivity.getConfig().getUserId());
                settingsActivity.startActivity(intent);
            } else if (itemTitle.equals(ITEM_CHANGE_PASSWORD)) {
                // Change Password and Manage Social Accounts both need the network. When offline,
                // a short toast explains why and nothing opens.
                if (!NetworkUtils.isDeviceOnline(settingsActivity.getApplicationContext())) {
                    String text = getString(R.string.change_password_network_connectivity_required);
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(settingsActivity, text, duration);
                    toast.show();
                } else {
                    Intent intent = new Intent(settingsActivity, ChangePasswordActivity.class);
                    settingsActivity.startActivity(intent);
                }
            } else if (itemTitle.equals(ITEM_SELECT_INTERESTS)) {
                Intent intent = new Intent(settingsActivity, InterestTagListActivity.class);
                settingsActivity.startActivity(intent);
            } else if (itemTitle.equals(ITEM_MANAGE_SOCIAL_ACCOUNTS)) {
                if (!NetworkUtils.isDeviceOnline(settingsActivity.getApplicationContext())) {
                    String text = getString(R.string.rpx_network_connectivity_required);
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(settingsActivity, text, duration);
                    toast.show();
                } else {
                    Intent intent = new Intent(settingsActivity, RpxAuthListActivity.class);
                    settingsActivity.startActivity(intent);
                }
            } else if (itemTitle.equals(ITEM_LOGIN)) {
                // Login is handled by the activity's logout method, which receives the loading
                // text.
                settingsActivity.logout(getString(R.string.loading));
            } else if (itemTitle.equals(ITEM_SUPPORT)) {
                // Support and Logout open dialogs owned by the activity rather than new screens.
                settingsActivity.showSupportDialog();
            } else if (itemTitle.equals(ITEM_LOGOUT)) {
                settingsActivity.showLogoutDialog();
            }
        }
    }
}
