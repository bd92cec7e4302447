/*
 * Keeps the local list of sign-in providers in step with RpxProviderBean data and reads rows back
 * as RpxProvider objects. recreate builds one batch that first deletes every row at the provider
 * URI and then inserts one row per bean, applies it under the provider's authority and notifies
 * observers. getContentValues decides which columns are stored, including a sharing flag derived
 * from the provider id, while createFromCursor reads back only the id, name and descriptive name.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvotor.api.bean.RpxProviderBean;
import com.galvotor.core.contentproviders.BaseRpxProviderProvider;
import com.galvotor.core.db.RpxProvidersTable;

import java.util.ArrayList;

public class RpxProvider {

	private String mDescriptiveName;
	/**
	 * Boxed, so an object made with the no-argument constructor has a null id until one is set.
	 */
	private Long mId;
	private String mName;

	public RpxProvider(long id, String name, String descriptiveName) {
		mId = id;
		mName = name;
		mDescriptiveName = descriptiveName;
	}

	public RpxProvider() {
	}

	public Long getId() {
		return mId;
	}

	public void setId(Long id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getDescriptiveName() {
		return mDescriptiveName;
	}

	public void setDescriptiveName(String descriptiveName) {
		this.mDescriptiveName = descriptiveName;
	}

	public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context context,
			RpxProviderBean providerBean, int refIndex) {
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentValues contentValues = getContentValues(providerBean);
		Uri contentUri = BaseRpxProviderProvider.getContentUri(context);
		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);
		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}

	public static ContentValues getContentValues(RpxProviderBean providerBean) {
		ContentValues contentValues = new ContentValues();

		// The bean's id is written into _id explicitly rather than left for the database to
		// assign.
		contentValues.put("_id", providerBean.getId());
		contentValues.put("descriptive_name", providerBean.getDescriptiveName());
		contentValues.put("name", providerBean.getName());
		contentValues.put("position", providerBean.getPosition());
		contentValues.put("enabled_for_signup", providerBean.isEnabledForSignup());
		// Sharing is enabled only for the Facebook, Twitter and LinkedIn ids. Every other provider
		// is stored with the flag false, including those enabled for signup.
		if (providerBean.getId() == RpxProvidersTable.PROVIDER_ID_FACEBOOK || providerBean.getId() == RpxProvidersTable.PROVIDER_ID_TWITTER
				|| providerBean.getId() == RpxProvidersTable.PROVIDER_ID_LINKEDIN) {
			contentValues.put("enabled_for_sharing", true);
		} else {
			contentValues.put("enabled_for_sharing", false);
		}
		return contentValues;
	}

	public static ArrayList<ContentProviderOperation> getDeleteOperations(Context context) {
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		Uri contentUri = BaseRpxProviderProvider.getContentUri(context);
		// Without a selection, this deletes every row at the URI.
		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newDelete(contentUri);
		cpos.add(cpoBuilder.build());
		return cpos;
	}

	/**
	 * Reads the current row by column name without moving or closing the cursor. position,
	 * enabled_for_signup and enabled_for_sharing are not loaded.
	 */
	public static RpxProvider createFromCursor(Cursor cursor) {
		RpxProvider provider = new RpxProvider();

		long providerId = cursor.getLong(cursor.getColumnIndex("_id"));
		provider.setId(providerId);

		String name = cursor.getString(cursor.getColumnIndex("name"));
		provider.setName(name);

		String description = cursor.getString(cursor
				.getColumnIndex("descriptive_name"));
		provider.setDescriptiveName(description);

		return provider;
	}
	
	public static void recreate(Context context, ArrayList<RpxProviderBean> rpxProviderBeans) throws Exception {
		
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		
		// Deleting first makes the batch replace the whole table; in the other order the new rows
		// would be removed as well.
		cpos.addAll(RpxProvider.getDeleteOperations(context));

		for (RpxProviderBean rpxProviderBean : rpxProviderBeans) {
			cpos.addAll(RpxProvider.getContentProviderOperations(context, rpxProviderBean, cpos.size()));
		}
		
		ContentResolver contentResolver = context.getContentResolver();

		if (!cpos.isEmpty())
		{
			String authority = BaseRpxProviderProvider.getAuthority(context);
			contentResolver.applyBatch(authority, cpos);
		}
		
		Uri contentUri = BaseRpxProviderProvider.getContentUri(context);
		// Notifies after the batch has been applied, so anything watching the URI reloads the
		// replaced rows.
		contentResolver.notifyChange(contentUri, null, false);
	}
}
