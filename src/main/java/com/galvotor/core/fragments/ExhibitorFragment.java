/*
 * Shows one exhibitor as a tabbed screen and fills it from a content provider. onCreateView reads
 * the exhibitor id from the hosting activity's intent, then adds six tabs in order: overview,
 * booths, tags, networks, contact info and contacts. Four of these tabs host list fragments
 * created with that id, and the other two reuse views already in the layout. onActivityCreated
 * starts a loader whose query feeds the list item header, overview and contact info views through
 * ExhibitorDataBinder. Child fragments are registered in the activity's support fragment manager
 * under fixed tags, so they are found again rather than added twice when the view is recreated.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvotor.core.R;
import com.galvotor.core.activities.ExhibitorActivity;
import com.galvotor.core.binders.ExhibitorDataBinder;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.db.GalvotorDatabase;

public class ExhibitorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
  private static final String TAG = "ExhibitorFragment";

  private static final String TAG_BOOTHS      = "booths";
  private static final String TAG_OVERVIEW    = "overview";
  private static final String TAG_NETWORKS    = "networks";
  private static final String TAG_TAGS        = "tags";
  private static final String TAG_CONTACT_INFO= "contact_info";
  public  static final String TAG_CONTACTS     = "contacts";
  private static final int EXHIBITOR_LOADER   = 1;

  /**
   * Boxed, so onCreateLoader can tell a missing intent (null) from a read id; an intent without
   * the extra gives 0.
   */
  private Long mExhibitorId;

  private ExhibitorDataBinder mBinder;

  private TabHost mTabHost;

  private ViewGroup mRootView;

  private UserListFragment mContactsFragment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The layout must contain a TabHost with the framework ids tabhost, tabs and tabcontent, which
    // the setup methods look up.
    mRootView = (ViewGroup) inflater.inflate(R.layout.exhibitor_fragment, container, false);
    mTabHost = (TabHost) mRootView.findViewById(android.R.id.tabhost);
    // setup must run before any addTab when the TabHost is not hosted by a TabActivity.
    mTabHost.setup();

    Activity activity   = getActivity();
    mBinder = new ExhibitorDataBinder(activity.getApplicationContext());

    Intent intent = activity.getIntent();

    if (intent != null) {
      mExhibitorId = intent.getLongExtra(ExhibitorActivity.EXHIBITOR_ID, 0);
    }

    // Tabs appear on screen in this call order. Each setup call needs mRootView, mTabHost and
    // mExhibitorId to be set already.
    setupOverviewTab();
    setupBoothsTab();
    setupTagsTab();
    setupNetworksTab();
    setupContactInfoTab();
    setupExhibitorContactsTab();

    return mRootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    LoaderManager manager = getLoaderManager();
    // The loader starts here, after the views exist, so onLoadFinished can find them in the
    // activity.
    manager.initLoader(EXHIBITOR_LOADER, null, this);
  }

  private void setupExhibitorContactsTab() {
    // The container is added to tabcontent before addTab, because setContent by id looks the view
    // up inside tabcontent when the tab is added.
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setId(R.id.fragment_exhibitor_contacts);
    fl.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
    tabContent.addView(fl);

    FragmentManager fm = getActivity().getSupportFragmentManager();

    // Looking up by tag first stops a fragment that the manager already restored from being added
    // a second time into the same container.
    mContactsFragment = (UserListFragment) fm.findFragmentByTag(TAG_CONTACTS);

    if (mContactsFragment == null) {
      mContactsFragment = new UserListFragment();
      Bundle args = new Bundle();
      // The id is unboxed here, so it must have been set from the intent.
      args.putLong("exhibitor_id", mExhibitorId);
      mContactsFragment.setArguments(args);
      fm.beginTransaction().add(R.id.fragment_exhibitor_contacts, mContactsFragment, TAG_CONTACTS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_CONTACTS)
        .setIndicator(buildIndicator(R.string.contacts))
        .setContent(R.id.fragment_exhibitor_contacts));
  }

  private void setupTagsTab() {
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setId(R.id.fragment_exhibitor_tags);
    fl.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
    tabContent.addView(fl);

    FragmentManager fm = getActivity().getSupportFragmentManager();

    TagExpandableListFragment tagFragment = (TagExpandableListFragment) fm.findFragmentByTag(TAG_TAGS);
    Context context = getActivity().getApplicationContext();

    if (tagFragment == null) {
      tagFragment = new TagExpandableListFragment();
      Bundle args = new Bundle();

      // The tag list learns which entity owns the tags through the id, the column to match and the
      // provider URI for exhibitor tags.
      args.putLong("target_id", mExhibitorId);
      args.putString("target_col", "exhibitors._id");
      args.putString("target_uri",
        BaseExhibitorProvider.getTagsUri(context).toString());
      tagFragment.setArguments(args);
      fm.beginTransaction().add(R.id.fragment_exhibitor_tags, tagFragment, TAG_TAGS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_TAGS)
        .setIndicator(buildIndicator(R.string.tags))
        .setContent(R.id.fragment_exhibitor_tags));
  }

  private void setupOverviewTab() {
    mTabHost.addTab(mTabHost.newTabSpec(TAG_OVERVIEW)
        .setIndicator(buildIndicator(R.string.overview))
        .setContent(R.id.exhibitor_overview_tab));
  }

  private void setupContactInfoTab() {
    mTabHost.addTab(mTabHost.newTabSpec(TAG_CONTACT_INFO)
        .setIndicator(buildIndicator(R.string.location))
        .setContent(R.id.exhibitor_contact_info_tab));
  }

  private void setupNetworksTab() {
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setId(R.id.fragment_exhibitor_web_links);
    fl.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
    tabContent.addView(fl);

    FragmentManager fm = getActivity().getSupportFragmentManager();

    WebLinkListFragment networkFragment = (WebLinkListFragment) fm.findFragmentByTag(TAG_NETWORKS);

    if (networkFragment == null) {
      networkFragment = new WebLinkListFragment();
      Bundle args = new Bundle();
      // The web link list is keyed by owner type and owner id, here the exhibitor type.
      args.putInt("owner_type_id", GalvotorDatabase.TYPE_EXHIBITOR);
      args.putLong("owner_id", mExhibitorId);
      networkFragment.setArguments(args);
      fm.beginTransaction().add(R.id.fragment_exhibitor_web_links, networkFragment, TAG_NETWORKS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_NETWORKS)
        .setIndicator(buildIndicator(R.string.networks))
        .setContent(R.id.fragment_exhibitor_web_links));
  }

  private void setupBoothsTab() {
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setId(R.id.fragment_booths);
    fl.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
    tabContent.addView(fl);

    FragmentManager fm = getActivity().getSupportFragmentManager();

    BoothListFragment boothFragment = (BoothListFragment) fm.findFragmentByTag(TAG_BOOTHS);

    if (boothFragment == null) {
      boothFragment = new BoothListFragment();
      Bundle args = new Bundle();
      args.putLong("exhibitor_id", mExhibitorId);
      boothFragment.setArguments(args);
      fm.beginTransaction().add(R.id.fragment_booths, boothFragment, TAG_BOOTHS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_BOOTHS)
        .setIndicator(buildIndicator(R.string.booths))
        .setContent(R.id.fragment_booths));
  }

  /**
   * The tab_indicator layout's root must be a TextView. It is inflated against the tabs widget for
   * layout params but not attached, because addTab attaches it.
   */
  private View buildIndicator(int textResId) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View rv = inflater.inflate(R.layout.tab_indicator,
        (ViewGroup) mRootView.findViewById(android.R.id.tabs), false);
    TextView tv = (TextView) rv;
    tv.setText(textResId);
    return rv;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    CursorLoader cursorLoader = null;

    // With no id the method returns null and no query runs.
    if (mExhibitorId != null) {
      Context context = getActivity().getApplicationContext();
      // Builds the single-exhibitor URI by appending the id and the current user. For example, id
      // 42 and user 7 give the all-exhibitors URI followed by /42?user_id=7.
      Uri uri = ContentUris.withAppendedId(BaseExhibitorProvider.getAllExhibitorsUri(context), mExhibitorId);
      uri = uri.buildUpon()
          .appendQueryParameter("user_id", Long.toString(getConfig().getUserId()))
          .build();

      cursorLoader = new CursorLoader(
          context,
          uri,
          BaseExhibitorProvider.EXHIBITOR_PROJECTION,
          null,
          null,
          null
      );
    }

    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    Activity activity = getActivity();

    // The loader can deliver after the fragment has been detached, when there is no activity and
    // nothing to bind.
    if (activity != null) {
      cursor.moveToFirst();

      // Each row rebinds the same three views, so with several rows the last one stays on screen;
      // an empty cursor binds nothing.
      while(!cursor.isAfterLast()) {
        mBinder.bindListItem(activity.findViewById(R.id.exhibitor_list_item), activity, cursor);
        mBinder.bindOverviewTab(activity.findViewById(R.id.exhibitor_overview_tab), activity, cursor);
        mBinder.bindContactInfoTab(activity.findViewById(R.id.exhibitor_contact_info_tab), activity, cursor);

        cursor.moveToNext();
      }
    }
  }

  /**
   * No cursor reference is kept in this class, so there is nothing to clear here.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }
}
