/*
 * Keeps the menu item rows of one conference in a content provider and reads them back. recreate
 * builds one list of operations and applies it with applyBatch: first a delete of every row for
 * the configured conference, then one insert per bean built from getContentValues. It then
 * notifies observers of the menu URI. getMenuItems queries the rows of a conference at a single
 * nesting level, sorted by path, and copies action type, path and label into new instances. The
 * level it filters on is the value getContentValues derived from the path when the row was
 * inserted.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galvotor.api.bean.MenuItemBean;
import com.galvotor.api.util.StringUtils;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseMenuItemProvider;

import java.util.ArrayList;

public class ZMenuItem {
    public static final String ACTION_CHATTER_VIEW = "CHATTER_VIEW";
    public static final String ACTION_DISCOVER_VIEW = "DISCOVER_VIEW";
    public static final String ACTION_EVENTS_VIEW = "EVENTS_VIEW";
    public static final String ACTION_EXHIBITORS_VIEW = "EXHIBITORS_VIEW";
    public static final String ACTION_MAPS_VIEW = "MAPS_VIEW";
    public static final String ACTION_MESSAGES_VIEW = "MESSAGES_VIEW";
    public static final String ACTION_MY_CONFERENCE_VIEW = "MY_CONFERENCE_VIEW";
    public static final String ACTION_QR_SCANNER_VIEW = "QR_SCANNER_VIEW";
    public static final String ACTION_USERS_VIEW = "USERS_VIEW";

    private String mActionType;
    private String mPath;
    private String mLabel;

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        this.mActionType = actionType;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * Returns a list with a single insert of the bean's row, so recreate can append it to the
     * batch after the delete.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(
            Context context,
            MenuItemBean bean,
            Long conferenceId,
            int refIndex
    ) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // conferenceId is unboxed into getContentValues' long parameter, so a null id throws
        // NullPointerException here before any operation is built.
        ContentValues values = getContentValues(bean, conferenceId);
        Uri uri = BaseMenuItemProvider.getContentUri(context);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

        builder.withValues(values);
        operations.add(builder.build());

        return operations;
    }

    /**
     * Maps bean fields to column names and derives level from the path: a path such as "a.b.c" is
     * stored with level 2, and a path with no dot is stored with level 0.
     */
    public static ContentValues getContentValues(MenuItemBean bean, long conferenceId) {
        ContentValues values = new ContentValues();

        values.put("conference_id", conferenceId);
        values.put("path", bean.getPath());
        values.put("action_type", bean.getActionType());
        values.put("label", bean.getLabel());
        values.put("i18n_key", bean.getI18nKey());
        // The nesting level is the number of dots in the path
        values.put("level", StringUtils.countMatches(bean.getPath(), "."));

        return values;
    }

    public static ArrayList<ContentProviderOperation> getDeleteOperations(
            Context context,
            Long conferenceId
    ) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = BaseMenuItemProvider.getContentUri(context);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);

        String where = "conference_id = ?";
        // Long.toString takes a primitive, so a null conferenceId throws NullPointerException
        // while unboxing. The id is bound as a string argument rather than joined into the SQL.
        String[] whereParams = new String[] { Long.toString(conferenceId) };
        builder.withSelection(where, whereParams);
        operations.add(builder.build());

        return operations;
    }

    public static ArrayList<ZMenuItem> getMenuItems(Context context, long conferenceId, int level) {
        ArrayList<ZMenuItem> menuItems = new ArrayList<ZMenuItem>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = BaseMenuItemProvider.getContentUri(context);
        String selection = "menu_items.conference_id = ? AND menu_items.level = ?";
        String[] selectionArgs = new String[] { Long.toString(conferenceId), Integer.toString(level) };
        // Paths are compared as text, so a path "10" sorts before "2".
        String sortBy = "path ASC";
        Cursor cursor = resolver.query(uri, BaseMenuItemProvider.PROJECTION, selection, selectionArgs, sortBy);

        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ZMenuItem menuItem = new ZMenuItem();

            menuItem.setActionType(
                    cursor.getString(cursor.getColumnIndex("action_type")));
            menuItem.setPath(
                    cursor.getString(cursor.getColumnIndex("path")));
            menuItem.setLabel(
                    cursor.getString(cursor.getColumnIndex("label")));

            menuItems.add(menuItem);
            cursor.moveToNext();
        }

        cursor.close();

        return menuItems;
    }

    public static void recreate(AndroidConfiguration configuration, ArrayList<MenuItemBean> beans)
            throws Exception
    {
        Context context = configuration.getContext();
        Long conferenceId = configuration.getConferenceId();
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> contentProviderOperations =
                new ArrayList<ContentProviderOperation>();

        // The delete must come before the inserts; placed after them, it would remove the rows
        // just added for the same conference.
        contentProviderOperations.addAll(getDeleteOperations(context, conferenceId));

        // Beans are inserted in list order. An empty list leaves a batch holding only the delete,
        // which clears the conference's menu.
        for (MenuItemBean bean : beans) {
            contentProviderOperations.addAll(
                    getContentProviderOperations(
                            context, bean, conferenceId, contentProviderOperations.size()
                    )
            );
        }

        if (!contentProviderOperations.isEmpty()) {
            resolver.applyBatch(
                    BaseMenuItemProvider.getAuthority(context), contentProviderOperations
            );
        }

        // Runs after the batch so that observers of the menu URI requery the new rows. The false
        // argument asks for no network sync on this change.
        resolver.notifyChange(BaseMenuItemProvider.getContentUri(context), null, false);
    }
}
