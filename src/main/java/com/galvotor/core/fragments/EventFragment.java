/*
 * Shows one event's details in three tabs: overview, speakers and tags. onCreate reads the event
 * id from the host activity's "event_id" intent extra. onCreateView builds the TabHost and adds
 * child list fragments for speakers and tags, handing each the id through arguments.
 * onActivityCreated starts a loader whose cursor EventDataBinder binds into the event item and
 * overview views. The lifecycle runs onCreate before onCreateView, so mEventId is set before the
 * tabs are built.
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
import com.galvotor.core.binders.EventDataBinder;
import com.galvotor.core.contentproviders.BaseEventProvider;

public class EventFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final String TAG = "EventFragment";

  private static final String TAG_OVERVIEW = "overview";

  private static final int EVENT_LOADER = 1;

  /**
   * Fragment-manager tag used to find an existing speakers fragment before creating one.
   */
  public static final String TAG_SPEAKERS = "speakers";

  private static final String TAG_TAGS = "tags";

  private ViewGroup mRootView;

  /**
   * Boxed so that null means there was no activity or intent in onCreate.
   */
  private Long mEventId;

  private EventDataBinder mBinder;

  private TabHost mTabHost;

  private UserListFragment mSpeakersFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Activity activity = getActivity();

    if (activity != null) {
      mBinder = new EventDataBinder(activity);
      Intent intent = activity.getIntent();

      // getLongExtra returns 0 when the extra is absent, so a missing id becomes 0, not null.
      if (intent != null)
        mEventId = intent.getLongExtra("event_id", 0);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Started here so that getActivity is available when onCreateLoader runs.
    getLoaderManager().initLoader(EVENT_LOADER, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = (ViewGroup) inflater.inflate(R.layout.event_fragment, container, false);

    mTabHost = (TabHost) mRootView.findViewById(android.R.id.tabhost);
    // A TabHost found by id must have setup called before tabs are added.
    mTabHost.setup();

    // Call order sets tab order: overview, then speakers, then tags.
    setupOverviewTab();
    setupSpeakersTab();
    setupTagsTab();

    return mRootView;
  }

  private void setupTagsTab() {
    // Add container.
    FrameLayout container = new FrameLayout(getActivity());
    // The container gets a fixed id so both the fragment transaction and setContent can find it.
    // It must sit in tabcontent before addTab, because setContent looks the id up there.
    container.setId(R.id.fragment_event_tags);
    container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ((ViewGroup) mRootView.findViewById(android.R.id.tabcontent)).addView(container);

    // Add tags list fragment.
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // Looking up by tag first stops a recreated fragment from adding a second tags fragment.
    TagExpandableListFragment tlf = (TagExpandableListFragment) fm.findFragmentByTag(TAG_TAGS);

    if (tlf == null) {
      tlf = new TagExpandableListFragment();

      Bundle args = new Bundle();
      // mEventId must be non-null here, because putLong unboxes it.
      args.putLong("target_id", mEventId);
      args.putString("target_col", "events._id");
      args.putString("target_uri", BaseEventProvider.getTagsUri(getActivity().getApplicationContext()).toString());
      tlf.setArguments(args);

      // commit schedules the add, so the child fragment attaches later, not in this call.
      fm.beginTransaction().add(R.id.fragment_event_tags, tlf, TAG_TAGS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_TAGS).setIndicator(buildIndicator(R.string.tags)).setContent(R.id.fragment_event_tags));
  }

  private void setupOverviewTab() {
    mTabHost.addTab(mTabHost.newTabSpec(TAG_OVERVIEW).setIndicator(buildIndicator(R.string.overview)).setContent(R.id.event_overview_tab));
  }

  private void setupSpeakersTab() {
    // Add container.
    FrameLayout container = new FrameLayout(getActivity());
    container.setId(R.id.fragment_event_speakers);
    container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ((ViewGroup) mRootView.findViewById(android.R.id.tabcontent)).addView(container);

    // Add speakers list fragment.
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // Kept in a field whether the fragment was found or newly created.
    mSpeakersFragment = (UserListFragment) fm.findFragmentByTag(TAG_SPEAKERS);

    if (mSpeakersFragment == null) {
      mSpeakersFragment = new UserListFragment();

      // Supply information via arguments.
      Bundle args = new Bundle();
      args.putLong("event_id", mEventId);
      mSpeakersFragment.setArguments(args);

      fm.beginTransaction().add(R.id.fragment_event_speakers, mSpeakersFragment, TAG_SPEAKERS).commit();
    }

    mTabHost.addTab(mTabHost.newTabSpec(TAG_SPEAKERS).setIndicator(buildIndicator(R.string.speakers)).setContent(R.id.fragment_event_speakers));
  }

  private View buildIndicator(int labelId) {
    // The tabs widget is given as parent only for layout params; the view is not attached, and
    // addTab adds it.
    TextView label = (TextView) getActivity().getLayoutInflater().inflate(R.layout.tab_indicator, (ViewGroup) mRootView.findViewById(android.R.id.tabs), false);
    label.setText(labelId);
    return label;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;

    // When no event id was read, the method returns a null loader.
    if (mEventId != null) {
      Context context = getActivity().getApplicationContext();
      // For example, event 42 and user 7 give .../42?user_id=7.
      Uri uri = ContentUris.withAppendedId(BaseEventProvider.getEventsUri(context), mEventId);
      uri = uri.buildUpon().appendQueryParameter("user_id",Long.toString(getConfig().getUserId())).build();
      loader = new CursorLoader(context, uri, BaseEventProvider.EVENT_PROJECTION, null, null, null);
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    Activity activity = getActivity();

    // A detached fragment has no activity, and the cursor is then left unbound.
    if (activity != null) {
      data.moveToFirst();

      // Each row rebinds the same two views, so if there were several rows the last one would win.
      while (!data.isAfterLast()) {
        mBinder.bindListItem(activity.findViewById(R.id.event_item), activity, data);
        mBinder.bindOverviewTab(activity.findViewById(R.id.event_overview_tab), activity, data);
        data.moveToNext();
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

}
