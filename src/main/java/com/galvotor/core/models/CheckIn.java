/*
 * Models one stored check-in and holds static helpers that move check-ins between server beans and
 * the check-in content provider. Beans become ContentValues and are inserted only when no row with
 * the same id exists and the bean has a user id; these writes set sync_state to null. Rows whose
 * sync_state is not null are what getCheckInsForSync and getConferenceIdsForSync return. Reads go
 * through the provider's projection into createFromCursor, and the create methods end by notifying
 * observers of the all-check-ins Uri.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvotor.api.bean.CheckInBean;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class CheckIn extends Base {
    private static final String TAG = CheckIn.class.getSimpleName();

    /**
     * Order matters: a mode's stored mode_id is its ordinal, so CHECK_IN is 0, CHATTER 1 and
     * TWITTER 2; reordering or inserting constants changes what stored rows mean.
     */
    public enum MODES {
        CHECK_IN, CHATTER, TWITTER
    }

    /**
     * The row's _id, also the id used by findById and by update and delete.
     */
    private long mId;
    private long mUserId;
    private long mConferenceId;
    /**
     * Stored as location_id; the row type it refers to is given by mLocationTypeId.
     */
    private long mZLocationId;
    private int mModeId;
    /**
     * Holds one of GalvotorDatabase's TYPE_ values, which getLocationType turns back into a name.
     */
    private int mLocationTypeId;
    private String mDisplayValue;
    private String mUpdatedOn;
    /**
     * Null on rows written from beans; any non-null value marks the row as pending for the sync
     * queries.
     */
    private String mSyncState;

    private boolean mPostToFacebook;
    private boolean mPostToLinkedin;
    private boolean mPostToTwitter;

    public boolean isPostToFacebook() {
        return mPostToFacebook;
    }

    public void setPostToFacebook(boolean postToFacebook) {
        mPostToFacebook = postToFacebook;
    }

    public boolean isPostToTwitter() {
        return mPostToTwitter;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        mPostToTwitter = postToTwitter;
    }

    public boolean isPostToLinkedin() {
        return mPostToLinkedin;
    }

    public void setPostToLinkedin(boolean postToLinkedin) {
        mPostToLinkedin = postToLinkedin;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getConferenceId() { return mConferenceId; }

    public void setConferenceId(long conferenceId) { mConferenceId = conferenceId; }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public void setDisplayValue(String displayValue) {
        mDisplayValue = displayValue;
    }

    public int getModeId() {
        return mModeId;
    }

    public void setModeId(int modeId) {
        mModeId = modeId;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }

    public long getZLocationId() {
        return mZLocationId;
    }

    public void setZLocationId(long zLocationId) {
        mZLocationId = zLocationId;
    }

    public int getLocationTypeId() {
        return mLocationTypeId;
    }

    public void setLocationTypeId(int locationTypeId) {
        mLocationTypeId = locationTypeId;
    }

    /**
     * Returns null for any id other than the three known types.
     */
    public String getLocationType() {
        String ret = null;

        switch(mLocationTypeId) {
            case GalvotorDatabase.TYPE_CONFERENCE:
                ret = "conference";
                break;
            case GalvotorDatabase.TYPE_EVENT:
                ret = "event";
                break;
            case GalvotorDatabase.TYPE_FEATURE:
                ret = "feature";
                break;
            default:
                ret = null;
        }

        return ret;
    }

    public String getSyncState() { return mSyncState; }
    public void setSyncState(String state) { mSyncState = state; }

    //**STATIC**//

    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context ctx, CheckInBean checkIn, Long conferenceId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // One query per bean; a row that already exists is left as is, so newer server data for it
        // is not written here.
        CheckIn existing = CheckIn.findById(ctx, checkIn.getId());

        // only check ins not stored yet are inserted
        if(existing == null) {
            // A bean without a user id produces an empty list.
            if(checkIn.getUserId() != null) {
                ContentValues vals = getContentValues(checkIn, conferenceId);

                Uri uri = BaseCheckInProvider.getAllCheckInsUri(ctx);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

                builder.withValues(vals);

                operations.add(builder.build());
            }
        }

        return operations;
    }

    public static ContentValues getContentValues(CheckInBean checkIn, long conferenceId) {
        ContentValues vals = new ContentValues();

        vals.put("_id", checkIn.getId());
        vals.put("user_id", checkIn.getUserId());
        // conferenceId comes from the caller, not from the bean.
        vals.put("conference_id", conferenceId);
        vals.put("display_value", checkIn.getDisplayValue());
        // An unrecognised mode yields null, stored as a null mode_id.
        vals.put("mode_id", getModeIdFromMode(checkIn.getMode()));
        vals.put("updated_on", checkIn.getUpdatedOn());
        vals.put("location_id", checkIn.getLocation().getId());
        // The type string is lowercased before the TYPES lookup.
        vals.put("location_type_id", GalvotorDatabase.TYPES.get(checkIn.getLocation().getType().toLowerCase()));

        // Clearing sync_state keeps bean-written rows out of getCheckInsForSync; update() reuses
        // these values, so it clears a pending state too.
        vals.putNull("sync_state");

        vals.put("col_post_to_facebook", checkIn.getPostToFacebook());
        vals.put("col_post_to_twitter", checkIn.getPostToTwitter());
        vals.put("col_post_to_linkedin", checkIn.getPostToLinkedin());

        return vals;
    }

    public static Integer getModeIdFromMode(String mode) {
        Integer ret = null;

        try {
            // Matches case-insensitively, e.g. "chatter" becomes CHATTER and returns 1; a name
            // with no constant returns null, while a null mode throws NullPointerException, which
            // is not caught.
            ret = CheckIn.MODES.valueOf(mode.toUpperCase()).ordinal();
        } catch(IllegalArgumentException ex) {
            //take no action
        }

        return ret;
    }

    public static CheckIn findById(Context context, long id) {
        ContentResolver cr = context.getContentResolver();

        String where = "check_ins._id = ?";
        String[] args = { Long.toString(id) };

        Cursor c = cr.query(BaseCheckInProvider.getAllCheckInsUri(context), BaseCheckInProvider.CHECK_INS_TABLE_PROJECTION,
                            where, args, null);

        CheckIn ret = null;

        // If several rows match, the last one read is returned; no match returns null.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ret = CheckIn.createFromCursor(c);
            c.moveToNext();
        }

        c.close();

        return ret;
    }

    // presumes cursor is set up with proper projection
    public static CheckIn createFromCursor(Cursor c) {
        // Flags are read as ints and only 1 counts as true, so 0 or any other value gives false.
        CheckIn check = new CheckIn();

        check.setId(c.getLong(c.getColumnIndex("_id")));
        check.setConferenceId(c.getLong(c.getColumnIndex("conference_id")));
        check.setUserId(c.getLong(c.getColumnIndex("user_id")));
        check.setZLocationId(c.getLong(c.getColumnIndex("location_id")));
        check.setModeId(c.getInt(c.getColumnIndex("mode_id")));
        check.setLocationTypeId(c.getInt(c.getColumnIndex("location_type_id")));
        check.setDisplayValue(c.getString(c.getColumnIndex("display_value")));
        check.setUpdatedOn(c.getString(c.getColumnIndex("updated_on")));
        check.setSyncState(c.getString(c.getColumnIndex("sync_state")));
        check.setPostToFacebook(c.getInt(c.getColumnIndex("col_post_to_facebook")) == 1);
        check.setPostToTwitter(c.getInt(c.getColumnIndex("col_post_to_twitter")) == 1);
        check.setPostToLinkedin(c.getInt(c.getColumnIndex("col_post_to_linkedin")) == 1);

        return check;
    }

    public static ArrayList<CheckIn> getCheckInsForSync(Context ctx) {
        // Any non-null sync_state counts; no arguments are bound.
        String where = "check_ins.sync_state IS NOT NULL";

        return getCheckIns(ctx, where, null);
    }

    public static ArrayList<CheckIn> getCheckIns(Context ctx, String selection, String[] selectionArgs) {
        ContentResolver cr = ctx.getContentResolver();
        ArrayList<CheckIn> checks = new ArrayList<>();

        Cursor c = cr.query(BaseCheckInProvider.getAllCheckInsUri(ctx), BaseCheckInProvider.CHECK_INS_TABLE_PROJECTION,
                selection, selectionArgs, null);

        c.moveToFirst();
        // An empty result returns an empty list.
        while (!c.isAfterLast()) {
            CheckIn checkIn = CheckIn.createFromCursor(c);

            checks.add(checkIn);

            c.moveToNext();
        }

        c.close();

        return checks;
    }

    // Build out a check in instance, setting the syncStatus to null so it doesn't get caught up on passive syncs
    public static void create(Context context, CheckInBean checkInBean, long conferenceId) {
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The list is empty when the check-in is already stored or has no user id, and applyBatch
        // is still called with it.
        ops.addAll(CheckIn.getContentProviderOperations(context, checkInBean, conferenceId));

        try {
            contentResolver.applyBatch(BaseCheckInProvider.getAuthority(context), ops);

            // Passing false for syncToNetwork notifies observers without requesting a network
            // sync.
            contentResolver.notifyChange(BaseCheckInProvider.getAllCheckInsUri(context), null, false);
        } catch (Exception ex) {
            // Failures from applyBatch or notifyChange are rethrown unchecked, so this method
            // declares no exception.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Batch failures propagate, as in the single-bean version. Listeners are notified even when
     * nothing was inserted, and syncToNetwork is false so no sync is requested.
     */
    public static void create(Context context, ArrayList<CheckInBean> checkInBeans, long conferenceId) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Each bean checks only rows already stored, since nothing is applied until the batch; two
        // beans with the same new id both produce inserts.
        for(CheckInBean cib : checkInBeans) {
            ops.addAll(CheckIn.getContentProviderOperations(context, cib, conferenceId));
        }

        ContentResolver contentResolver = context.getContentResolver();

        if(!ops.isEmpty()) {
            contentResolver.applyBatch(BaseCheckInProvider.getAuthority(context), ops);
        }

        contentResolver.notifyChange(BaseCheckInProvider.getAllCheckInsUri(context), null, false);
    }

    /**
     * Rewrites every column from the bean, including _id, keeping this instance's conference id
     * rather than taking one from the bean; no change notification is sent here.
     */
    public void update(Context context, CheckInBean checkInBean) {
        ContentResolver cr = context.getContentResolver();

        // The row Uri is the all-check-ins Uri with getId() appended, so an unset id of 0 targets
        // row 0.
        Uri uri = ContentUris.withAppendedId(BaseCheckInProvider.getAllCheckInsUri(context), getId());

        cr.update(uri, CheckIn.getContentValues(checkInBean, getConferenceId()), null, null);
    }

    /**
     * Removes the row with this instance's id; like update, it sends no change notification.
     */
    public void delete(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = ContentUris.withAppendedId(BaseCheckInProvider.getAllCheckInsUri(context), getId());

        cr.delete(uri, null, null);
    }

    //Hooks into the ContentResolver to notify all listeners that check ins have been changed
    public static void notifyChange(Context context, boolean syncToNetwork) {
        ContentResolver cr = context.getContentResolver();

        // Passing true also asks the sync framework to sync the Uri's authority, unlike the create
        // methods, which pass false.
        cr.notifyChange(BaseCheckInProvider.getAllCheckInsUri(context), null, syncToNetwork);
    }

    public static ArrayList<Long> getConferenceIdsForSync(Context context) {
        ContentResolver cr = context.getContentResolver();

        // DISTINCT placed in the projection text returns each conference with pending check-ins
        // once.
        String[] projection = new String[] {
            "DISTINCT conference_id",
        };

        String selection = "sync_state IS NOT NULL";

        // Ids come back in no set order, since no sort order is given.
        Cursor c = cr.query(BaseCheckInProvider.getAllCheckInsUri(context),
                projection, selection, null, null);

        ArrayList<Long> conferenceIds = new ArrayList<>();

        c.moveToFirst();
        while(!c.isAfterLast()) {
            conferenceIds.add(c.getLong(c.getColumnIndex("conference_id")));

            c.moveToNext();
        }

        c.close();

        return conferenceIds;
    }
}
