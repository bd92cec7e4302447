/*
 * Shows one user's profile in three tabs: a bio tab taken from the layout, and networks and tags
 * tabs that each host a list fragment in a frame built here. onCreateView sets up the tab host, a
 * data binder and the profile user id, then adds the tabs, and onActivityCreated starts a loader
 * for that user's row. When the row arrives, the binder fills the header item and the bio tab, and
 * the activity title becomes the user's full name. The loading view is then swapped for the main
 * view.
 */
package com.galvotor.core.fragments;

import android.content.ContentUris;
import android.content.Context;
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
import com.galvotor.core.activities.UserActivity;
import com.galvotor.core.binders.UserDataBinder;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;

public class UserFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = UserFragment.class.getSimpleName();

    private static final String TAG_BIO = "bio";
    private static final String TAG_TAGS = "tags";
    private static final String TAG_NETWORKS = "networks";

    private static final int USER_LOADER = 1;

    private ViewGroup mRootView;
    private TabHost mTabHost;
    private UserDataBinder mBinder;
    /**
     * Read in onCreateView, before onActivityCreated starts the loader that needs it.
     */
    private Long mUserId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.user_fragment, container, false);
        mTabHost = (TabHost) mRootView.findViewById(android.R.id.tabhost);
        // TabHost.setup must run before any addTab when the tab host is found by id rather than
        // supplied by a TabActivity.
        mTabHost.setup();

        UserActivity activity = (UserActivity) getActivity();
        mBinder = new UserDataBinder(activity.getApplicationContext());
        mUserId = activity.getProfileUserId();

        // Tabs appear in call order: bio, networks, tags.
        setupBioTab();
        setupNetworksTab();
        setupTagsTab();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(USER_LOADER, null, this);
    }

    private void setupBioTab() {
        mTabHost.addTab(mTabHost.newTabSpec(TAG_BIO)
                .setIndicator(buildIndicator(R.string.bio))
                .setContent(R.id.user_bio_tab));
    }

    private void setupTagsTab() {
        // The frame gets its id and is added to the tab content before addTab, because setContent
        // by id looks the view up in the tab content when the tab is added.
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setId(R.id.fragment_user_tags);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
        tabContent.addView(fl);

        // Child list fragments are registered with the activity's fragment manager under a fixed
        // tag. If one already exists, for example after the activity is recreated, it is reused
        // rather than added again.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TagExpandableListFragment listFragment = (TagExpandableListFragment)
                fm.findFragmentByTag(TAG_TAGS);
        Context ctx = getActivity().getApplicationContext();

        if (listFragment == null) {
            listFragment = new TagExpandableListFragment();
            Bundle args = new Bundle();
            // The tag list is scoped by the target column, the profile user id and the provider's
            // tags URI.
            args.putLong("target_id", mUserId);
            args.putString("target_col", "users._id");
            args.putString("target_uri", BaseUserProvider.getTagsUri(ctx).toString());
            listFragment.setArguments(args);
            fm.beginTransaction().add(R.id.fragment_user_tags, listFragment, TAG_TAGS).commit();
        }

        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAGS)
                .setIndicator(buildIndicator(R.string.tags))
                .setContent(R.id.fragment_user_tags));
    }

    private void setupNetworksTab() {
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setId(R.id.fragment_user_web_links);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup tabContent = (ViewGroup) mRootView.findViewById(android.R.id.tabcontent);
        tabContent.addView(fl);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        WebLinkListFragment listFragment = (WebLinkListFragment)
                fm.findFragmentByTag(TAG_NETWORKS);

        if (listFragment == null) {
            listFragment = new WebLinkListFragment();
            Bundle args = new Bundle();
            // The web link list is scoped by owner type and owner id, here the user type and the
            // profile user id.
            args.putInt("owner_type_id", GalvotorDatabase.TYPE_USER);
            args.putLong("owner_id", mUserId);
            listFragment.setArguments(args);
            fm.beginTransaction().add(R.id.fragment_user_web_links, listFragment,
                    TAG_NETWORKS).commit();
        }

        mTabHost.addTab(mTabHost.newTabSpec(TAG_NETWORKS)
                .setIndicator(buildIndicator(R.string.networks))
                .setContent(R.id.fragment_user_web_links));
    }

    /**
     * Inflated against the tab widget so its layout parameters fit, without attaching; addTab
     * places the indicator.
     */
    private View buildIndicator(int resId) {
        TextView textView = (TextView) getActivity().getLayoutInflater().inflate(
                R.layout.tab_indicator, (ViewGroup) mRootView.findViewById(android.R.id.tabs),
                false);
        textView.setText(resId);
        return textView;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // With no profile user id, no loader is made. Otherwise the URI is the users URI with the
        // id appended, plus the signed-in user's id and the conference id as query parameters. For
        // profile 42, viewer 7 and conference 3, it ends in /42?user_id=7&conference_id=3.
        if (mUserId != null) {
            Context ctx = getActivity().getApplicationContext();
            Uri uri = BaseUserProvider.getUsersUri(ctx);
            uri = ContentUris.withAppendedId(uri, mUserId);
            uri = uri.buildUpon().appendQueryParameter("user_id",
                    Long.toString(getConfig().getUserId())).build();
            Long conferenceId = getConfig().getConferenceId();
            uri = uri.buildUpon().appendQueryParameter("conference_id",
                    Long.toString(conferenceId)).build();
            loader = new CursorLoader(ctx, uri, BaseUserProvider.USER_PROJECTION, null, null, null);
        }
        return loader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        UserActivity activity = (UserActivity) getActivity();
        // The loader can deliver results after the fragment has left its activity, and then
        // nothing is bound.
        if (activity != null) {
            c.moveToFirst();
            // Each row is bound to the same views, so with several rows the last row's values
            // remain. An empty cursor binds nothing, but the loading view is still hidden.
            while (!c.isAfterLast()) {
                View v = mRootView.findViewById(R.id.user_item);
                mBinder.bindListItem(v, activity, c);
                // The full_name column must be in USER_PROJECTION, because its value becomes the
                // screen title.
                int nameIndex = c.getColumnIndex("full_name");
                String name = c.getString(nameIndex);
                activity.setTitle(name);
                v = mRootView.findViewById(R.id.user_bio_tab);
                mBinder.bindBioTab(v, activity, c);
                c.moveToNext();
            }
            mRootView.findViewById(R.id.user_loading_view).setVisibility(View.GONE);
            mRootView.findViewById(R.id.user_item_main_view).setVisibility(View.VISIBLE);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
