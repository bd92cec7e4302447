/*
 * Maps a track bean into content values and a single insert operation for the tracks provider URI,
 * and reads tracks back by id into objects that carry only the id. getOps builds on
 * getContentValues, and findById hands its cursor to createFromCursor and closes it afterwards.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvotor.api.bean.TrackBean;
import com.galvotor.core.contentproviders.BaseEventProvider;

import java.util.ArrayList;

public class Track
{
    private static final String TAG = "Track";

    private long mId;

    /**
     * The qualified id column is aliased to _id, the name createFromCursor looks up.
     */
    public static final String[] PROJECTION =
    {
        "tracks._id AS _id"
    };

    public long getId()
    {
        return mId;
    }

    public void setId( long id )
    {
        mId = id;
    }

    /**
     * Returns an empty list when the bean is null, so callers can always addAll the result;
     * conferenceId must not be null, because it is unboxed into the long parameter of
     * getContentValues.
     */
    public static ArrayList<ContentProviderOperation> getOps( Context context, TrackBean track, Long conferenceId )
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = getContentValues( track, conferenceId );

        if( values != null )
        {
            ContentProviderOperation.Builder op = ContentProviderOperation.newInsert( BaseEventProvider.getTracksUri(context) );
            op.withValues( values );
            operations.add( op.build() );
        }

        return operations;
    }

    /**
     * Returns null when no row has the given id; the cursor is closed here, after createFromCursor
     * has read it.
     */
    public static Track findById( Context context, long id )
    {
        ContentResolver resolver = context.getContentResolver();
        String where = "tracks._id = ?";
        String[] whereArgs = {Long.toString(id)};
        Cursor c = resolver.query(BaseEventProvider.getTracksUri(context), PROJECTION, where, whereArgs, null);

        Track track = Track.createFromCursor( c );

        c.close();

        return track;
    }

    public static Track createFromCursor( Cursor cursor )
    {
        // TODO: returns only the last item in the cursor?
        Track track = null;

        for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() )
        {
            track = new Track();
            track.setId( cursor.getLong( cursor.getColumnIndex( "_id" ) ) );
        }

        return track;
    }

    /**
     * A null bean yields null values rather than an empty map, which getOps uses to skip the
     * insert.
     */
    public static ContentValues getContentValues( TrackBean track, long conferenceId )
    {
        ContentValues values;

        if( track == null )
        {
            values = null;
        }
        else
        {
            values = new ContentValues();
            values.put( "_id", track.getId() );
            values.put( "name", track.getName() );
            values.put( "position", track.getPosition() );
            values.put( "conference_id", conferenceId );
        }

        return values;
    }
}
