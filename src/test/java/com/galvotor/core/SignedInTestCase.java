package com.galvotor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.core.activities.DashboardActivity;
import com.galvotor.core.activities.SettingsActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.services.GalvotorSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests that start from the Dashboard of a signed-in user; the helpers do the host's
 * part that Robolectric leaves out (starting the next activity, running a sync adapter).
 */
public abstract class SignedInTestCase extends SyncTestCase {

	protected Context mApp;

	/** Signs in, runs the first sync and the sync it requests at its end, and opens the Dashboard. */
	protected DashboardActivity signedIn(String email, String password) throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		signIn(email, password);
		DashboardActivity dashboard = openDashboard(runFirstSync());
		requestedSync(GalvotorSyncService.class, GalvotorProvider.getAuthority(mApp));
		return dashboard;
	}

	/** Clicks the Dashboard button with the label and builds the screen it opens. */
	protected static <T extends Activity> T open(DashboardActivity dashboard, String label) throws Exception {
		withText(dashboard.getWindow().getDecorView(), label).performClick();
		return next(dashboard);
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

	/** The visible text view under root whose text is the given one. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE && ((TextView) root).getText().toString().equals(text)) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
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

	/** Waits for the activity the given one starts next, and builds it from that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the upload sync that a change noted with syncToNetwork asks the host for: the adapter of
	 * the authority's sync service, with the "upload" extra.
	 */
	protected void uploadSync(Class<? extends Service> service, String authority) throws Exception {
		waitFor(() -> shadowOf(mApp.getContentResolver()).getNotifiedUris().stream()
				.anyMatch(n -> n.syncToNetwork && authority.equals(n.uri.getAuthority())));
		shadowOf(mApp.getContentResolver()).getNotifiedUris().clear();
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
		runSync(service, authority, extras);
	}

	/** Runs the sync that the app requested for the authority, once it has asked, with its extras. */
	protected void requestedSync(Class<? extends Service> service, String authority) throws Exception {
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account(), authority, true);
		waitFor(() -> status.syncRequests > 0);
		runSync(service, authority, null);
	}

	protected android.accounts.Account account() {
		return new AndroidConfiguration(mApp).getAccount();
	}
}
