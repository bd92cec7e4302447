/*
 * Builds operations that create web link rows and join them to a user through users_web_links.
 * Each entry whose key maps to a WebLink type and whose link is non-empty gets a web link insert
 * followed by a join row that back-references it; other entries are skipped.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.galvotor.core.contentproviders.BaseUserProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWebLink {
    /**
     * userRefIndex is the user insert's batch index and baseRefIndex the batch index of this
     * list's first operation, so list positions become batch positions by adding it.
     */
    public static ArrayList<ContentProviderOperation> getInsertOperations(Context context, int userRefIndex, int baseRefIndex, HashMap<String, String> webLinks) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        if (webLinks != null) {
            for (String key : webLinks.keySet()) {
                String link = webLinks.get(key);
                Integer linkTypeId = WebLink.getTypeIdFromKey(key);

                if (linkTypeId != null && !TextUtils.isEmpty(link)) {
                    operations.addAll(WebLink.getContentProviderOperations(BaseUserProvider.getWebLinksUri(context), link, linkTypeId));

                    // Index of the web link insert just added, which WebLink returns as its last
                    // operation: with baseRefIndex 1 the first link's insert is at 1 and its join
                    // row at 2, the second link's insert at 3.
                    int refIndex = operations.size() - 1 + baseRefIndex;

                    ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(BaseUserProvider.getUsersWebLinksUri(context));
                    op.withValueBackReference("user_id", userRefIndex);
                    op.withValueBackReference("web_link_id", refIndex);
                    operations.add(op.build());
                }
            }
        }

        return operations;
    }

    public static ArrayList<ContentProviderOperation> getUpdateOperations( Context context, long userId, int baseRefIndex, HashMap<String, String> webLinks )
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder op;

        // The user's web link rows are deleted before their join rows because this selection finds
        // them through users_web_links; in the other order the subquery would match nothing.
        op = ContentProviderOperation.newDelete( BaseUserProvider.getWebLinksUri(context) );
        op.withSelection( "web_links._id IN (SELECT web_link_id FROM users_web_links WHERE user_id = ?)", new String[] { Long.toString( userId ) } );
        operations.add( op.build() );

        op = ContentProviderOperation.newDelete( BaseUserProvider.getUsersWebLinksUri(context) );
        op.withSelection( "user_id = ?", new String[] { Long.toString( userId ) } );
        operations.add( op.build() );

        if( webLinks != null )
        {
            for( String key : webLinks.keySet() )
            {
                String link = webLinks.get( key );
                Integer linkTypeId = WebLink.getTypeIdFromKey( key );

                if( linkTypeId != null && !TextUtils.isEmpty( link ) )
                {
                    operations.addAll( WebLink.getContentProviderOperations( BaseUserProvider.getWebLinksUri(context), link, linkTypeId ) );

                    // After the two deletes the first link's insert is at list position 2, so
                    // refIndex is baseRefIndex + 2.
                    int refIndex = operations.size() - 1 + baseRefIndex;

                    op = ContentProviderOperation.newInsert( BaseUserProvider.getUsersWebLinksUri(context) );
                    op.withValue( "user_id", userId );
                    op.withValueBackReference( "web_link_id", refIndex );
                    operations.add( op.build() );
                }
            }
        }

        return operations;
    }
}
