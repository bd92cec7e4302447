package com.galvotor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.SettingsActivity;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.services.GalvotorSyncService;

import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests that start from the Dashboard of a signed-in user; the helpers open
 * Settings, wait for list rows and dialogs, and click rows.
 */
public abstract class SignedInTestCase extends SyncTestCase {

	/** Signs in (anonymously with a null email), runs the first sync and the sync it requests at its end, and opens the Dashboard. */
	protected DashboardActivity signedIn(String email, String password) throws Exception {
		if (email == null) enterAnonymously();
		else logIn(email, password);
		DashboardActivity dashboard = next(runFirstSync());
		requestedSync(GalvotorSyncService.class, GalvotorProvider.getAuthority(mApp));
		return dashboard;
	}

	/** Opens Settings from the Dashboard's menu. */
	protected static SettingsActivity settings(DashboardActivity dashboard) throws Exception {
		shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
		return next(dashboard);
	}

	/** Clicks the Settings row with the label. */
	protected static void clickSetting(SettingsActivity settings, String label) throws Exception {
		ListView rows = list(settings, "all", 1);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (label.equals(rows.getAdapter().getItem(i))) clickRow(rows, i);
		}
	}

	/** The list of the fragment with the tag, once it shows at least the given number of rows. */
	protected static ListView list(FragmentActivity activity, String tag, int rows) throws Exception {
		return list(activity.getSupportFragmentManager().findFragmentByTag(tag), rows);
	}

	protected static ListView list(Fragment fragment, int rows) throws Exception {
		ListFragment list = (ListFragment) fragment;
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() >= rows);
		return list.getListView();
	}

	/** Clicks a list row, bound as the list would bind it. */
	protected static View clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return row;
	}

	/** The dialog shown last, once it shows. */
	protected static AlertDialog shownDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
