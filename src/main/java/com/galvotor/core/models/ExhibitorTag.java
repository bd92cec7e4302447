/*
 * Builds operations that attach tags to an exhibitor through the exhibitors_tags join table,
 * processing every tag in the list. The Tag operations for each tag come before its join row.
 * Because the join row uses the tag's literal id, only the exhibitor needs a back-reference.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.galvotor.api.bean.TagBean;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;

import java.util.ArrayList;

public class ExhibitorTag {
    private static final String TAG = "ExhibitorTag";

    /**
     * pExhibitorRefIndex is the exhibitor insert's slot. No running index is needed because tag_id
     * is never back-referenced. A null or empty list yields no operations.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context pContext, int pExhibitorRefIndex, ArrayList<TagBean> pTags) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        if (pTags != null && !pTags.isEmpty()) {
            for (TagBean tag : pTags) {
                opsList.addAll(Tag.getContentProviderOperations(BaseExhibitorProvider.getTagsUri(pContext), tag));

                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsTagsUri(pContext));

                builder.withValueBackReference("exhibitor_id", pExhibitorRefIndex);
                // Using the bean's id, and not a back-reference, means this insert does not depend
                // on where the Tag operations fall in the batch.
                builder.withValue("tag_id", tag.getId());

                opsList.add(builder.build());
            }
        }

        return opsList;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context pContext, long pExhibitorId, ArrayList<TagBean> pTags) {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        // Only the join rows are deleted, so tag rows stay in place and are written again by the
        // Tag operations below.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(BaseExhibitorProvider.getExhibitorsTagsUri(pContext));
        builder.withSelection("exhibitor_id = ?", new String[]{Long.toString(pExhibitorId)});

        opsList.add(builder.build());

        if (pTags != null && !pTags.isEmpty()) {
            for (TagBean tag : pTags) {
                opsList.addAll(Tag.getContentProviderOperations(BaseExhibitorProvider.getTagsUri(pContext), tag));

                builder = ContentProviderOperation.newInsert(BaseExhibitorProvider.getExhibitorsTagsUri(pContext));
                builder.withValue("exhibitor_id", pExhibitorId);
                builder.withValue("tag_id", tag.getId());

                opsList.add(builder.build());
            }
        }

        return opsList;
    }

}
