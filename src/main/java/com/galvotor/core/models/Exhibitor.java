/*
 * Builds the batch of ContentProviderOperation objects that stores an exhibitor bean and its
 * phones, addresses, web links, booths, tags and contacts in the exhibitor content provider. It
 * first looks up the exhibitor by id and then chooses between an insert path and an update path.
 * In the insert path, child rows find the new exhibitor through back-references, so each helper is
 * given the batch index its own operations will occupy. The follow and unfollow methods edit the
 * role-target row that marks an exhibitor as followed, and use a sync state to record changes not
 * yet sent to the server.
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

import com.galvotor.api.bean.ExhibitorBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class Exhibitor extends Base {
    private static final String TAG = "Exhibitor";

    /**
     * findById queries with these columns, and createFromCursor reads "_id" and "name" by column
     * name, so both columns must stay in this list.
     */
    public static final String[] PROJECTION = {
            "_id",
            "name"
    };

    /**
     * These ORDER BY clauses name columns of the booths table as well as exhibitors, so any query
     * that uses one of them has to join booths.
     */
    public static final ArrayList<String> SORT_OPTIONS = new ArrayList<String>();

    static {
        SORT_OPTIONS.add("UPPER(exhibitors.name) ASC");
        SORT_OPTIONS.add("UPPER(booths.building_name) ASC");
        SORT_OPTIONS.add("UPPER(booths.booth_name) ASC");
        SORT_OPTIONS.add("exhibitors.updated_on DESC");
    }

    private long mId;
    private String mName;

    public long getId() {
        return mId;
    }

    public void setId(long pId) {
        mId = pId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    /**
     * pRefIndex is the position that the first returned operation will have in the final
     * applyBatch list. Back-references are resolved against that whole list, not against this
     * method's own list. New exhibitors are inserted at pRefIndex and children point back to that
     * slot. Existing exhibitors are updated through their row URI, and children get the literal
     * id.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context pContext, ExhibitorBean pExhibitorBean, Long pConferenceId, int pRefIndex) {
        ContentResolver resolver = pContext.getContentResolver();

        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();

        // The lookup runs a query at once, outside the batch. Two beans with the same id in one
        // bulk batch therefore both see "not found" and both produce inserts.
        Exhibitor exhibitor = findById(pContext, pExhibitorBean.getId());

        // pConferenceId is unboxed to long at this point, so a null conference id throws here. The
        // values carry the bean's own _id, so an insert keeps the server id and an update rewrites
        // it unchanged.
        ContentValues values = getContentValues(pExhibitorBean, pConferenceId);

        Uri exhibitorsUri = BaseExhibitorProvider.getAllExhibitorsUri(pContext);

        if (exhibitor == null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(exhibitorsUri);
            builder.withValues(values);

            opsList.add(builder.build());

            // pRefIndex + opsList.size() is the batch index of the next operation appended. For
            // example, with pRefIndex 10 the exhibitor insert sits at 10 and the phone operations
            // start at 11.
            opsList.addAll(ExhibitorPhone.getInsertOperations(pContext, pRefIndex, pRefIndex + opsList.size(), pExhibitorBean.getPhones()));
            // The address helper's start index is computed after the phone operations have been
            // added. For example, with pRefIndex 10, one exhibitor insert and two phone
            // operations, opsList.size() is 3, so the address operations start at 13.
            opsList.addAll(ExhibitorAddress.getInsertOperations(pContext, pRefIndex, pRefIndex + opsList.size(), pExhibitorBean.getAddresses()));
            opsList.addAll(ExhibitorWebLink.getInsertOperations(pContext, pRefIndex, pRefIndex + opsList.size(), pExhibitorBean.getWebLinks()));
            // Booths, tags and contacts receive only pRefIndex, the exhibitor's own slot, and no
            // running index of their own.
            opsList.addAll(Booth.getContentProviderOperations(resolver, BaseExhibitorProvider.getBoothsUri(pContext), pRefIndex, pExhibitorBean.getBooths(), null));
            opsList.addAll(ExhibitorTag.getInsertOperations(pContext, pRefIndex, pExhibitorBean.getTags()));
            opsList.addAll(ExhibitorContact.getContentProviderOperations(pContext, pRefIndex, pExhibitorBean.getContacts(), null, pConferenceId.longValue()));
        } else {
            // The update is aimed at the single row by appending the existing id to the collection
            // URI.
            Uri exhibitorUri = ContentUris.withAppendedId(exhibitorsUri, exhibitor.getId());
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(exhibitorUri);
            builder.withValues(values);

            opsList.add(builder.build());

            // In the update path each helper gets the stored exhibitor id as a literal value. Each
            // one emits deletes of the old child rows before it adds the new ones.
            opsList.addAll(ExhibitorPhone.getUpdateOperations(pContext, exhibitor.getId(), pRefIndex + opsList.size(), pExhibitorBean.getPhones()));
            opsList.addAll(ExhibitorAddress.getUpdateOperations(pContext, exhibitor.getId(), pRefIndex + opsList.size(), pExhibitorBean.getAddresses()));
            opsList.addAll(ExhibitorWebLink.getUpdateOperations(pContext, exhibitor.getId(), pRefIndex + opsList.size(), pExhibitorBean.getWebLinks()));
            opsList.addAll(Booth.getContentProviderOperations(resolver, BaseExhibitorProvider.getBoothsUri(pContext), pRefIndex, pExhibitorBean.getBooths(), Long.valueOf(exhibitor.getId())));
            opsList.addAll(ExhibitorTag.getUpdateOperations(pContext, exhibitor.getId(), pExhibitorBean.getTags()));
            opsList.addAll(ExhibitorContact.getContentProviderOperations(pContext, pRefIndex, pExhibitorBean.getContacts(), Long.valueOf(exhibitor.getId()), pConferenceId.longValue()));
        }

        return opsList;
    }

    /**
     * Maps the bean onto column names. The sponsor and exhibitor flags are stored as Booleans, and
     * the conference id comes from the caller, not from the bean.
     */
    public static ContentValues getContentValues(ExhibitorBean pExhibitor, long pConferenceId) {
        ContentValues values = new ContentValues();

        values.put("_id", pExhibitor.getId());
        values.put("name", pExhibitor.getName());
        values.put("sponsorship_id", pExhibitor.getSponsorshipId());
        values.put("sponsor", Boolean.valueOf(pExhibitor.getSponsor()));
        values.put("exhibitor", Boolean.valueOf(pExhibitor.getExhibitor()));
        values.put("conference_id", Long.valueOf(pConferenceId));
        values.put("icon_id", pExhibitor.getIconId());
        values.put("updated_on", pExhibitor.getUpdatedOn());
        values.put("content", pExhibitor.getContent());

        return values;
    }

    /**
     * When no role target exists, the follow is written with state SYNC_POST so that it is
     * uploaded later. A row that is pending deletion (SYNC_DELETE) is rewritten with a null state,
     * which restores the follow without any server round trip. Any other existing row is already
     * followed, so nothing is done.
     */
    public static void follow(Context pContext, long pUserId, long pExhibitorId, long pConferenceId, String pActionType) {
        ContentResolver resolver = pContext.getContentResolver();
        RoleTarget roleTarget = RoleTarget.find(
                resolver, BaseExhibitorProvider.getRoleTargetsUri(pContext), pUserId,
                Role.MY_EXHIBITORS_ROLE, pConferenceId, pExhibitorId,
                GalvotorDatabase.TYPE_EXHIBITOR);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if (roleTarget == null) {
            ops.addAll(RoleTarget.getUpdateOperations(BaseExhibitorProvider.getRoleTargetsUri(pContext), Role.MY_EXHIBITORS_ROLE,
                    pUserId, pConferenceId, pExhibitorId, GalvotorDatabase.TYPE_EXHIBITOR, pActionType, "SYNC_POST"));
        } else if (!TextUtils.isEmpty(roleTarget.getSyncState()) &&
                roleTarget.getSyncState().equals("SYNC_DELETE")) {
            ops.addAll(RoleTarget.getUpdateOperations(
                    BaseExhibitorProvider.getRoleTargetsUri(pContext),
                    Role.MY_EXHIBITORS_ROLE, pUserId, pConferenceId,
                    pExhibitorId, GalvotorDatabase.TYPE_EXHIBITOR, pActionType, null));
        }

        // Errors from applyBatch are caught and produce no result, and the change notification is
        // sent only when the batch completes.
        if (!ops.isEmpty()) {
            try {
                resolver.applyBatch(BaseExhibitorProvider.getAuthority(pContext), ops);
                // Passing true as the third argument asks the sync framework to push this change,
                // whereas the bulk import below passes false.
                resolver.notifyChange(BaseExhibitorProvider.getAllExhibitorsUri(pContext), null, true);
            } catch (RemoteException e) {

            } catch (OperationApplicationException e) {

            }
        }
    }

    /**
     * Delegates with a null action type.
     */
    public static void follow(Context pContext, long pUserId, long pExhibitorId, long pConferenceId) {
        Exhibitor.follow(pContext, pUserId, pExhibitorId, pConferenceId, null);
    }

    /**
     * An empty sync state means the follow is already on the server, so the row is marked
     * SYNC_DELETE for a later upload. A SYNC_POST row never reached the server, so it is simply
     * deleted. A row already in SYNC_DELETE, or a missing row, is left alone.
     */
    public static void unfollow(Context pContext, long pUserId, long pExhibitorId, long pConferenceId) {
        ContentResolver resolver = pContext.getContentResolver();
        RoleTarget roleTarget = RoleTarget.find(
                resolver, BaseExhibitorProvider.getRoleTargetsUri(pContext), pUserId,
                Role.MY_EXHIBITORS_ROLE, pConferenceId, pExhibitorId,
                GalvotorDatabase.TYPE_EXHIBITOR);

        if (roleTarget != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            if (TextUtils.isEmpty(roleTarget.getSyncState())) {
                ops.addAll(RoleTarget.getUpdateOperations(BaseExhibitorProvider.getRoleTargetsUri(pContext), Role.MY_EXHIBITORS_ROLE,
                        pUserId, pConferenceId, pExhibitorId, GalvotorDatabase.TYPE_EXHIBITOR, null, "SYNC_DELETE"));
            } else if (roleTarget.getSyncState().equals("SYNC_POST")) {
                ops.addAll(RoleTarget.getDeleteOperations(BaseExhibitorProvider.getRoleTargetsUri(pContext), Role.MY_EXHIBITORS_ROLE,
                        pUserId, pConferenceId, pExhibitorId));
            }

            if (!ops.isEmpty()) {
                try {
                    resolver.applyBatch(BaseExhibitorProvider.getAuthority(pContext), ops);
                    resolver.notifyChange(BaseExhibitorProvider.getAllExhibitorsUri(pContext), null, true);
                } catch (RemoteException e) {

                } catch (OperationApplicationException e) {

                }
            }
        }
    }

    /**
     * Returns null when no exhibitor row has this id, and closes the cursor before returning.
     */
    public static Exhibitor findById(Context pContext, long pId) {
        ContentResolver resolver = pContext.getContentResolver();

        String where = "exhibitors._id = ?";
        String[] selectionArgs = {Long.toString(pId)};

        Cursor cursor = resolver.query(BaseExhibitorProvider.getAllExhibitorsUri(pContext), PROJECTION, where, selectionArgs, null);

        Exhibitor exhibitor = createFromCursor(cursor);

        cursor.close();

        return exhibitor;
    }

    public static Exhibitor createFromCursor(Cursor pCursor) {
        Exhibitor exhibitor = null;

        // Walks every row and keeps only the last one. An empty cursor skips the loop and returns
        // null. The cursor is left positioned after its last row.
        for (pCursor.moveToFirst(); !pCursor.isAfterLast(); pCursor.moveToNext()) {
            exhibitor = new Exhibitor();
            exhibitor.setId(pCursor.getLong(pCursor.getColumnIndex("_id")));
            exhibitor.setName(pCursor.getString(pCursor.getColumnIndex("name")));
        }

        return exhibitor;
    }

    /**
     * Uses pRefIndex 0 because this batch holds only this one exhibitor's operations. Batch
     * failures are caught and dropped.
     */
    public static void createOrUpdate(Context pContext, ExhibitorBean pExhibitor, Long pConferenceId) {
        ContentResolver resolver = pContext.getContentResolver();
        ArrayList<ContentProviderOperation> ops = Exhibitor.getContentProviderOperations(pContext, pExhibitor, pConferenceId, 0);

        try {
            resolver.applyBatch(BaseExhibitorProvider.getAuthority(pContext), ops);
        } catch (RemoteException e) {

        } catch (OperationApplicationException e) {

        }
    }

    /**
     * Unlike the single-bean overload, this method lets applyBatch exceptions propagate to the
     * caller.
     */
    public static void createOrUpdate(AndroidConfiguration pAndroidConfig, ArrayList<ExhibitorBean> pExhibitors) throws Exception {
        Context context = pAndroidConfig.getContext();
        Long conferenceId = pAndroidConfig.getConferenceId();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (ExhibitorBean exhibitorBean : pExhibitors) {
            // ops.size() taken before appending is the index of this exhibitor's first operation.
            // For example, if the first bean yields 7 operations, the second bean's insert sits at
            // index 7.
            ops.addAll(getContentProviderOperations(context, exhibitorBean, conferenceId, ops.size()));
        }

        ContentResolver resolver = context.getContentResolver();

        if (!ops.isEmpty()){
            resolver.applyBatch(BaseExhibitorProvider.getAuthority(context), ops);
        }

        // The notification is sent even when the batch was empty, with no sync request.
        resolver.notifyChange(BaseExhibitorProvider.getAllExhibitorsUri(context), null, false);
    }

}
