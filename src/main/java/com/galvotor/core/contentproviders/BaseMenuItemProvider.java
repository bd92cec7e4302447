/*
 * Serves menu items from a menu_items table through a content provider, with an authority read
 * from string resources. Subclasses supply the UriMatcher, which addURIs must fill for the cases
 * below to match. The collection URI handles inserts and queries; any other URI is rejected by
 * both. Deletes on the collection are done here, and any other delete goes to BaseProvider.
 * Queries restrict columns through a projection map and accept an optional limit query parameter.
 */
package com.galvotor.core.contentproviders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.core.R;
import com.galvotor.core.util.DBUtils;

import java.util.HashMap;

public abstract class BaseMenuItemProvider extends BaseProvider {
    /**
     * Match codes for the menu_items collection and for a single item. They differ from the codes
     * 100 to 500 in BaseMapProvider, so both sets could share one matcher.
     */
    private static final int MENU_ITEMS = 1000;
    private static final int MENU_ITEM_ID = 1001;

    public static final String PATH_MENU_ITEMS = "menu_items";

    private static HashMap<String, String> sMenuItemsProjectionMap;
    static {
        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "menu_items._id");
        projectionMap.put("conference_id", "menu_items.conference_id");
        projectionMap.put("action_type", "menu_items.action_type");
        projectionMap.put("path", "menu_items.path");
        projectionMap.put("level", "menu_items.level");
        projectionMap.put("label", "menu_items.label");
        projectionMap.put("i18n_key", "menu_items.i18n_key");

        sMenuItemsProjectionMap = DBUtils.buildProjectionMap(projectionMap);
    }

    private static final String TAG = "MenuItemProvider";

    public static final String[] PROJECTION = new String[] {
            "_id", "conference_id", "action_type", "path",
            "label", "level", "i18n_key"
    };

    /**
     * Registers the collection path and a numeric item path. MENU_ITEM_ID is registered, but
     * insert and query have no case for it.
     */
    public static void addURIs(UriMatcher uriMatcher, String authority) {
        uriMatcher.addURI(authority, PATH_MENU_ITEMS, MENU_ITEMS);
        uriMatcher.addURI(authority, PATH_MENU_ITEMS + "/#", MENU_ITEM_ID);
    }

    public static Uri getContentUri(Context context) {
        final String authority = getAuthority(context);
        return Uri.parse("content://" + authority + "/" + PATH_MENU_ITEMS);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_menu_item);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDb.getWritableDatabase();
        final int uriType = getUriMatcher().match(uri);

        Long newId;

        switch (uriType) {
            case MENU_ITEMS:
                // The path constant doubles as the table name. insertOrThrow throws SQLException
                // on a constraint failure instead of returning -1.
                newId = db.insertOrThrow(PATH_MENU_ITEMS, null, values);
                break;

            default:
                // Unlike delete, insert never falls back to BaseProvider, so any URI other than
                // the collection throws.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Uri newUri = null;

        if (newId > 0) {
            newUri = ContentUris.withAppendedId(uri, newId);
        }

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mDb.getReadableDatabase();
        final int uriType = getUriMatcher().match(uri);

        Cursor cursor;

        switch (uriType) {
            case MENU_ITEMS:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(PATH_MENU_ITEMS);

                qb.setProjectionMap(sMenuItemsProjectionMap);

                // An absent or empty limit parameter becomes null, which means no LIMIT clause.
                // For example, ?limit=5 caps the cursor at five rows.
                String limit = uri.getQueryParameter("limit");
                if (TextUtils.isEmpty(limit)) {
                    limit = null;
                }

                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
                break;

            default:
                // Single-item URIs reach this branch too, so querying menu_items/3 throws.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;

        final int match = getUriMatcher().match(uri);
        final SQLiteDatabase db = mDb.getWritableDatabase();

        switch (match) {
            case MENU_ITEMS:
                // Deletes with the caller's selection. A null selection removes every menu item.
                count = db.delete(PATH_MENU_ITEMS, selection, selectionArgs);
                break;

            default:
                count = super.delete(uri, selection, selectionArgs);
                break;
        }

        return count;
    }

    @Override
    public abstract UriMatcher getUriMatcher();
}
