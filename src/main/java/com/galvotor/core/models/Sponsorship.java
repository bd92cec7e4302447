/*
 * Turns SponsorshipBean objects into insert operations on the exhibitor provider's sponsorships
 * URI and applies them as one batch. Each bean yields one insert carrying its id, name and
 * position. Unlike the replace-all routines that rebuild other tables, createOrUpdate queues no
 * delete before its inserts.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galvotor.api.bean.SponsorshipBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;

import java.util.ArrayList;

public class Sponsorship {

	public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context context,
			SponsorshipBean sponsorshipBean, int refIndex) {
		ContentValues contentValues = getContentValues(sponsorshipBean);

		Uri contentUri = BaseExhibitorProvider.getSponsorshipsUri(context);
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
				.newInsert(contentUri);
		cpoBuilder.withValues(contentValues);
		cpos.add(cpoBuilder.build());

		return cpos;
	}

	public static ContentValues getContentValues(SponsorshipBean sponsorshipBean) {
		ContentValues contentValues = new ContentValues();

		// The bean id is written into _id rather than left for the database to assign.
		contentValues.put("_id", sponsorshipBean.getId());
		contentValues.put("name", sponsorshipBean.getName());
		contentValues.put("position", sponsorshipBean.getPosition());

		return contentValues;
	}

	public static void createOrUpdate(AndroidConfiguration config, ArrayList<SponsorshipBean> sponsorshipBeans) throws Exception {
		
		Context context = config.getContext();
		
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

		for (SponsorshipBean sponsorshipBean : sponsorshipBeans) {
			cpos.addAll(getContentProviderOperations(context, sponsorshipBean, cpos.size()));
		}

		// An empty bean list builds no operations, so no batch is sent.
		if (!cpos.isEmpty())
		{
			String authority = BaseExhibitorProvider.getAuthority(context);
			contentResolver.applyBatch(authority, cpos);
		}

	}
}
