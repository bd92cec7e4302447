/*
 * Replaces all tag links of one event. It deletes every events-tags row for the event id, then for
 * each tag queues Tag's operations followed by a link row holding the event id and tag id. Because
 * the delete comes first, the links end up matching the list passed in.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.galvotor.api.bean.TagBean;
import com.galvotor.core.contentproviders.BaseEventProvider;

import java.util.ArrayList;

public class EventTag {
    private static final String TAG = "EventTag";

    public static ArrayList<ContentProviderOperation> getOps(Context context, long eventId, ArrayList<TagBean> tags) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        builder = ContentProviderOperation.newDelete(
                BaseEventProvider.getEventsTagsUri(context)
        );
        builder.withSelection(
                "event_id = ?",
                new String[] { Long.toString(eventId) }
        );
        operations.add(builder.build());

        // A null or empty list leaves only the delete, so the event ends with no tag links.
        if(tags != null && !tags.isEmpty()) {
            for(TagBean bean : tags) {
                // The tag's own operations are queued before the link row that uses its id.
                operations.addAll(Tag.getContentProviderOperations(
                        BaseEventProvider.getTagsUri(context), bean
                ));

                builder = ContentProviderOperation.newInsert(
                        BaseEventProvider.getEventsTagsUri(context)
                );
                builder.withValue(
                        "event_id", eventId
                );
                builder.withValue(
                        "tag_id", bean.getId()
                );
                operations.add(builder.build());
            }
        }

        return operations;
    }
}
