package com.galvotor.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference content screens: Alex signs in, the first sync runs, and a Dashboard button opens the
 * screen; helpers show tabs, read list rows and tag trees, search and answer dialogs.
 */
public abstract class ContentTestCase extends SyncTestCase {

	/** Signs Alex in, runs the first sync and opens the screen of the Dashboard button with this label. */
	protected <T extends Activity> ActivityController<T> fromDashboard(String label, Class<T> type) throws Exception {
		logIn("alex@mail.example", "secret1");
		ActivityController<T> controller = open(next(runFirstSync()), label, type);
		settle();
		return controller;
	}

	/** Lets loaders and background tasks finish. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static ListView showTab(FragmentActivity activity, String tag) throws Exception {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		settle();
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
	}

	/** The text of view textId in each row of the list's adapter that has one, comma separated. */
	protected static String rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
			if (text != null) texts.add(text.getText().toString());
		}
		return String.join(", ", texts);
	}

	/** Waits a while for the rows to come to the expected ones. */
	protected static void assertRows(String expected, ListView list, int textId) throws InterruptedException {
		for (int i = 0; i < 100 && !expected.equals(rows(list, textId)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, rows(list, textId));
	}

	/** The tag tree a tags tab shows, e.g. "Industry>Retail Topics>Mobile". */
	protected static String tags(FragmentActivity activity) throws InterruptedException {
		ExpandableListView list = (ExpandableListView) activity.getSupportFragmentManager().findFragmentByTag("tags")
				.getView().findViewById(android.R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> texts = new ArrayList<String>();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			list.expandGroup(group);
			settle();
			String parent = ((TextView) adapter.getGroupView(group, true, null, list).findViewById(android.R.id.text1)).getText() + ">";
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				texts.add(parent + ((TextView) adapter.getChildView(group, child, false, null, list)
						.findViewById(android.R.id.text1)).getText());
			}
		}
		return String.join(" ", texts);
	}

	protected static void search(ActivityController<?> controller, String terms) throws InterruptedException {
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, terms));
		settle();
	}

	/** Clicks an options menu item and, in the dialog it opens, the given item; returns the dialog's items. */
	protected static String menuChoice(Activity activity, int menuId, int item) throws Exception {
		shadowOf(activity).clickMenuItem(menuId);
		settle();
		return choose(item);
	}

	/** Opens the actions dialog of a list row and clicks the given item (none if -1); returns the dialog's items. */
	protected static String rowAction(ListView list, int row, int item) throws Exception {
		list.getChildAt(row).findViewById(R.id.expander).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return choose(item);
	}

	private static String choose(int item) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		if (item < 0) dialog.cancel();
		else shadowOf(dialog).clickOnItem(item);
		settle();
		return String.join("/", items);
	}
}
