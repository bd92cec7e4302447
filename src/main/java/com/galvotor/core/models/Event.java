/*
 * Syncs event beans into the event content provider and manages a user's schedule entries. getOps
 * decides whether to insert or update each event, with track operations before the event row and
 * speaker and tag operations after it. Schedule entries are role-target rows whose sync state
 * marks a pending change. SYNC_POST marks a local add not yet sent, SYNC_DELETE a local removal
 * not yet sent, and an empty state a synced entry. addToSchedule and removeFromSchedule move an
 * entry between these states.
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
import android.text.TextUtils;

import com.galvotor.api.bean.EventBean;
import com.galvotor.api.bean.LocationBean;
import com.galvotor.api.bean.SpeakerBean;
import com.galvotor.api.bean.TrackBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class Event extends Base {
    /**
     * Only the two columns that createFromCursor reads.
     */
    public static final String[] PROJECTION = {
        "_id",
        "title"
    };

    /**
     * ORDER BY clauses picked by index. start is compared as uppercased text, not as a date value.
     */
    public static final ArrayList<String> SORT_OPTIONS = new ArrayList<String>();
    static {
        SORT_OPTIONS.add("UPPER( start) ASC");
        SORT_OPTIONS.add("UPPER( title) ASC");
        SORT_OPTIONS.add("UPPER( name) ASC");
    }

    private static final String TAG = "Event";
    private long mId;
    private String mTitle;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Every row is tagged with the conference id from the config. The batch is applied only when
     * there are operations, but observers are notified even when the list was empty. Exceptions
     * from applyBatch propagate.
     */
    public static void createOrUpdate(AndroidConfiguration config, ArrayList<EventBean> events) throws Exception {
        Context context = config.getContext();
        Long conferenceId = config.getConferenceId();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for(EventBean event: events) {
            ops.addAll(getOps(context, event, conferenceId, ops.size()));
        }

        ContentResolver cr = context.getContentResolver();
        if(!ops.isEmpty()) {
            cr.applyBatch(BaseEventProvider.getAuthority(context), ops);
        }

        cr.notifyChange(BaseEventProvider.getEventsUri(context), null, false);
    }

    /**
     * Order within the list: track operations, then the event row, then speaker operations, then
     * tag operations. The track row is queued before the event that stores its track_id. The
     * insert branch uses the bean id and the update branch uses dbEvent's id; they are the same
     * value because findById matched _id to the bean id.
     */
    public static ArrayList<ContentProviderOperation> getOps(Context context, EventBean eventBean, Long conferenceId, int refIndex) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        TrackBean trackBean = eventBean.getTrack();
        SpeakerBean [] speakerBeans = eventBean.getSpeakers();

        Event dbEvent = findById(context, eventBean.getId());

        ContentValues values;
        Uri uri;

        values = getContentValues(eventBean, conferenceId);

        uri = BaseEventProvider.getEventsUri(context);

        if(dbEvent == null) {
            // perform the insert
            builder = ContentProviderOperation.newInsert(uri);

            // With no track, no track operations are added and getContentValues writes track_id as
            // null.
            if(trackBean != null) {
                operations.addAll(Track.getOps(context, trackBean, conferenceId));
            }

            builder.withValues(values);
            operations.add(builder.build());

            operations.addAll(Speaker.getOps(context, speakerBeans, eventBean.getId(),
                    conferenceId));

            operations.addAll(EventTag.getOps(context, eventBean.getId(), eventBean.getTags()));
        } else {
            // perform an update when this event already exists
            Uri updateUri = ContentUris.withAppendedId(uri, dbEvent.getId());
            builder = ContentProviderOperation.newUpdate(updateUri);
            if(trackBean != null) {
                operations.addAll(Track.getOps(context, trackBean, conferenceId));
            }
            builder.withValues(values);
            operations.add(builder.build());

            operations.addAll(Speaker.getOps(context, speakerBeans, dbEvent.getId(), conferenceId));
            operations.addAll(EventTag.getOps(context, dbEvent.getId(), eventBean.getTags()));
        }

        return operations;
    }

    /**
     * _id comes from the server id. location, location_id and track_id are written as explicit
     * nulls when absent, so an update clears values left from an earlier sync instead of keeping
     * them.
     */
    public static ContentValues getContentValues(EventBean eventBean, long conferenceId) {
        ContentValues values = new ContentValues();
        values.put("_id", eventBean.getId());
        values.put("start", eventBean.getStart());
        values.put("finish", eventBean.getFinish());
        values.put("title", eventBean.getName());
        values.put("conference_id", conferenceId);

        LocationBean location = eventBean.getLocation();
        if(location != null) {
            values.put("location", location.getName());
            values.put("location_id", location.getId());
        } else {
            values.putNull("location");
            values.putNull("location_id");
        }

        if(eventBean.getTrack() == null) {
            values.putNull("track_id");
        } else {
            values.put("track_id", eventBean.getTrack().getId());
        }

        values.put("icon_id", eventBean.getIconId());
        values.put("content", eventBean.getContent());
        values.put("updated_on", eventBean.getUpdatedOn());

        return values;
    }

    /**
     * Combines the event's own operations with a role-target insert that puts this event into the
     * user's schedule. eventRefId is forwarded to getOps unchanged.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperationsForMyEvent(Context context, long userId, long conferenceId, EventBean event, int eventRefId) {
        ArrayList<ContentProviderOperation> operations = getOps(context, event, conferenceId, eventRefId);

        operations.addAll(RoleTarget.getInsertOperations(
                BaseEventProvider.getRoleTargetsUri(context),
                Role.SCHEDULE_ROLE,
                userId,
                conferenceId,
                event.getId(),
                GalvotorDatabase.TYPE_EVENT,
                null,
                null
        ));

        return operations;
    }

    /**
     * When no schedule entry exists, one is written in state SYNC_POST with the given referenceId.
     * When the entry is marked SYNC_DELETE, its state is cleared back to empty, restoring it
     * without a new post. For any other state, such as an entry already present or already
     * SYNC_POST, nothing changes. Batch failures are swallowed.
     */
    public static void addToSchedule(Context context, long userId, long id, long conferenceId, String referenceId) {
        ContentResolver contentResolver = context.getContentResolver();
        RoleTarget roleTarget = RoleTarget.find(
                contentResolver,
                BaseEventProvider.getRoleTargetsUri(context),
                userId,
                Role.SCHEDULE_ROLE,
                conferenceId,
                id,
                GalvotorDatabase.TYPE_EVENT
        );

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if(roleTarget == null) {
            operations.addAll(RoleTarget.getUpdateOperations(
                    BaseEventProvider.getRoleTargetsUri(context),
                    Role.SCHEDULE_ROLE,
                    userId,
                    conferenceId,
                    id,
                    GalvotorDatabase.TYPE_EVENT,
                    referenceId,
                    "SYNC_POST"
            ));
        } else {
            // isEmpty guards the equals call against a null sync state.
            if(!TextUtils.isEmpty(roleTarget.getSyncState()) && roleTarget.getSyncState().equals("SYNC_DELETE")) {
                // un-deleting an event that we deleted locally
                operations.addAll(RoleTarget.getUpdateOperations(
                        BaseEventProvider.getRoleTargetsUri(context),
                        Role.SCHEDULE_ROLE,
                        userId,
                        conferenceId,
                        id,
                        GalvotorDatabase.TYPE_EVENT,
                        referenceId,
                        null
                ));
            }
        }

        if(!operations.isEmpty()) {
            try {
                contentResolver.applyBatch(BaseEventProvider.getAuthority(context), operations);
                // true asks for a network sync along with the notification, unlike the bulk
                // createOrUpdate.
                contentResolver.notifyChange(BaseEventProvider.getEventsUri(context), null, true);
            } catch(RemoteException e) {
            } catch(OperationApplicationException e) {
            }
        }
    }

    /**
     * Same as the five-argument version with no reference id.
     */
    public static void addToSchedule(Context context, long userId, long id, long conferenceId) {
        addToSchedule(context, userId, id, conferenceId, null);
    }

    /**
     * An entry with an empty sync state is already synced, so it is marked SYNC_DELETE for the
     * removal to be sent later. An entry still in SYNC_POST was never sent, so its row is deleted
     * outright. An entry already in SYNC_DELETE needs no further change.
     */
    public static void removeFromSchedule(Context context, long userId, long id, long conferenceId) {
        ContentResolver contentResolver = context.getContentResolver();
        RoleTarget roleTarget = RoleTarget.find(
                contentResolver,
                BaseEventProvider.getRoleTargetsUri(context),
                userId,
                Role.SCHEDULE_ROLE,
                conferenceId,
                id,
                GalvotorDatabase.TYPE_EVENT
        );

        if(roleTarget == null) {
            // we've never added it to begin with, nothing to do
        } else {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            if(TextUtils.isEmpty(roleTarget.getSyncState())) {
                operations.addAll(RoleTarget.getUpdateOperations(
                        BaseEventProvider.getRoleTargetsUri(context),
                        Role.SCHEDULE_ROLE,
                        userId,
                        conferenceId,
                        id,
                        GalvotorDatabase.TYPE_EVENT,
                        null,
                        "SYNC_DELETE"
                ));
            } else if(roleTarget.getSyncState().equals("SYNC_POST")) {
                operations.addAll(RoleTarget.getDeleteOperations(
                        BaseEventProvider.getRoleTargetsUri(context),
                        Role.SCHEDULE_ROLE,
                        userId,
                        conferenceId,
                        id
                ));
            }

            if(!operations.isEmpty()) {
                try {
                    contentResolver.applyBatch(BaseEventProvider.getAuthority(context), operations);
                    contentResolver.notifyChange(BaseEventProvider.getEventsUri(context), null, true);
                } catch(RemoteException e) {
                } catch(OperationApplicationException e) {
                }
            }
        }
    }

    /**
     * Returns the stored event with this id, or null. Only _id and title are filled.
     */
    public static Event findById(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        String selection = "events._id = ?";
        String[] selectionArgs = {Long.toString(id)};
        Cursor c = cr.query(BaseEventProvider.getEventsUri(context), PROJECTION, selection, selectionArgs, null);

        Event event = createFromCursor(c);

        c.close();

        return event;
    }

    /**
     * The last row wins. Returns null on an empty cursor, and the caller closes the cursor.
     */
    public static Event createFromCursor(Cursor c) {
        Event event = null;
        c.moveToFirst();

        while(!c.isAfterLast()) {
            event = new Event();
            event.setId(c.getLong(c.getColumnIndex("_id")));
            event.setTitle(c.getString(c.getColumnIndex("title")));
            c.moveToNext();
        }

        return event;
    }

    /**
     * Single-event form: the operations form the whole batch, so the reference index is 0. Batch
     * errors are swallowed and no change notification is sent.
     */
    public static void createOrUpdate(Context context, EventBean event, Long conferenceId) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = getOps(context, event, conferenceId, 0);
        try {
            cr.applyBatch(BaseEventProvider.getAuthority(context), ops);
        } catch(RemoteException e) {
        } catch(OperationApplicationException e) {
        }
    }
}
