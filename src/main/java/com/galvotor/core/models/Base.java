/*
 * Static query helpers that open a new GalvotorDatabase for each call, run one read query and copy
 * long values out before closing the cursor, database and helper. One collects column 0 of each
 * row into a list; the other maps column 0 to column 1.
 */
package com.galvotor.core.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvotor.core.db.GalvotorDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class Base {
    private static final String TAG = Base.class.getSimpleName();

    public static ArrayList<Long> getLongColumnValues(Context context, String table,
                                                      String[] columns, String selection,
                                                      String[] selectionArgs) {
        ArrayList<Long> ids = new ArrayList<>();

        GalvotorDatabase zdb = new GalvotorDatabase(context);
        SQLiteDatabase db = zdb.getReadableDatabase();

        // Only column 0 is read, so extra entries in columns are ignored; with no grouping,
        // ordering or limit, rows come in SQLite's order.
        Cursor c = db.query(table, columns, selection, selectionArgs, null, null, null, null);

        // On an empty result the loop never runs and an empty list is returned.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ids.add(c.getLong(0));
            c.moveToNext();
        }

        c.close();
        db.close();
        zdb.close();

        return ids;
    }

    /**
     * {@return HashMap keyed on columns[0] with a value of columns[1] } Only supports Longs at the moment
     *
     * @param context
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     *
     * */
    public static HashMap<Long, Long> getLongColumnHashMap(Context context, String table,
                                                           String[] columns, String selection,
                                                           String[] selectionArgs) {
        HashMap<Long, Long> ids = new HashMap<>();

        GalvotorDatabase zdb = new GalvotorDatabase(context);
        SQLiteDatabase db = zdb.getReadableDatabase();

        Cursor c = db.query(table, columns, selection, selectionArgs, null, null, null, null);

        c.moveToFirst();

        while(!c.isAfterLast()) {
            // A repeated key keeps the last row's value; columns must name at least two columns
            // for getLong(1).
            ids.put(c.getLong(0), c.getLong(1));
            c.moveToNext();
        }

        c.close();
        db.close();
        zdb.close();

        return ids;
    }
}
