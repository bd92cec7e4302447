/*
 * Builds provider operations linking a user to tags: each tag gets its own Tag operations followed
 * by a users_tags join row. The insert variant points the join row at a user insert elsewhere in
 * the batch through a back reference; the update variant replaces the user's existing join rows
 * using the known id.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.galvotor.api.bean.TagBean;
import com.galvotor.core.contentproviders.BaseUserProvider;

import java.util.ArrayList;

public class UserTag
{
    @SuppressWarnings( "unused" )
    private static final String TAG = "UserTag";

    /**
     * userRefIndex is the batch index of the user insert; tag_id comes straight from the bean, so
     * only the user side needs a back reference. Null or empty tags give an empty list.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations( Context context, int userRefIndex, ArrayList<TagBean> tags )
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if( ( tags != null ) && !tags.isEmpty() )
        {
            for( TagBean tag : tags )
            {
                operations.addAll( Tag.getContentProviderOperations( BaseUserProvider.getTagsUri(context), tag ) );

                ContentProviderOperation.Builder op = ContentProviderOperation.newInsert( BaseUserProvider.getUsersTagsUri(context) );
                op.withValueBackReference( "user_id", userRefIndex );
                op.withValue( "tag_id", tag.getId() );
                operations.add( op.build() );
            }
        }

        return operations;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations( Context context, long userId, ArrayList<TagBean> tags )
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder op;

        // All join rows for the user are deleted first, so the tag list replaces earlier links; a
        // null or empty list leaves the user with none.
        op = ContentProviderOperation.newDelete( BaseUserProvider.getUsersTagsUri(context) );
        op.withSelection( "user_id = ?", new String[] { Long.toString( userId ) } );
        operations.add( op.build() );

        if( ( tags != null ) && !tags.isEmpty() )
        {
            for( TagBean tag : tags )
            {
                operations.addAll( Tag.getContentProviderOperations(BaseUserProvider.getTagsUri(context), tag) );

                op = ContentProviderOperation.newInsert( BaseUserProvider.getUsersTagsUri(context) );
                op.withValue( "user_id", userId );
                op.withValue( "tag_id", tag.getId() );
                operations.add( op.build() );
            }
        }

        return operations;
    }
}
