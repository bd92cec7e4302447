package com.galvotor.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.galvotor.core.models.Tag;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checkable tree of tags: groups show a Tag's parent, children its child. The maps hold Tag
 * objects under the from keys, so this class binds them itself. A child row toggles its tag id in
 * the selected set when clicked, if the view at its first to id is Checkable (it shows the check).
 */
public class InterestTagListAdapter extends SimpleExpandableListAdapter {

    private static final String TAG = InterestTagListAdapter.class.getSimpleName();

    private final List<? extends Map<String, ?>> mGroupData;
    private final List<? extends List<? extends Map<String, ?>>> mChildData;
    private final String mGroupFrom;
    private final int mGroupTo;
    private final String mChildFrom;
    private final int mChildTo;

    private Set<Long> mSelectedTags;

    public InterestTagListAdapter(Context context,
            List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
            int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout,
                childFrom, childTo);

        mGroupData = groupData;
        mChildData = childData;
        mGroupFrom = groupFrom[0];
        mGroupTo = groupTo[0];
        mChildFrom = childFrom[0];
        mChildTo = childTo[0];
    }

    /**
     * The set is kept, not copied: checking and unchecking rows adds and removes ids in it.
     */
    public void setSelectedTags(Set<Long> selectedTags) {
        mSelectedTags = selectedTags;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = convertView != null ? convertView : newGroupView(isExpanded, parent);
        Tag tag = (Tag) mGroupData.get(groupPosition).get(mGroupFrom);

        bind(view, mGroupTo, tag.getParent(), null);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newChildView(isLastChild, parent);
        Tag tag = (Tag) mChildData.get(groupPosition).get(childPosition).get(mChildFrom);

        bind(view, mChildTo, tag.getChild(), tag);
        return view;
    }

    /**
     * A row with no checkable tag, or whose text view is not Checkable, is left to the list, so a
     * group row still expands.
     */
    private void bind(View view, int textId, String text, final Tag checkableTag) {
        final View textView = view.findViewById(textId);
        ((TextView) textView).setText(text);

        if (checkableTag == null || !(textView instanceof Checkable)) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }

        ((Checkable) textView).setChecked(mSelectedTags != null
                && mSelectedTags.contains(checkableTag.getId()));

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mSelectedTags == null) return;

                if (!mSelectedTags.remove(checkableTag.getId())) {
                    mSelectedTags.add(checkableTag.getId());
                }
                notifyDataSetChanged();
            }
        });
    }
}
