/*
 * Stores tags whose names hold a parent and an optional child separated by the first '>', and
 * looks tags up by that pair. getContentProviderOperations splits the name into parent and child
 * columns for an insert. findByParentAndChild queries by the same split, so a stored tag can be
 * found again from its two parts.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.api.bean.TagBean;
import com.galvotor.core.contentproviders.BaseProvider;

import java.util.ArrayList;

public class Tag {

	private static final String TAG = Tag.class.getSimpleName();

	private long mId;
	private String mParent;
	private String mChild;
	
	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getParent() {
		return mParent;
	}

	public void setParent(String parent) {
		this.mParent = parent;
	}

	public String getChild() {
		return mChild;
	}

	public void setChild(String child) {
		this.mChild = child;
	}

	public static ArrayList<ContentProviderOperation> getContentProviderOperations(Uri contentUri,
			TagBean tagBean) {

		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentValues contentValues = new ContentValues();

		String name = tagBean.getName();

		contentValues.put("_id", tagBean.getId());
		contentValues.put("name", name);

		// tricky bit to parse out the parent and child tag
		String bits[] = name.split(">", 2);
		contentValues.put("parent", bits[0]);

		if (bits.length > 1) {
			contentValues.put("child", bits[1]);
		} else {
			// A tag without a child stores NULL, which is what the IS NULL branch of
			// findByParentAndChild matches.
			contentValues.putNull("child");
		}

		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);
		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}
	
	public static Tag findByParentAndChild(ContentResolver resolver, Uri contentUri,
			String parent, String child) {
		String selection = "tags.parent = ? AND ";
		String[] selectionArgs;
		
		// A null or empty child is searched as NULL, matching how an insert stores a name with no
		// '>'.
		if (TextUtils.isEmpty(child)) {
			selection += "tags.child IS NULL";
			selectionArgs = new String[]{parent};
		}
		else {
			selection += "tags.child = ?";
			selectionArgs = new String[]{parent, child};
		}

		Cursor cursor = resolver.query(contentUri,
				BaseProvider.TAGS_PROJECTION, selection, selectionArgs, null);
		Tag tag = createFromCursor(cursor);
		cursor.close();

		return tag;
	}
	
	/**
	 * Walks every row and overwrites the result each time, so with several matches the last row's
	 * values are returned, and with no rows the result is null. The caller closes the cursor.
	 */
	public static Tag createFromCursor(Cursor cursor) {
		Tag tag = null;
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			tag = new Tag();
			
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			tag.setId(id);
			
			String name = cursor.getString(cursor.getColumnIndex("parent"));
			tag.setParent(name);
			
			name = cursor.getString(cursor.getColumnIndex("child"));
			tag.setChild(name);
		}
		
		return tag;
	}

}
