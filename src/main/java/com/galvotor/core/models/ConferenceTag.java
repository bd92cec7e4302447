/*
 * Builds the operations that link account tags to a conference in the conferences-tags table. For
 * each tag, Tag's own operations come first, followed by the link row. getInsertOperations is for
 * a conference inserted in the same batch and gets its id through a back reference.
 * getUpdateOperations is for a known id and first deletes that conference's existing links. update
 * applies the update form and then notifies conference observers.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.galvotor.api.bean.AccountTagBean;
import com.galvotor.core.contentproviders.BaseConferenceProvider;

import java.util.ArrayList;

public class ConferenceTag {
    private static final String TAG = "ConferenceTag";

    /**
     * conferenceReferenceIndex must be the batch position of the conference's insert operation.
     * withValueBackReference fills conference_id from that operation's result when the batch is
     * applied. A null or empty tag list returns an empty list.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context context, int conferenceReferenceIndex, ArrayList<AccountTagBean> accountTagBeans) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        if(accountTagBeans != null && !accountTagBeans.isEmpty()) {
            for(AccountTagBean accountTagBean : accountTagBeans) {
                // The tag's own operations are queued before the link row that refers to its id.
                operations.addAll(Tag.getContentProviderOperations(
                        BaseConferenceProvider.getTagsUri(context), accountTagBean
                ));

                builder = ContentProviderOperation.newInsert(BaseConferenceProvider.getConferencesTagsUri(context));
                // Takes the id produced by the earlier operation at conferenceReferenceIndex, so
                // this works before the conference id is known.
                builder.withValueBackReference("conference_id", conferenceReferenceIndex);
                builder.withValue("tag_id", accountTagBean.getId());
                builder.withValue("item_key_id", accountTagBean.getItemKeyId());
                operations.add(builder.build());
            }
        }

        return operations;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations(Context context, long conferenceId, ArrayList<AccountTagBean> accountTagBeans) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        // The delete is added even when the tag list is null or empty. Passing no tags therefore
        // removes all of this conference's tag links.
        builder = ContentProviderOperation.newDelete(BaseConferenceProvider.getConferencesTagsUri(context));
        builder.withSelection("conference_id = ?", new String[] {Long.toString(conferenceId)});
        operations.add(builder.build());

        if(accountTagBeans != null && !accountTagBeans.isEmpty()) {
            for(AccountTagBean accountTagBean : accountTagBeans) {
                operations.addAll(Tag.getContentProviderOperations(
                        BaseConferenceProvider.getTagsUri(context), accountTagBean
                ));

                builder = ContentProviderOperation.newInsert(BaseConferenceProvider.getConferencesTagsUri(context));
                // The conference already exists here, so its id is written directly rather than
                // through a back reference.
                builder.withValue("conference_id", conferenceId);
                builder.withValue("tag_id", accountTagBean.getId());
                builder.withValue("item_key_id", accountTagBean.getItemKeyId());
                operations.add(builder.build());
            }
        }

        return operations;
    }

    /**
     * Exceptions from applyBatch propagate to the caller. The notification goes to the conferences
     * URI rather than the tags URI.
     */
    public static void update(Context context, long conferenceId, ArrayList<AccountTagBean> accountTagBeans) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.addAll(getUpdateOperations(context, conferenceId, accountTagBeans));

        ContentResolver cr = context.getContentResolver();

        if(!operations.isEmpty()) {
            cr.applyBatch(BaseConferenceProvider.getAuthority(context), operations);
        }

        cr.notifyChange(BaseConferenceProvider.getConferencesUri(context), null, false);
    }
}
