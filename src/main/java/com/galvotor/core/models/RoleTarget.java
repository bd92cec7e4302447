/*
 * Maps rows of a role-target table, each linking an owner of one role type to a target of one type
 * within a conference, to RoleTarget objects, and builds batch operations for those rows. Reads go
 * through getRoleTargets, which queries with the shared role-target projection and turns each row
 * into an object through createFromCursor; find narrows that to one exact key. The
 * get...Operations methods write nothing themselves: each returns a one-element list that the
 * caller appends to a larger batch and applies. Empty label or sync state values are written as
 * NULL, and getConferenceIdsForSync treats a non-null sync_state as the mark of a row still
 * waiting to be synced.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.core.contentproviders.BaseProvider;

import java.util.ArrayList;

public class RoleTarget {

	private static final String TAG = RoleTarget.class.getSimpleName();

	/**
	 * True for objects built by hand; createFromCursor sets it to false, so it tells whether the
	 * object was read from a stored row.
	 */
	private boolean mNewRecord = true;
	private int mRoleTypeId;
	private long mRoleOwnerId;
	private long mConferenceId;
	private long mTargetId;
	private int mTargetTypeId;
	private String mLabel;
	private String mSyncState;

	public void setNewRecord(boolean newRecord) {
		this.mNewRecord = newRecord;
	}

	public boolean isNewRecord() {
		return mNewRecord;
	}

	public int getRoleTypeId() {
		return mRoleTypeId;
	}

	public void setRoleTypeId(int roleTypeId) {
		this.mRoleTypeId = roleTypeId;
	}
	
	public long getRoleOwnerId() {
		return mRoleOwnerId;
	}

	public void setRoleOwnerId(long roleOwnerId) {
		this.mRoleOwnerId = roleOwnerId;
	}
	
	public long getConferenceId() {
		return mConferenceId;
	}

	public void setConferenceId(long conferenceId) {
		this.mConferenceId = conferenceId;
	}
	
	public long getTargetId() {
		return mTargetId;
	}

	public void setTargetId(long targetId) {
		this.mTargetId = targetId;
	}
	
	public int getTargetTypeId() {
		return mTargetTypeId;
	}

	public void setTargetTypeId(int targetTypeId) {
		this.mTargetTypeId = targetTypeId;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}
	
	public String getSyncState() {
		return mSyncState;
	}

	public void setSyncState(String syncState) {
		this.mSyncState = syncState;
	}
	
	/**
	 * Collects the conference ids of rows for one role type and owner that still carry a sync
	 * state; eventId is matched against role_owner_id. The projection asks for a column named
	 * distinct_conference_id and each row is read by that same name, so the provider must serve
	 * that column for this URI. Returns an empty list when nothing matches.
	 */
	public static ArrayList<Long> getConferenceIdsForSync(ContentResolver resolver, Uri contentUri, long eventId, int roleTypeId) {

		String projection[] = { "distinct_conference_id" };

		String selection = "role_type_id = ? AND "
				+ "role_owner_id = ? AND "
				+ "sync_state IS NOT NULL";
		String selectionArgs[] = { Integer.toString(roleTypeId),
				Long.toString(eventId) };

		Cursor cursor = resolver.query(contentUri, projection, selection,
				selectionArgs, null);

		ArrayList<Long> conferenceIds = new ArrayList<Long>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			conferenceIds.add(cursor.getLong(
					cursor.getColumnIndex("distinct_conference_id")));
		}

		cursor.close();

		return conferenceIds;
	}
	
	/**
	 * Looks up the row matching all five key columns and returns the first one, or null when none
	 * matches. Only the order of selectionArgs ties each value to its placeholder, so the
	 * selection and the argument list must change together.
	 */
	public static RoleTarget find(ContentResolver resolver, Uri contentUri, long roleOwnerId,
			int roleTypeId, long conferenceId, long targetId, int targetTypeId) {

		String selection = "role_owner_id = ? AND "
				+ "conference_id = ? AND "
				+ "role_type_id = ? AND "
				+ "target_type_id = ? AND "
				+ "target_id = ?";
		String[] selectionArgs = { Long.toString(roleOwnerId),
				Long.toString(conferenceId),
				Integer.toString(roleTypeId), 
				Integer.toString(targetTypeId), 
				Long.toString(targetId) };

		ArrayList<RoleTarget> roleTargets = getRoleTargets(resolver,
				contentUri, selection, selectionArgs);

		RoleTarget roleTarget = null;

		if (!roleTargets.isEmpty()) {
			roleTarget = roleTargets.get(0);
		}

		return roleTarget;
	}

	/**
	 * Runs the query with the shared role-target projection and converts the rows in cursor order;
	 * no matching rows gives an empty list, not null. The cursor is closed before returning, so
	 * the objects hold only values already read out of it.
	 */
	public static ArrayList<RoleTarget> getRoleTargets(
			ContentResolver resolver, Uri contentUri,
			String selection, String[] selectionArgs) {

		ArrayList<RoleTarget> roleTargets = new ArrayList<RoleTarget>();

		Cursor cursor = resolver.query(contentUri,
				BaseProvider.ROLE_TARGETS_PROJECTION, selection,
				selectionArgs, null);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			RoleTarget roleTarget = createFromCursor(cursor);
			roleTargets.add(roleTarget);
		}

		cursor.close();

		return roleTargets;
	}

	/**
	 * Reads the current cursor row by column name, so the cursor's projection must contain all
	 * seven columns used here. The cursor is neither moved nor closed: the caller positions it and
	 * owns it.
	 */
	public static RoleTarget createFromCursor(Cursor cursor) {
		RoleTarget roleTarget = new RoleTarget();
		
		long conferenceId = cursor.getLong(cursor
				.getColumnIndex("conference_id"));
		roleTarget.setConferenceId(conferenceId);
		
		String label = cursor.getString(cursor.getColumnIndex("label"));
		roleTarget.setLabel(label);
		
		String syncState = cursor.getString(cursor.getColumnIndex("sync_state"));
		roleTarget.setSyncState(syncState);
		
		long roleOwnerId = cursor.getLong(cursor
				.getColumnIndex("role_owner_id"));
		roleTarget.setRoleOwnerId(roleOwnerId);
		
		long targetId = cursor.getLong(cursor.getColumnIndex("target_id"));
		roleTarget.setTargetId(targetId);
		
		int targetTypeId = cursor.getInt(cursor.getColumnIndex("target_type_id"));
		roleTarget.setTargetTypeId(targetTypeId);
		
		int roleTypeId = cursor.getInt(cursor.getColumnIndex("role_type_id"));
		roleTarget.setRoleTypeId(roleTypeId);
		
		roleTarget.setNewRecord(false);

		return roleTarget;
	}
	
	// One of the IDs must always be a reference to the _id of the same database operation batch
	public static ArrayList<ContentProviderOperation> getInsertOperations(
			Uri contentUri, int roleTypeId, int roleOwnerId, long conferenceId,
			long targetId, int targetTypeId, String label, String syncState) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);

		ContentValues contentValues = new ContentValues();

		// When the batch runs, role_owner_id is filled with the new row id produced by the
		// operation at index roleOwnerId. For example, if the owner's insert sits at index 0 of
		// the batch, passing 0 makes this row point at that new id. Because this overload takes an
		// int owner and the next one takes a long, a call with an int value resolves here and is
		// treated as an index, not an id.
		cpoBuilder.withValueBackReference("role_owner_id", roleOwnerId);
		contentValues.put("role_type_id", roleTypeId);

		contentValues.put("conference_id", conferenceId);
		contentValues.put("target_id", targetId);
		contentValues.put("target_type_id", targetTypeId);
		
		// Both null and "" are written as NULL, so a stored label is never an empty string.
		if (TextUtils.isEmpty(label)) {
			contentValues.putNull("label");
		}
		else {
			contentValues.put("label", label);
		}
		
		// A NULL sync_state keeps the row out of getConferenceIdsForSync, which selects only rows
		// where it is set.
		if (TextUtils.isEmpty(syncState)) {
			contentValues.putNull("sync_state");
		}
		else {
			contentValues.put("sync_state", syncState);
		}

		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	/**
	 * Builds the same insert but stores roleOwnerId as a literal id. Callers must pass a long to
	 * reach this overload.
	 */
	public static ArrayList<ContentProviderOperation> getInsertOperations(
			Uri contentUri, int roleTypeId, long roleOwnerId, long conferenceId,
			long targetId, int targetTypeId, String label, String syncState) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);

		ContentValues contentValues = new ContentValues();

		contentValues.put("role_type_id", roleTypeId);
		contentValues.put("role_owner_id", roleOwnerId);

		contentValues.put("conference_id", conferenceId);
		contentValues.put("target_id", targetId);
		contentValues.put("target_type_id", targetTypeId);
		
		if (TextUtils.isEmpty(label)) {
			contentValues.putNull("label");
		}
		else {
			contentValues.put("label", label);
		}
		
		if (TextUtils.isEmpty(syncState)) {
			contentValues.putNull("sync_state");
		}
		else {
			contentValues.put("sync_state", syncState);
		}

		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	/**
	 * Builds one update that rewrites all seven columns. No selection is attached, so contentUri
	 * alone decides which rows it touches.
	 */
	public static ArrayList<ContentProviderOperation> getUpdateOperations(
			Uri contentUri, int roleTypeId, long roleOwnerId, long conferenceId,
			long targetId, int targetTypeId, String label, String syncState) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newUpdate(contentUri);

		ContentValues contentValues = new ContentValues();

		contentValues.put("role_type_id", roleTypeId);
		contentValues.put("role_owner_id", roleOwnerId);

		contentValues.put("conference_id", conferenceId);
		contentValues.put("target_id", targetId);
		contentValues.put("target_type_id", targetTypeId);
		
		if (TextUtils.isEmpty(label)) {
			contentValues.putNull("label");
		}
		else {
			contentValues.put("label", label);
		}
		
		if (TextUtils.isEmpty(syncState)) {
			contentValues.putNull("sync_state");
		}
		else {
			contentValues.put("sync_state", syncState);
		}

		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	/**
	 * Deletes every target of one role type under one owner and conference.
	 */
	public static ArrayList<ContentProviderOperation> getDeleteOperations(Uri contentUri,
				int roleTypeId, long roleOwnerId, long conferenceId) {
		
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newDelete(contentUri);

		String selection = "role_owner_id = ? AND conference_id = ? AND role_type_id = ?";
		String[] selectionArgs = { Long.toString(roleOwnerId), Long.toString(conferenceId),
				Integer.toString(roleTypeId)};

		cpoBuilder.withSelection(selection, selectionArgs);

		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	/**
	 * Narrows the delete to one target id. A call whose last argument is an int resolves to the
	 * target-type overload below instead, so target ids must be passed as long.
	 */
	public static ArrayList<ContentProviderOperation> getDeleteOperations(Uri contentUri,
			int roleTypeId, long roleOwnerId, long conferenceId, long targetId) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newDelete(contentUri);

		String selection = "role_owner_id = ? AND conference_id = ? AND role_type_id =" +
				" ? AND target_id = ?";
		String[] selectionArgs = { Long.toString(roleOwnerId),
				Long.toString(conferenceId), Integer.toString(roleTypeId), Long.toString(targetId)};

		cpoBuilder.withSelection(selection, selectionArgs);

		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	/**
	 * Deletes all targets of one target type under the given owner, role type and conference. The
	 * int is widened for Long.toString, which gives the same text it would give as an int.
	 */
	public static ArrayList<ContentProviderOperation> getDeleteOperations(Uri contentUri,
			int roleTypeId, long roleOwnerId, long conferenceId, int targetTypeId) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newDelete(contentUri);
		
		String selection = "role_owner_id = ? AND conference_id = ? AND role_type_id =" +
				" ? AND target_type_id = ?";
		String[] selectionArgs = { Long.toString(roleOwnerId),
				Long.toString(conferenceId), Integer.toString(roleTypeId),
				Long.toString(targetTypeId)};

		cpoBuilder.withSelection(selection, selectionArgs);

		cpos.add(cpoBuilder.build());

		return cpos;
	}

}
