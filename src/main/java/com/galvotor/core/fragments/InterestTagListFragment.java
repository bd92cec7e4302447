/*
 * Shows a conference's tags as a two-level expandable list grouped by parent, and tracks which tag
 * ids are checked. Once the activity exists, it restores any saved checked ids, builds the adapter
 * over two lists it owns, and starts a cursor loader. Each load result rebuilds those lists in
 * place, picks which of the loading, empty or list views is visible, and hands the checked-id set
 * to the adapter. The set survives recreation through the saved-state bundle, and saveSelection
 * passes it to a background update task.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.adapters.InterestTagListAdapter;
import com.galvotor.core.asynctasks.UpdateInterestTagsTask;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.jobs.SyncConferenceTagsJob;
import com.galvotor.core.models.Tag;
import com.galvotor.core.util.ExpandableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterestTagListFragment extends ExpandableListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "InterestTagListFragment";

    public static final String TARGET_URI = "target_uri";
    public static final String TARGET_ID = "target_id";
    public static final String TARGET_COL = "target_col";

    public static final int TAGS_LOADER = 1;

    private ViewGroup mRootView;

    private InterestTagListAdapter mAdapter;

    /**
     * mGroupData holds one single-entry map per group, keyed by NAME. mChildData holds that
     * group's child maps at the same index. The adapter is built over these very list objects, so
     * they must be cleared and refilled, never reassigned.
     */
    private List<Map<String, Tag>> mGroupData = new ArrayList<Map<String, Tag>>();
    private List<List<Map<String, Tag>>> mChildData = new ArrayList<List<Map<String, Tag>>>();

    private static final String NAME = "NAME";

    /**
     * Created in onActivityCreated, so it is null before that call. The same set is handed to the
     * adapter in onLoadFinished and to UpdateInterestTagsTask in saveSelection.
     */
    private Set<Long> mCheckedTagIds;

    private static final String CHECKED_TAG_IDS = "checked_tag_ids";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.tags_expandable_list_view, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Always starts empty. Saved ids are added below; if none were saved, onLoadFinished seeds
        // the set from rows flagged as interest tags.
        mCheckedTagIds = new HashSet<Long>();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CHECKED_TAG_IDS)) {
                long checkedTagIds[] = savedInstanceState.getLongArray(CHECKED_TAG_IDS);

                for (long checkedTagId : checkedTagIds) {
                    mCheckedTagIds.add(checkedTagId);
                }
            }
        }

        String groupFrom[] = { NAME };
        int groupTo[] = { android.R.id.text1 };

        String childFrom[] = { NAME };
        int childTo[] = { android.R.id.text1 };

        mAdapter = new
                InterestTagListAdapter(
                        this.getActivity(),
                        mGroupData,
                        R.layout.interest_tag_parent,
                        groupFrom, groupTo,
                        mChildData,
                        R.layout.interest_tag_child,
                        childFrom, childTo
                );

        setListAdapter(mAdapter);

        // initLoader reuses a loader with this id if one already exists; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(TAGS_LOADER, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A Bundle can store a long[] but not a Set, so the ids are copied into an array. The
        // HashSet's iteration order is arbitrary, which is harmless because the array is read back
        // into a set.
        long checkedTagsArray[] = new long[mCheckedTagIds.size()];

        int index = 0;

        for (Iterator<Long> iter = mCheckedTagIds.iterator(); iter.hasNext(); ) {
            checkedTagsArray[index] = iter.next();
            index++;
        }

        outState.putLongArray(CHECKED_TAG_IDS, checkedTagsArray);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        BaseActivity activity = (BaseActivity) this.getActivity();
        Context context = this.getActivity().getApplicationContext();
        AndroidConfiguration config = activity.getConfig();

        // The selection below limits rows to the configured conference. The same id is also sent
        // as the conference_id query parameter.
        String targetCol = "conferences_tags.conference_id";
        long targetId = config.getConferenceId();
        Uri targetUri = BaseConferenceProvider.getInterestTagsUri(context);

        targetUri = targetUri.buildUpon()
                .appendQueryParameter("conference_id", Long.toString(targetId)).build();
        targetUri = targetUri.buildUpon()
                .appendQueryParameter("user_id",
                        Long.toString(config.getUserId())).build();

        // The key is the job class name plus the conference id, e.g. "<class name>_42". It must
        // match the key built in onLoadFinished for the first-sync checks to agree.
        String syncKey = SyncConferenceTagsJob.class.getName() + "_" + Long.toString(targetId);

        // expedite_sync is appended only while isFirstSync reports true for this conference's key.
        if (activity.getConfig().isFirstSync(syncKey)) {
            targetUri = targetUri.buildUpon().appendQueryParameter(
                    "expedite_sync", "true").build();
        }

        CursorLoader loader = new CursorLoader(
                context, targetUri,
                BaseConferenceProvider.INTEREST_TAGS_PROJECTION,
                targetCol + " = ?",
                new String[] { Long.toString(targetId) }, "parent ASC");

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared in place because the adapter holds references to these lists.
        mGroupData.clear();
        mChildData.clear();

        Map<String, Tag> curGroupMap = null;
        List<Map<String, Tag>> children = null;

        String prevParent = "";

        // If we already have checked tag ids then don't add any newly encountered ones
        // to the mCheckedTagIds set.
        boolean isCheckedIdsSetEmpty = mCheckedTagIds.isEmpty();

        BaseActivity activity = (BaseActivity) this.getActivity();
        long conferenceId = activity.getConfig().getConferenceId();
        String syncKey = SyncConferenceTagsJob.class.getName() + "_" + Long.toString(conferenceId);

        // There are three display states. An empty cursor during the first sync shows the loading
        // text with the progress indicator. An empty cursor afterwards shows the no-data text
        // without progress. Any rows show the list and hide the loading view.
        if (cursor.getCount() == 0 && activity.getConfig().isFirstSync(syncKey)) {
            this.getActivity().findViewById(R.id.interest_tag_list_loading_view).setVisibility(View.VISIBLE);

            TextView textView = (TextView) this.getActivity().findViewById(R.id.empty_text);
            textView.setText(R.string.loading);

            this.getActivity().findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
            this.getActivity().findViewById(R.id.interest_tag_list_fragment).setVisibility(View.GONE);
        } else if (cursor.getCount() == 0) {
            this.getActivity().findViewById(R.id.interest_tag_list_fragment).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.interest_tag_list_loading_view).setVisibility(View.VISIBLE);

            TextView textView = (TextView) this.getActivity().findViewById(R.id.empty_text);
            textView.setText(R.string.no_data);

            this.getActivity().findViewById(R.id.sync_progress).setVisibility(View.GONE);
        } else {
            this.getActivity().findViewById(R.id.interest_tag_list_loading_view).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.interest_tag_list_fragment).setVisibility(View.VISIBLE);
        }

        // On an empty cursor isAfterLast is true, so the loop never runs and both lists stay
        // empty.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            long tagId = cursor.getLong(cursor.getColumnIndex("_id"));
            String parent = cursor.getString(cursor.getColumnIndex("parent"));
            String child = cursor.getString(cursor.getColumnIndex("child"));
            int isInterestTag = cursor.getInt(cursor.getColumnIndex("is_interest_tag"));

            // Seeding happens only when nothing was restored or seeded before this load began, so
            // later reloads do not overwrite the user's changes.
            if (isCheckedIdsSetEmpty) {
                if (isInterestTag == 1) {
                    mCheckedTagIds.add(tagId);
                }
            }

            Tag tag = new Tag();
            tag.setParent(parent);
            tag.setChild(child);
            tag.setId(tagId);

            // A change of parent starts a new group and first flushes the previous group into the
            // lists. The row that opens a group becomes that group's header tag.
            if (!prevParent.equals(parent)) {
                if (curGroupMap == null) {
                    curGroupMap = new HashMap<String, Tag>();
                    children = new ArrayList<Map<String, Tag>>();
                } else {
                    mGroupData.add(curGroupMap);
                    mChildData.add(children);
                    curGroupMap = new HashMap<String, Tag>();
                    children = new ArrayList<Map<String, Tag>>();
                }
                curGroupMap.put(NAME, tag);
            }

            // Only rows with a non-empty child add a child entry, including the row that opened
            // the group. For example, rows (A, empty), (A, x), (B, y) give group A with child x
            // and group B with child y, where B's header is the y row.
            if (!TextUtils.isEmpty(child)) {
                Map<String, Tag> curChildMap = new HashMap<String, Tag>();
                children.add(curChildMap);
                curChildMap.put(NAME, tag);
            }

            prevParent = parent;

            // The final group is never followed by a change of parent, so it is flushed here on
            // the last row.
            if (cursor.isLast()) {
                mGroupData.add(curGroupMap);
                mChildData.add(children);
            }

            cursor.moveToNext();
        }

        // notifyDataSetChanged makes the adapter redraw from the refilled lists and the updated
        // selection.
        mAdapter.setSelectedTags(mCheckedTagIds);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Starts UpdateInterestTagsTask with the current checked set. The success toast is shown right
     * after execute(), without waiting for the task to finish.
     */
    public void saveSelection() {
        UpdateInterestTagsTask uitt = new UpdateInterestTagsTask((BaseActivity) this.getActivity(),
                mCheckedTagIds);
        uitt.execute();
        Toast.makeText(this.getActivity(), R.string.successfully_updated_your_interests, Toast.LENGTH_SHORT).show();
    }
}
