/*
 * Keeps local conference rows in step with conference beans from the API and reads them back. The
 * two createOrUpdate methods turn each bean into a list of ContentProviderOperations through
 * getOps. getOps queries the provider with findById to choose between an insert and an update,
 * fills the row from getContentValues, then appends ConferenceDay operations that replace the
 * conference's days. The static getters each query one column of the row at the conference URI
 * with the id appended. The getConferenceFromAppId pair fetches a conference bean from the remote
 * API instead of the local store.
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

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.client.Galvotor;
import com.galvotor.api.config.SimpleConfiguration;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Conference {
    public static final String CLOSED_STATE = "closed";
    /**
     * ORDER BY clauses: name case-insensitively A to Z, newest start first, and most recently
     * updated first. The list order fixes each clause's index, so reordering changes which clause
     * a given index picks.
     */
    public static final ArrayList<String> SORT_OPTIONS = new ArrayList<String>();

    static {
        SORT_OPTIONS.add("UPPER(conferences.name) ASC");
        SORT_OPTIONS.add("conferences.start DESC");
        SORT_OPTIONS.add("conferences.updated_on DESC");
    }

    private static final String TAG = "Conference";

    private long mId;
    private String mSubdomain;
    private String mStart;
    private String mFinish;
    private String mTimezone;
    private String mHashtags;
    private String mCurrentState;
    private String mName;
    private boolean mIsPublic;
    private boolean mIsOpen;
    private boolean mIsOauth;
    /**
     * createFromCursor never sets this, so it stays null unless setContext is called.
     */
    private Context mContext;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getSubdomain() {
        return mSubdomain;
    }

    public void setSubdomain(String subdomain) {
        mSubdomain = subdomain;
    }

    public String getStart() {
        return mStart;
    }

    public void setStart(String start) {
        mStart = start;
    }

    public String getFinish() {
        return mFinish;
    }

    public void setFinish(String finish) {
        mFinish = finish;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public String getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(String currentState) {
        mCurrentState = currentState;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isPublic() {
        return mIsPublic;
    }

    public void setIsPublic(boolean isPublic) {
        mIsPublic = isPublic;
    }

    public boolean isOauth() {
        return mIsOauth;
    }

    public void setIsOauth(boolean isOauth) {
        mIsOauth = isOauth;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    /**
     * Builds the operations for every bean into one list and applies them as a single batch.
     * RemoteException and OperationApplicationException propagate to the caller. notifyChange runs
     * only after applyBatch returns, so observers are told once, after all conferences and their
     * days are written.
     */
    public static void createOrUpdate(Context context, ArrayList<ConferenceBean> conferences) throws Exception {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for(ConferenceBean conference : conferences) {
            // ops.size(), taken before this bean's operations are added, is the position its first
            // operation will have in the combined batch.
            ops.addAll(getOps(context, conference, ops.size()));
        }

        cr.applyBatch(BaseConferenceProvider.getAuthority(context), ops);

        // false is the syncToNetwork flag, so this notification does not ask for a network sync.
        cr.notifyChange(BaseConferenceProvider.getConferencesUri(context), null, false);
    }

    public String getHashtags() {
        return mHashtags;
    }

    public void setHashtags(String hashtags) {
        mHashtags = hashtags;
    }

    /**
     * findById runs a query here, while the list is being built, so the insert-or-update choice
     * reflects the store at build time, not when the batch is applied. Each branch writes the
     * conference row first and then the day operations for the same id.
     */
    public static ArrayList<ContentProviderOperation> getOps(Context context, ConferenceBean conference, int refIndex) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        // getContentValues stores the bean id as _id, so looking up by the server id finds a row
        // written by an earlier sync.
        Conference dbConference = findById(context, conference.getId());

        ContentValues values;
        Uri uri;

        values = getContentValues(conference);

        uri = BaseConferenceProvider.getConferencesUri(context);

        // No local row with this id, so insert. The inserted row's _id is the bean id, so the day
        // rows can use conference.getId() directly and need no back reference.
        if(dbConference == null) {
            // perform the insert
            builder = ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            operations.add(builder.build());

            operations.addAll(ConferenceDay.getOps(context, conference.getId(),
                    conference.getDays()));
        } else {
            // perform an update when this conference already exists
            Uri updateUri = ContentUris.withAppendedId(uri, dbConference.getId());
            builder = ContentProviderOperation.newUpdate(updateUri);
            builder.withValues(values);
            operations.add(builder.build());

            operations.addAll(ConferenceDay.getOps(context, conference.getId(),
                    conference.getDays()));
        }

        return operations;
    }

    /**
     * Column names here must match the provider's conferences table. The boolean flags are stored
     * as integers that createFromCursor treats as true only when the value is 1. updated_on and
     * ems_activated are written here, but createFromCursor does not read them back.
     */
    public static ContentValues getContentValues(ConferenceBean conference) {
        ContentValues values = new ContentValues();
        values.put("_id", conference.getId());
        values.put("subdomain", conference.getSubdomain());
        values.put("timezone", conference.getTimezone());
        values.put("current_state", conference.getCurrentState());
        values.put("ems_activated", conference.getEmsActivated());
        values.put("name", conference.getName());
        values.put("start", conference.getStart());
        values.put("finish", conference.getFinish());
        values.put("updated_on", conference.getUpdatedOn());
        values.put("is_public", conference.isPublic());
        values.put("is_open", conference.isOpen());
        values.put("is_oauth", conference.isOauth());
        values.put("hashtags", conference.getHashtags());
        return values;
    }

    /**
     * The loop keeps the value from the last row returned, and the URI targets a single id. If no
     * row matches, moveToFirst leaves the cursor after the end, the loop is skipped and null is
     * returned.
     */
    public static String getTitle(Context context, long conferenceId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri conferenceURI = ContentUris.withAppendedId(BaseConferenceProvider
                .getConferencesUri(context), conferenceId);
        String[] projection = new String[] {"name"};
        Cursor cursor = contentResolver.query(conferenceURI, projection, null, null, null);

        String result = null;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            result = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * A missing row leaves result at 0, so an unknown id reads as not activated. Any non-zero
     * stored value counts as activated, for example 1 or 2.
     */
    public static boolean isEmsActivated(Context context, long conferenceId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri conferenceURI = ContentUris.withAppendedId(BaseConferenceProvider
                .getConferencesUri(context), conferenceId);
        String[] projection = new String[] {"ems_activated"};
        Cursor cursor = contentResolver.query(conferenceURI, projection, null, null, null);

        int result = 0;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            result = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        return result != 0;
    }

    /**
     * Same single-column lookup as getTitle: the last row's timezone, or null when the id has no
     * row.
     */
    public static String getTimezone(Context context, long conferenceId) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri conferenceURI = ContentUris.withAppendedId(BaseConferenceProvider
                .getConferencesUri(context), conferenceId);
        String[] projection = new String[] {"timezone"};
        Cursor cursor = contentResolver.query(conferenceURI, projection, null, null, null);

        String result = null;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            result = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * Same single-column lookup as getTitle, reading the subdomain column.
     */
    public static String getSubdomain(Context context, long conferenceId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri conferenceURI = ContentUris.withAppendedId(BaseConferenceProvider
                .getConferencesUri(context), conferenceId);
        String[] projection = new String[] {"subdomain"};
        Cursor cursor = contentResolver.query(conferenceURI, projection, null, null, null);

        String result = null;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            result = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    /**
     * Unlike the list version, this overload swallows both batch exceptions and sends no change
     * notification. A failed batch leaves the store unchanged and the caller gets no signal. 0 is
     * passed as the reference index because these operations form the whole batch.
     */
    public static void createOrUpdate(Context context, ConferenceBean conference) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = getOps(context, conference, 0);
        try {
            cr.applyBatch(BaseConferenceProvider.getAuthority(context), ops);
        } catch(RemoteException e) {
        } catch(OperationApplicationException e) {
        }
    }

    /**
     * Returns the last row matching the selection, or null if none match. The cursor is closed
     * here after createFromCursor has read it.
     */
    public static Conference find(Context context, String selection, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(BaseConferenceProvider.getConferencesUri(context), BaseConferenceProvider.CONFERENCE_PROJECTION, selection, selectionArgs, null);

        Conference conf = createFromCursor(c);

        c.close();

        return conf;
    }

    public static Conference findById(Context context, long id) {
        // The id is passed as a bound string argument rather than built into the SQL text.
        String selection = "conferences._id = ?";
        String[] selectionArgs = {Long.toString(id)};
        return find(context, selection, selectionArgs);
    }

    /**
     * Reads every row and overwrites the result on each pass, so the Conference built from the
     * last row is returned, or null for an empty cursor. The cursor must contain every column read
     * here. It is left open for the caller to close.
     */
    public static Conference createFromCursor(Cursor c) {
        Conference conference = null;
        c.moveToFirst();

        while(!c.isAfterLast()) {
            conference = new Conference();
            conference.setId(c.getLong(c.getColumnIndex("_id")));
            conference.setSubdomain(c.getString(c.getColumnIndex("subdomain")));
            conference.setStart(c.getString(c.getColumnIndex("start")));
            conference.setFinish(c.getString(c.getColumnIndex("finish")));
            conference.setTimezone(c.getString(c.getColumnIndex("timezone")));
            conference.setCurrentState(c.getString(c.getColumnIndex("current_state")));
            conference.setName(c.getString(c.getColumnIndex("name")));
            // Only a stored value of exactly 1 becomes true. 0, null (read as 0) or any other
            // number gives false.
            conference.setIsPublic(c.getInt(c.getColumnIndex("is_public")) == 1);
            conference.setIsOpen(c.getInt(c.getColumnIndex("is_open")) == 1);
            conference.setIsOauth(c.getInt(c.getColumnIndex("is_oauth")) == 1);
            conference.setHashtags(c.getString(c.getColumnIndex("hashtags")));
            c.moveToNext();
        }

        return conference;
    }

    /**
     * Uses the app's package name as the id to look up and the config_domain string resource as
     * the API domain.
     */
    public static ConferenceBean getConferenceFromAppId(UserBean user, Context anyContext) {
        return getConferenceFromAppId(anyContext.getPackageName(),
                anyContext.getString(R.string.config_domain), user, anyContext);
    }

    /**
     * Queries the API under the "my" subdomain. The user's token is attached only when a user is
     * given; otherwise the request goes without one. Any exception is logged at verbose level and
     * null is returned, so null covers both "not found" and "request failed".
     */
    public static ConferenceBean getConferenceFromAppId(String app_id, String domain, UserBean user, Context context) {
        ConferenceBean conf = null;

        try {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("id", app_id);

            SimpleConfiguration config = new SimpleConfiguration();
            config.setDomain(domain);
            config.setSubdomain("my");

            if (user != null) {
                config.setToken(user.getToken());
            }

            Galvotor my = new Galvotor(config, false);
            conf = my.getConference(args);
        } catch(Exception e) {
            Log.v(TAG, e.toString(), e);
        }

        return conf;
    }
}
