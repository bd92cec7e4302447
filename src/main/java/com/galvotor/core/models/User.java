/*
 * Stores users from the server in the users provider and reads them back, either as light User
 * objects or as UserBeans. getContentProviderOperations builds the batch for one user, inserting
 * or updating depending on whether the id already exists locally, and appends web link, tag and
 * conference attendee role operations whose back references depend on each operation's position in
 * the whole batch. create and createOrUpdate apply those batches; follow and unfollow manage
 * contact role targets through a sync state of SYNC_POST, SYNC_DELETE or empty.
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

import com.galvotor.api.bean.EmployeeBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.util.StringUtils;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class User extends Base
{
    private static final String TAG = "User";

    private long mId;
    private String mFirstName;
    private String mLastName;
    private String mPosition;
    private String mOrganization;
    private String mEmail;
    private String mCurrentState;

    /**
     * Column list used by findById; createFromCursor looks up its columns by these names.
     */
    public static final String[] PROJECTION =
    {
        "_id",
        "position",
        "organization",
        "first_name",
        "last_name",
        "bio",
        "icon_id",
        "current_state",
    };

    /**
     * ORDER BY clauses for user lists: last name and organization compared in upper case so letter
     * case does not affect order, or most recently updated first.
     */
    public static final ArrayList<String> SORT_OPTIONS;

    static
    {
        SORT_OPTIONS = new ArrayList<String>();
        SORT_OPTIONS.add( "UPPER(users.last_name) ASC" );
        SORT_OPTIONS.add( "UPPER(users.organization) ASC" );
        SORT_OPTIONS.add( "users.updated_on DESC" );
    }

    public long getId()
    {
        return mId;
    }

    public void setId( long id )
    {
        mId = id;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName( String firstName )
    {
        mFirstName = firstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName( String lastName )
    {
        mLastName = lastName;
    }

    public String getPosition()
    {
        return mPosition;
    }

    public void setPosition( String position )
    {
        mPosition = position;
    }

    public String getOrganization()
    {
        return mOrganization;
    }

    public void setOrganization( String organization )
    {
        mOrganization = organization;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail( String email )
    {
        mEmail = email;
    }

    public String getCurrentState()
    {
        return mCurrentState;
    }

    public void setCurrentState( String currentState )
    {
        mCurrentState = currentState;
    }

    /**
     * Builds every operation for one user; baseRefIndex is the index this list's first operation
     * will have in the applied batch, which is where the user insert lands and what later back
     * references count from. The user is looked up by id to choose between insert and update.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations( Context context, UserBean user, Long conferenceId, int baseRefIndex )
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        User dbUser = User.findById( context, user.getId() );
        ContentValues values = getContentValues( user );

        Uri uri = BaseUserProvider.getUsersUri(context);

        if( dbUser == null )
        {
            ContentProviderOperation.Builder op = ContentProviderOperation.newInsert( uri );
            op.withValues( values );
            operations.add( op.build() );

            // The user insert is the only operation so far, so operations.size() + baseRefIndex is
            // the batch index where the web link operations start; for the first user in a batch
            // the user insert is at 0 and web links start at 1.
            operations.addAll( UserWebLink.getInsertOperations(context, baseRefIndex, operations.size() + baseRefIndex, user.getWebLinks()) );
            operations.addAll( UserTag.getInsertOperations(context, baseRefIndex, user.getTags()) );
            // The conference attendee role target is added only when a conference id is given.
            if( conferenceId != null )
            {
                operations.addAll(RoleTarget.getInsertOperations(BaseUserProvider.getRoleTargetsUri(context), Role.CONFERENCE_ATTENDEES_ROLE,
                        conferenceId.longValue(), conferenceId.longValue(), user.getId().longValue(), GalvotorDatabase.TYPE_USER, null, null));
            }
        }
        else
        {
            // Update path: the existing row is addressed by its id, and web links and tags use
            // that id directly instead of back references.
            uri = ContentUris.withAppendedId( uri, dbUser.getId() );

            ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate( uri );
            op.withValues( values );
            operations.add( op.build() );

            // Here baseRefIndex + 1 is where the web link delete operations begin, and the web
            // link back references count from there.
            operations.addAll( UserWebLink.getUpdateOperations(context, dbUser.getId(), operations.size() + baseRefIndex, user.getWebLinks()) );
            operations.addAll( UserTag.getUpdateOperations(context, dbUser.getId(), user.getTags()) );
            if( conferenceId != null )
            {
                operations.addAll(RoleTarget.getUpdateOperations(BaseUserProvider.getRoleTargetsUri(context), Role.CONFERENCE_ATTENDEES_ROLE,
                            conferenceId.longValue(), conferenceId.longValue(), user.getId().longValue(), GalvotorDatabase.TYPE_USER, null, null));
            }
        }

        return operations;
    }

    /**
     * Position and organization come from the optional employee bean; without one they are set to
     * null explicitly, so an update also clears values a previous sync stored.
     */
    public static ContentValues getContentValues( UserBean user )
    {
        ContentValues values = new ContentValues();

        values.put( "_id", user.getId() );
        values.put( "first_name", user.getFirstName() );
        values.put( "last_name", user.getLastName() );

        EmployeeBean employee = user.getEmployee();

        if( employee == null )
        {
            values.putNull( "position" );
            values.putNull( "organization" );
        }
        else
        {
            values.put( "position", employee.getPosition() );
            values.put( "organization", employee.getOrganization() );
        }

        values.put( "current_state", user.getCurrentState() );
        values.put( "updated_on", user.getUpdatedOn() );
        values.put( "icon_id", user.getIconId() );
        values.put( "bio", user.getContent() );

        return values;
    }

    /**
     * Applies one user's batch alone, so its first operation sits at index 0 and baseRefIndex is
     * 0.
     */
    public static void create( Context context, UserBean user, Long conferenceId )
    {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = User.getContentProviderOperations( context, user, conferenceId,  0 );

        try
        {
            resolver.applyBatch( BaseUserProvider.getAuthority( context ), operations );
        }
        catch( RemoteException e )
        {
            // batch failures are ignored
        }
        catch( OperationApplicationException e )
        {
            // batch failures are ignored
        }
    }

    /**
     * Adds or restores the contacts role target for userId, conference and targetId. With no row
     * yet it writes one with sync state SYNC_POST; a row marked SYNC_DELETE is rewritten with no
     * sync state, cancelling the pending delete; any other existing row is left alone and nothing
     * is applied.
     */
    public static void follow( Context context, long userId, long targetId, long conferenceId )
    {
        ContentResolver resolver = context.getContentResolver();

        RoleTarget roleTarget = RoleTarget.find( resolver, BaseUserProvider.getRoleTargetsUri(context), userId, Role.CONTACTS_ROLE,
                conferenceId, targetId, GalvotorDatabase.TYPE_USER );

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if( roleTarget == null )
        {
            operations.addAll(RoleTarget.getUpdateOperations(BaseUserProvider.getRoleTargetsUri(context), Role.CONTACTS_ROLE, userId,
                    conferenceId, targetId, GalvotorDatabase.TYPE_USER, null, "SYNC_POST"));
        }
        else if( !TextUtils.isEmpty( roleTarget.getSyncState() ) && roleTarget.getSyncState().equals( "SYNC_DELETE" ) )
        {
            operations.addAll(RoleTarget.getUpdateOperations(BaseUserProvider.getRoleTargetsUri(context), Role.CONTACTS_ROLE, userId,
                    conferenceId, targetId, GalvotorDatabase.TYPE_USER, null, null));
        }

        if( !operations.isEmpty() )
        {
            try
            {
                resolver.applyBatch( BaseUserProvider.getAuthority( context ), operations );
                // Notifies observers of the users URI and, with syncToNetwork true, also requests
                // a sync.
                resolver.notifyChange(BaseUserProvider.getUsersUri(context), null, true);
            }
            catch( RemoteException e )
            {
                // batch failures are ignored
            }
            catch( OperationApplicationException e )
            {
                // batch failures are ignored
            }
        }
    }

    /**
     * Reverses follow: a row with an empty sync state is marked SYNC_DELETE, a row still marked
     * SYNC_POST is deleted locally, and a missing row or any other state applies nothing.
     */
    public static void unfollow( Context context, long userId, long targetId, long conferenceId )
    {
        ContentResolver resolver = context.getContentResolver();

        RoleTarget roleTarget = RoleTarget.find( resolver, BaseUserProvider.getRoleTargetsUri(context), userId, Role.CONTACTS_ROLE, conferenceId, targetId, GalvotorDatabase.TYPE_USER );

        if( roleTarget != null )
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            if( TextUtils.isEmpty( roleTarget.getSyncState() ) )
            {
                operations.addAll(RoleTarget.getUpdateOperations(BaseUserProvider.getRoleTargetsUri(context), Role.CONTACTS_ROLE, userId,
                        conferenceId, targetId, GalvotorDatabase.TYPE_USER, null, "SYNC_DELETE"));
            }
            else
            {
                if( roleTarget.getSyncState().equals( "SYNC_POST" ) )
                {
                    operations.addAll( RoleTarget.getDeleteOperations( BaseUserProvider.getRoleTargetsUri(context), Role.CONTACTS_ROLE, userId, conferenceId, targetId ) );
                }
            }

            if( !operations.isEmpty() )
            {
                try
                {
                    resolver.applyBatch( BaseUserProvider.getAuthority( context ), operations );
                    resolver.notifyChange(BaseUserProvider.getUsersUri(context), null, true);
                }
                catch( RemoteException e )
                {
                    // batch failures are ignored
                }
                catch( OperationApplicationException e )
                {
                    // batch failures are ignored
                }
            }
        }
    }

    /**
     * Returns null when no user has the id; otherwise a User filled from the row, and the cursor
     * is closed here.
     */
    public static User findById( Context context, long id )
    {
        ContentResolver resolver = context.getContentResolver();
        String where = "users._id = ?";
        String[] whereArgs = {Long.toString(id)};
        Cursor c = resolver.query(BaseUserProvider.getUsersUri(context), PROJECTION, where, whereArgs, null);

        User user = User.createFromCursor( c );

        c.close();

        return user;
    }

    /**
     * Rebuilds a UserBean from the local row, or returns null when none matches.
     */
    public static UserBean getUserBeanById( Context context, long id )
    {
        ContentResolver resolver = context.getContentResolver();
        String where = "users._id = ?";
        String[] whereArgs = { Long.toString( id ) };
        String[] projection = { "_id", "first_name", "last_name", "current_state", "updated_on", "icon_id", "bio", "position", "organization" };

        Cursor c = resolver.query(BaseUserProvider.getUsersUri(context), projection, where, whereArgs, null);
        UserBean user = null;

        for( c.moveToFirst(); !c.isAfterLast(); c.moveToNext() )
        {
            user = new UserBean();
            user.setId( c.getLong( c.getColumnIndex( "_id" ) ) );
            user.setFirstName( c.getString( c.getColumnIndex( "first_name" ) ) );
            user.setLastName( c.getString( c.getColumnIndex( "last_name" ) ) );
            user.setCurrentState( c.getString( c.getColumnIndex( "current_state" ) ) );
            user.setUpdatedOn( c.getString( c.getColumnIndex( "updated_on" ) ) );
            user.setIconId( c.getLong( c.getColumnIndex( "icon_id" ) ) );
            user.setContent( c.getString( c.getColumnIndex( "bio" ) ) );

            String position = c.getString( c.getColumnIndex( "position" ) );
            String organization = c.getString( c.getColumnIndex( "organization" ) );

            // The employee bean is created only when both position and organization are present; a
            // row with just one of them gets no employee.
            if( ( position != null ) && ( organization != null ) )
            {
                user.setEmployee( new EmployeeBean( organization, position ) );
            }

        }

        c.close();

        return user;
    }

    /**
     * Walks every row, so with several rows the returned object holds the last one; an empty
     * cursor returns null.
     */
    public static User createFromCursor( Cursor cursor )
    {
        User user = null;

        for( cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext() )
        {
            user = new User();
            user.setId( cursor.getLong( cursor.getColumnIndex( "_id" ) ) );
            user.setFirstName( cursor.getString( cursor.getColumnIndex( "first_name" ) ) );
            user.setLastName( cursor.getString( cursor.getColumnIndex( "last_name" ) ) );
            user.setPosition( cursor.getString( cursor.getColumnIndex( "position" ) ) );
            user.setOrganization( cursor.getString( cursor.getColumnIndex( "organization" ) ) );
            user.setCurrentState( cursor.getString( cursor.getColumnIndex( "current_state" ) ) );
        }

        return user;
    }

    /**
     * Reads ids from the provider's sync URI, whose selection the provider decides; the set drops
     * duplicate ids.
     */
    public static Set<Long> getUserIdsForSync( Context context )
    {
        ContentResolver resolver = context.getContentResolver();
        Set<Long> userIds = new HashSet<Long>();

        Cursor c = resolver.query( BaseUserProvider.getUserIdsForSyncUri(context), null, null, null, null );

        for( c.moveToFirst(); !c.isAfterLast(); c.moveToNext() )
        {
            userIds.add( c.getLong( c.getColumnIndex( "_id" ) ) );
        }

        c.close();

        return userIds;
    }

    /**
     * Returns the names of tags attached to the configured user, ordered by the parent column
     * ascending and joined with commas, e.g. names a and b give "a,b".
     */
    public static String getInterestTagsForSync( AndroidConfiguration config )
    {
        String targetCol = "users._id";
        String targetId = Long.toString( config.getUserId() );

        Uri tagsUri = BaseUserProvider.getTagsUri( config.getContext() );
        Cursor c = config.getContext().getContentResolver().query(tagsUri, BaseProvider.TAGS_PROJECTION, targetCol + " = ?", new String[] {targetId}, "parent ASC" );

        ArrayList<String> tags = new ArrayList<String>();

        for( c.moveToFirst(); !c.isAfterLast(); c.moveToNext() )
        {
            tags.add( c.getString( c.getColumnIndex( "name" ) ) );
        }

        c.close();

        return StringUtils.join( tags, "," );
    }

    /**
     * Builds one batch for all users, passing the current batch size as each user's baseRefIndex
     * so back references stay correct: if the first user adds 4 operations, the second user's
     * insert sits at index 4. Exceptions from applyBatch propagate to the caller.
     */
    public static void createOrUpdate( AndroidConfiguration config, ArrayList<UserBean> users ) throws Exception
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Context context = config.getContext();
        ContentResolver resolver = context.getContentResolver();
        Long conferenceId = config.getConferenceId();

        for( UserBean user : users )
        {
            operations.addAll( getContentProviderOperations( context, user, conferenceId, operations.size() ) );
        }

        if( !operations.isEmpty() )
        {
            resolver.applyBatch( BaseUserProvider.getAuthority( context ), operations );
        }

        // Observers are notified even when the list was empty; syncToNetwork is false here, unlike
        // follow and unfollow.
        resolver.notifyChange( BaseUserProvider.getUsersUri( context ), null, false );
    }
}
