/*
 * Stores an outgoing message locally on a background thread. It batches an insert of the message
 * row with the role-target rows that address it to a recipient, and applies the batch through the
 * message provider's authority. It then notifies observers of the messages uri. Both the row and
 * the role targets carry the sync_state "SYNC_POST", and the notifyChange call also asks for a
 * network sync. Any exception during the batch or the notification sets mFailed, which
 * onPostExecute turns into an error toast on the main thread.
 */
package com.galvotor.core.asynctasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvotor.api.util.DateUtils;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.models.Message;
import com.galvotor.core.models.Role;
import com.galvotor.core.models.RoleTarget;

import java.util.ArrayList;

public class SendMessageTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SendMessageTask";

    private Context mContext;
    private ContentResolver mResolver;
    private long mConferenceId;
    private long mFromUserId;
    private long mToId;
    private int mToTypeId;
    private String mSubject;
    private String mBody;
    /**
     * Written on the background thread and read in onPostExecute; it stays false unless applyBatch
     * or notifyChange throws.
     */
    private boolean mFailed;

    public SendMessageTask(Context context, long conferenceId, long fromUserId, long toId, int toTypeId, String subject, String body) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        mConferenceId = conferenceId;
        mFromUserId = fromUserId;
        mToId = toId;
        mToTypeId = toTypeId;
        mSubject = subject;
        mBody = body;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Void doInBackground(Void... params) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // the message itself
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BaseMessageProvider.getMessagesUri(mContext));
        builder.withValues(getMessageValues());
        // The message insert goes into the list before the role-target operations, so the batch
        // applies it first.
        operations.add(builder.build());

        // the message role target
        operations.addAll(RoleTarget.getInsertOperations(BaseMessageProvider.getRoleTargetsUri(mContext), Role.MESSAGE_TO_ROLE, 0, mConferenceId, mToId, mToTypeId, null, "SYNC_POST"));

        try {
            mResolver.applyBatch(BaseMessageProvider.getAuthority(mContext), operations);
            // The third argument true asks the resolver to sync the change to the network as well
            // as notify observers. This runs only if applyBatch returned without throwing.
            mResolver.notifyChange(BaseMessageProvider.getMessagesUri(mContext), null, true);
        } catch (Exception e) {
            mFailed = true;
        }

        return null;

    }

    @Override
    protected void onPostExecute(final Void result) {
        if (mFailed) {
            Toast.makeText(mContext, R.string.error_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {}

    public ContentValues getMessageValues() {

        ContentValues values = new ContentValues();

        values.put("conference_id", mConferenceId);
        values.put("from_user_id", mFromUserId);
        values.put("subject", mSubject);
        values.put("body", mBody);
        // Stores the enum's ordinal, so reordering Message.STATES would change how already saved
        // rows read.
        values.put("state_id", Message.STATES.READ.ordinal());
        values.put("updated_on", DateUtils.getCurrentTimeWithoutFraction());
        values.put("sync_state", "SYNC_POST");

        return values;

    }

}

// kate: indent-mode cstyle; indent-width 4; replace-tabs on;
