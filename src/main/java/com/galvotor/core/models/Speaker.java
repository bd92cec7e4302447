package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.galvotor.api.bean.SpeakerBean;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;

public class Speaker {

	private static final String TAG = Speaker.class.getSimpleName();

	/**
	 * Replaces the speaker role targets for one event.
	 */
	public static ArrayList<ContentProviderOperation> getOps(Context context, SpeakerBean[] speakers, Long eventId, long conferenceId) {
		ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		
		Uri contentUri = BaseEventProvider.getRoleTargetsUri(context);
		
		// Existing speakers are deleted first so the inserts below replace the list instead of
		// adding to it.
		if (eventId != null) {
			ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation
					.newDelete(contentUri);
	
			// role type 5: speaker
			String selection = "role_owner_id = ? AND role_type_id = ?";
			String[] selectionArgs = { Long.toString(eventId), Integer.toString(Role.SPEAKERS_ROLE)};
	
			cpoBuilder.withSelection(selection, selectionArgs);
	
			cpos.add(cpoBuilder.build());
		}

		// A null or empty array leaves only the delete, which clears the event's speakers. Without an
		// event id there is no owner for the speaker rows, so none are inserted.
		if ((eventId != null) && (speakers != null) && (speakers.length > 0)) {
			for (SpeakerBean speaker : speakers) {
				// role type 5 (speaker), target type 2 (user)
				cpos.addAll(RoleTarget.getInsertOperations(contentUri, Role.SPEAKERS_ROLE, eventId.longValue(),
						conferenceId, speaker.getUserId(), GalvotorDatabase.TYPE_USER, speaker.getSpeakerType(), null));
			}
		}
		
		return cpos;
	}
}
