/*
 * Keeps message rows and their recipient role-target rows in the messages content provider in step
 * with server message beans. getContentValues maps a bean to columns, and
 * getContentProviderOperations picks insert or update after findById and asks MessageToTarget for
 * the recipient rows. The createOrUpdate methods then apply that batch under the provider
 * authority. Reads go through getMessages and createFromCursor, which mark objects as stored;
 * getMessages also attaches the resolver and context that getToRoleTargets needs for its lazy
 * query. The sync queries return only rows whose sync_state is non-null.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.galvotor.api.bean.MessageBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMessageProvider;

import java.util.ArrayList;
import java.util.Locale;

public class Message extends Base {

    /**
     * findById and getMessages query with these columns, so the list must contain every column
     * createFromCursor reads.
     */
    public static final String[] PROJECTION = new String[]{"_id", "from_user_id", "state_id", "sync_state", "subject", "body",
            "updated_on", "conference_id"};

    @SuppressWarnings("unused")
    private static final String TAG = Message.class.getSimpleName();

    /**
     * Null until setId is called. getToRoleTargets reads it only when mNewRecord is false, and
     * createFromCursor sets the id before clearing that flag.
     */
    private Long mId;
    private long mFromUserId;
    private String mSubject;
    private int mStateId;
    private long mConferenceId;
    private String mUpdatedOn;
    private String mSyncState;
    private String mBody;
    /**
     * getMessages sets this. getToRoleTargets queries only when it is non-null, and it also uses
     * mContext to build the targets URI.
     */
    private ContentResolver mResolver;
    private ArrayList<RoleTarget> mToRoleTargets;
    /**
     * True for objects made with the constructor. createFromCursor clears it so that
     * getToRoleTargets may load stored recipients.
     */
    private boolean mNewRecord = true;
    private Context mContext;

    public Message() {
    }

    public long getFromUserId() {
        return (mFromUserId);
    }

    public void setFromUserId(long fromUserId) {
        mFromUserId = fromUserId;
    }

    public String getSubject() {
        return (mSubject);
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getBody() {
        return (mBody);
    }

    public void setBody(String body) {
        mBody = body;
    }

    public int getStateId() {
        return (mStateId);
    }

    public void setStateId(int stateId) {
        mStateId = stateId;
    }

    public long getConferenceId() {
        return (mConferenceId);
    }

    public void setConferenceId(long conferenceId) {
        mConferenceId = conferenceId;
    }

    public String getUpdatedOn() {
        return (mUpdatedOn);
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }

    public String getSyncState() {
        return (mSyncState);
    }

    public void setSyncState(String syncState) {
        mSyncState = syncState;
    }

    public Long getId() {
        return (mId);
    }

    public void setId(long id) {
        mId = id;
    }

    public void setNewRecord(boolean newRecord) {
        mNewRecord = newRecord;
    }

    public ContentResolver getContentResolver() {
        return (mResolver);
    }

    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isNewRecord() {
        return (mNewRecord);
    }

    @SuppressWarnings("unused")
    public ArrayList<RoleTarget> getToRoleTargets() {
        // Loads once: after a non-null result is cached, later calls skip the query even if the
        // rows change. Objects from findById carry no resolver, so they return null here unless
        // setContentResolver and setContext are called first.
        if (mToRoleTargets == null && !mNewRecord && mResolver != null) {
            String selection = "role_targets.role_owner_id = ? AND role_targets.role_type_id = ?";
            String[] selectionArgs = new String[]{Long.toString(mId), Integer.toString(Role.MESSAGE_TO_ROLE)};
            mToRoleTargets = RoleTarget.getRoleTargets(mResolver, BaseMessageProvider.getRoleTargetsUri(mContext), selection, selectionArgs);
        }

        return (mToRoleTargets);
    }

    /**
     * The bean id decides insert versus update. For an update, the recipients are replaced under
     * the existing id. For an insert, the recipients are tied to the insert's position in the
     * batch, because the new row has no id until the batch runs.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context context, MessageBean message, Long conferenceId, int refIndex) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Message m = findById(context, message.getId());
        ContentValues values = getContentValues(message, conferenceId);

        Uri uri = BaseMessageProvider.getMessagesUri(context);

        if (m == null) {
            // Do an insert of the main record.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            // This insert must be the only entry in ops when the targets are built. ops.size() is
            // then 1, so ops.size() + refIndex - 1 equals refIndex, which is the insert's position
            // when refIndex counts the operations already in the caller's batch. Example: with 4
            // operations queued, refIndex 4 gives messageRef 4.
            ops.add(builder.build());

            // Insert related records.
            ops.addAll(MessageToTarget.getInsertOperations(resolver, BaseMessageProvider.getRoleTargetsUri(context), message.getTo(), ops.size() + refIndex - 1, conferenceId));
        } else {
            // Do an update of the main record.
            uri = ContentUris.withAppendedId(uri, m.getId());
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValues(values);
            // The recipient update deletes under the stored id and reinserts under the same id.
            ops.add(builder.build());

            // Update related records.
            ops.addAll(MessageToTarget.getUpdateOperations(resolver, BaseMessageProvider.getRoleTargetsUri(context), message.getTo(), m.getId(), conferenceId));
        }

        return (ops);
    }

    /**
     * sync_state is written as null, so rows stored from a server bean drop out of
     * getConferenceIdsForSync and getMessagesForSync. updated_on takes the sent time. state_id is
     * null when the state key names no STATES constant.
     */
    public static ContentValues getContentValues(MessageBean message, long conferenceId) {
        ContentValues values = new ContentValues();

        values.put("_id", message.getId());
        values.put("from_user_id", message.getFrom().getId());
        values.put("conference_id", Long.valueOf(conferenceId));
        values.put("state_id", getStateIdFromKey(message.getState()));
        values.put("subject", message.getSubject());
        values.put("body", message.getContent());
        values.put("updated_on", message.getSentAt());
        values.putNull("sync_state");

        return (values);
    }

    /**
     * Maps a key to the ordinal of the matching STATES constant after upper-casing it with a fixed
     * locale. For example, "unread" becomes UNREAD, giving 1. A key with no matching constant
     * returns null instead of throwing.
     */
    public static Integer getStateIdFromKey(String stateKey) {
        Integer stateId;

        try {
            stateId = STATES.valueOf(stateKey.toUpperCase(Locale.US)).ordinal();
        } catch (IllegalArgumentException e) {
            stateId = null;
        }

        return (stateId);
    }

    @SuppressWarnings("unused")
    public static Message findById(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Message message = null;

        String selection = "_id = ?";
        String[] selectionArgs = new String[]{Long.toString(id)};
        Cursor cursor = resolver.query(BaseMessageProvider.getMessagesUri(context), PROJECTION, selection, selectionArgs, null);

        // Keeps the last row read. With no rows, the result stays null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            message = createFromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return (message);
    }

    public static Message createFromCursor(Cursor cursor) {
        // Expects a cursor already positioned on a row holding the PROJECTION columns; it does not
        // move the cursor.
        Message message = new Message();

        message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        message.setBody(cursor.getString(cursor.getColumnIndex("body")));
        message.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        message.setSyncState(cursor.getString(cursor.getColumnIndex("sync_state")));
        message.setConferenceId(cursor.getLong(cursor.getColumnIndex("conference_id")));
        message.setFromUserId(cursor.getLong(cursor.getColumnIndex("from_user_id")));
        message.setStateId(cursor.getInt(cursor.getColumnIndex("state_id")));
        message.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));

        // Marks the object as stored so getToRoleTargets will query its recipients.
        message.setNewRecord(false);

        return (message);
    }

    @SuppressWarnings("unused")
    public static void createOrUpdate(Context context, MessageBean message, Long conferenceId) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops;

        // refIndex is 0 because this batch holds only this message's operations, so the message
        // insert sits at index 0.
        ops = Message.getContentProviderOperations(context, message, conferenceId, 0);
        try {
            resolver.applyBatch(BaseMessageProvider.getAuthority(context), ops);
        } catch (RemoteException e) {
            // Both checked batch failures are rethrown unchecked, so this method declares no
            // exceptions.
            throw new RuntimeException(e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unused")
    public static ArrayList<Long> getConferenceIdsForSync(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // DISTINCT inside the projection makes the query return each conference id once.
        String[] projection = new String[]{"DISTINCT conference_id"};
        String selection = "sync_state IS NOT NULL";
        Cursor cursor = resolver.query(BaseMessageProvider.getMessagesUri(context), projection, selection, null, null);
        ArrayList<Long> conferenceIds = new ArrayList<Long>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            conferenceIds.add(cursor.getLong(cursor.getColumnIndex("conference_id")));
            cursor.moveToNext();
        }

        cursor.close();

        return (conferenceIds);
    }

    @SuppressWarnings("unused")
    public static ArrayList<Message> getMessagesForSync(Context context) {
        // Uses the table-qualified column. Any non-null sync_state counts, whatever its value.
        String selection = "messages.sync_state IS NOT NULL";

        return (getMessages(context, selection, null));
    }

    public static ArrayList<Message> getMessages(Context context, String selection, String[] selectionArgs) {
        ArrayList<Message> messages = new ArrayList<Message>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(BaseMessageProvider.getMessagesUri(context), PROJECTION, selection, selectionArgs, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Message message = createFromCursor(cursor);
            // The resolver and context are attached so that getToRoleTargets can run its lazy
            // query.
            message.setContentResolver(resolver);
            message.setContext(context);
            messages.add(message);
            cursor.moveToNext();
        }

        cursor.close();

        return (messages);
    }

    public static void createOrUpdate(AndroidConfiguration configuration, ArrayList<MessageBean> messages) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Context context = configuration.getContext();
        ContentResolver resolver = context.getContentResolver();
        Long conferenceId = configuration.getConferenceId();

        for (MessageBean message : messages) {
            // ops.size() before each call is the index the message's own insert will take in this
            // combined batch, which getContentProviderOperations needs for its target reference.
            // Example: if the first message adds 3 operations, the second gets refIndex 3.
            ops.addAll(Message.getContentProviderOperations(context, message, conferenceId, ops.size()));
        }

        if (!ops.isEmpty()) {
            resolver.applyBatch(BaseMessageProvider.getAuthority(context), ops);
        }

        // Runs even when no operations were applied, and passes false so no network sync is
        // requested.
        resolver.notifyChange(BaseMessageProvider.getMessagesUri(context), null, false);
    }

    @SuppressWarnings("unused")
    public void update(Context context, MessageBean message) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Update base message record.
        Uri uri = BaseMessageProvider.getMessagesUri(context);
        // The row is addressed by this object's id while the values carry the bean's id in _id, so
        // the stored id becomes the bean's id. Recipients are likewise deleted under the old id
        // and reinserted under the new one.
        uri = ContentUris.withAppendedId(uri, getId());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        ContentValues values = getContentValues(message, getConferenceId());
        builder.withValues(values);
        ops.add(builder.build());

        // Update targets.
        ops.addAll(MessageToTarget.getUpdateOperations(context, message.getTo(), getId(), message.getId(), getConferenceId()));

        if (!ops.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(BaseMessageProvider.getAuthority(context), ops);
        }
    }

    public void delete(Context context) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Delete base message record.
        Uri uri = BaseMessageProvider.getMessagesUri(context);
        // The message row and its MESSAGE_TO_ROLE targets are removed in one applyBatch call, with
        // the row delete queued first.
        uri = ContentUris.withAppendedId(uri, getId());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        ops.add(builder.build());

        // Delete targets.
        ops.addAll(RoleTarget.getDeleteOperations(BaseMessageProvider.getRoleTargetsUri(context), Role.MESSAGE_TO_ROLE, getId().longValue(), getConferenceId()));

        if (!ops.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(BaseMessageProvider.getAuthority(context), ops);
        }
    }

    /**
     * syncToNetwork goes to the resolver unchanged, so a caller can request a network sync along
     * with the observer notification.
     */
    public static void notifyChange(Context context, boolean syncToNetwork) {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(BaseMessageProvider.getMessagesUri(context), null, syncToNetwork);
    }

    public enum BOXES {
        INBOX, SENT, ARCHIVED;
    }

    /**
     * The ordinal of each constant is what state_id stores, so reordering these changes the
     * meaning of existing rows.
     */
    public enum STATES {
        READ, UNREAD, ARCHIVED;
    }
}
