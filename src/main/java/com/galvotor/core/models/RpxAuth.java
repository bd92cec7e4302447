/*
 * Stores linked sign-in accounts from RpxAuthBean objects as rows at the auth provider's content
 * URI. Inserts and deletes are produced as operation lists. create applies a single insert, while
 * recreate replaces all rows in one batch. Both then call notifyChange so that observers of the
 * URI reload. getProviderIdsForSync reads back the provider ids of rows whose sync_state is set,
 * and getImageResIdFromTypeId maps a provider id to an icon.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvotor.api.bean.RpxAuthBean;
import com.galvotor.core.R;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.db.RpxProvidersTable;

import java.util.ArrayList;

public class RpxAuth {

	public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context context,
			RpxAuthBean authBean, int refIndex) {
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		ContentValues contentValues = getContentValues(authBean);
		Uri contentUri = BaseRpxAuthProvider.getContentUri(context);
		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);
		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}

	/**
	 * Copies the four account fields and sets sync_state to NULL, so rows inserted from a bean are
	 * not returned by getProviderIdsForSync.
	 */
	public static ContentValues getContentValues(RpxAuthBean authBean) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("identifier", authBean.getIdentifier());
		contentValues.put("provider_id", authBean.getProviderId());
		contentValues.put("username", authBean.getUsername());
		contentValues.put("user_id", authBean.getUserId());
		contentValues.putNull("sync_state");

		return contentValues;
	}

	// DELETE
	public static ArrayList<ContentProviderOperation> getDeleteOperations(Context context) {
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		Uri contentUri = BaseRpxAuthProvider.getContentUri(context);
		// No selection is given, so the delete covers every row the content URI reaches.
		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newDelete(contentUri);
		cpos.add(cpoBuilder.build());
		return cpos;
	}

	// SYNC
	public static ArrayList<Long> getProviderIdsForSync(Context context) {
		ArrayList<Long> providerIds = new ArrayList<Long>();

		ContentResolver contentResolver = context.getContentResolver();

		Uri contentUri = BaseRpxAuthProvider.getContentUri(context);
		// Only rows with a sync_state set are read, and each one adds its provider_id to the list,
		// duplicates included; no rows gives an empty list.
		String selection = "rpx_auths.sync_state IS NOT NULL";
		Cursor cursor = contentResolver.query(contentUri,
				BaseRpxAuthProvider.PROJECTION, selection, null, null);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			long providerId = cursor.getLong(cursor
					.getColumnIndex("provider_id"));
			providerIds.add(providerId);
		}

		cursor.close();
		return providerIds;
	}

	/**
	 * Returns the drawable for one of the five known provider ids, and the generic website icon
	 * for any other id.
	 */
	public static Integer getImageResIdFromTypeId(long providerId) {
		Integer resId;
		if (providerId == RpxProvidersTable.PROVIDER_ID_FACEBOOK) {
			resId = R.drawable.facebook;
		} else if (providerId == RpxProvidersTable.PROVIDER_ID_TWITTER) {
			resId = R.drawable.twitter;
		} else if (providerId == RpxProvidersTable.PROVIDER_ID_LINKEDIN) {
			resId = R.drawable.linkedin;
		} else if (providerId == RpxProvidersTable.PROVIDER_ID_GOOGLE) {
			resId = R.drawable.google;
		} else if (providerId == RpxProvidersTable.PROVIDER_ID_YAHOO) {
			resId = R.drawable.yahoo;
		} else {
			resId = R.drawable.website;
		}
		return resId;
	}

	// CREATE
	public static void create(Context context, RpxAuthBean rpxAuth) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		cpos.addAll(getContentProviderOperations(context, rpxAuth, cpos.size()));

		String authority = BaseRpxAuthProvider.getAuthority(context);
		// The single insert is applied as a batch under the provider's authority.
		resolver.applyBatch(authority, cpos);

		Uri contentUri = BaseRpxAuthProvider.getContentUri(context);
		// Passing false for syncToNetwork notifies local observers only and requests no network
		// sync.
		resolver.notifyChange(contentUri, null, false);
	}
	
	public static void recreate(AndroidConfiguration config, ArrayList<RpxAuthBean> rpxAuthBeans) throws Exception {
		
		Context context = config.getContext();
		
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		
		// The delete goes first because batch operations run in list order; placed after the
		// inserts, it would remove the rows just added.
		cpos.addAll(getDeleteOperations(context));
		
		for (RpxAuthBean rpxAuth : rpxAuthBeans) {
			cpos.addAll(getContentProviderOperations(context, rpxAuth, cpos.size()));
		}
		

		if (!cpos.isEmpty())
		{
			String authority = BaseRpxAuthProvider.getAuthority(context);
			resolver.applyBatch(authority, cpos);
		}
		
		// Observers are notified even when the bean list is empty, because the delete at the head
		// of the batch still cleared the rows.
		Uri contentUri = BaseRpxAuthProvider.getContentUri(context);
		resolver.notifyChange(contentUri, null, false);
	}
}
