/*
 * Maps a conference map between its API bean, a content-provider row and an object that hands the
 * stored JSON to web-view JavaScript. getContentProviderOperations looks up the existing row with
 * findById, builds column values with getContentValues, and queues either an insert or an update,
 * followed by the Feature operations for that map. The caller applies the resulting batch.
 * findById and createFromCursor turn a queried row back into a Map.
 */
package com.galvotor.core.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galvotor.api.bean.MapBean;
import com.galvotor.core.contentproviders.BaseMapProvider;

import java.util.ArrayList;

public class Map extends Base {

    public static final String TILE_MAP_DATA_SOURCE = "TileMapDataSource";
    public static final String EXHIBITOR_MAP_DATA_SOURCE = "ExhibitorMapDataSource";
    public static final String MAP_BUZZ_MAP_DATA_SOURCE = "MapBuzzMapDataSource";

    /**
     * The id column is qualified with the table name so it stays unambiguous when other tables are
     * joined, and aliased so the result column is still named _id.
     */
    public static final String[] PROJECTION = {
            "maps._id AS _id"
    };

    @SuppressWarnings("unused")
    private static final String TAG = Map.class.getSimpleName();

    /**
     * SerializedName lets Gson fill these fields from snake_case keys such as conference_id.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("conference_id")
    private long mConferenceId;
    @SerializedName("subdomain")
    private String mSubdomain;
    private String mJson;

    public Map() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getConferenceId() {
        return mConferenceId;
    }

    public void setConferenceId(long conferenceId) {
        mConferenceId = conferenceId;
    }

    public String getSubdomain() {
        return mSubdomain;
    }

    public void setSubdomain(String subdomain) {
        mSubdomain = subdomain;
    }

    /**
     * JavaScript in a WebView that has this object registered can call this. It returns the raw
     * json column loaded by createFromCursor, or null if setJson was never called.
     */
    @JavascriptInterface
    public String getJson() {
        return mJson;
    }

    public void setJson(String json) {
        mJson = json;
    }

    /**
     * The bean id decides insert or update. With no row, the insert carries the bean id as _id and
     * Feature gets a null map id. With an existing row, the update targets that row's URI and
     * Feature gets its id. refIndex is passed to Feature unchanged.
     */
    public static ArrayList<ContentProviderOperation> getContentProviderOperations(Context context, MapBean mapBean, long conferenceId, int refIndex) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Map map = findById(context, mapBean.getId());
        ContentValues values = getContentValues(mapBean, conferenceId);

        Uri uri = BaseMapProvider.getMapsUri(context);

        if (map == null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            ops.add(builder.build());

            ops.addAll(Feature.getContentProviderOperations(context, refIndex, null, mapBean));
        } else {
            uri = ContentUris.withAppendedId(uri, map.getId());
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValues(values);
            ops.add(builder.build());

            ops.addAll(Feature.getContentProviderOperations(context, refIndex, Long.valueOf(map.getId()), mapBean));
        }

        return (ops);
    }

    /**
     * The json column stores the Gson serialization of the whole bean, which createFromCursor
     * later reads back into mJson. The name column takes the bean's display value.
     */
    public static ContentValues getContentValues(MapBean mapBean, long conferenceId) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();

        values.put("_id", mapBean.getId());
        values.put("conference_id", Long.valueOf(conferenceId));
        values.put("name", mapBean.getDisplayValue());
        values.put("updated_on", mapBean.getItem().getUpdatedOn());
        values.put("facet", mapBean.getFacet());
        values.put("json", gson.toJson(mapBean));

        return (values);
    }

    @SuppressWarnings("unused")
    public static Map findById(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Map map;

        Uri uri = BaseMapProvider.getMapsUri(context);
        uri = ContentUris.withAppendedId(uri, id);
        Cursor cursor = resolver.query(uri, BaseMapProvider.MAP_PROJECTION, null, null, null);
        map = Map.createFromCursor(cursor);
        cursor.close();

        return (map);
    }

    @SuppressWarnings("unused")
    public static Map createFromCursor(Cursor cursor) {
        Map m = null;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            m = new Map();

            m.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            m.setName(cursor.getString(cursor.getColumnIndex("name")));
            m.setConferenceId(cursor.getLong(cursor.getColumnIndex("conference_id")));
            m.setJson(cursor.getString(cursor.getColumnIndex("json")));
        }

        return (m);
    }
}
