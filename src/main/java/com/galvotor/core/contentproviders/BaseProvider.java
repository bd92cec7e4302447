/*
 * Serves a shared set of SQLite tables (role targets, tags, phones, addresses, web links) through
 * the Android ContentProvider interface, leaving subclasses to supply the authority and the URI
 * matcher. Each of query, insert, delete and update matches the URI to one of the integer codes
 * registered by addURIs. It then hands off to a per-table helper or makes a direct SQLiteDatabase
 * call, and any code a method does not handle falls to its default branch and throws. Query
 * helpers build an SQLiteQueryBuilder, with static projection maps limiting columns for tags, web
 * links and role targets. mDb is set in onCreate and can be swapped through setOpenHelper or
 * getOpenHelperForTest, while the sync helpers read URI query parameters and the account's sync
 * state.
 */
package com.galvotor.core.contentproviders;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.config.ZAccountManager;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.util.DBUtils;
import com.galvotor.core.util.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must implement getAuthority and getUriMatcher; the matcher they return has to carry
 * the codes from addURIs, or query, insert, delete and update here reach only their default
 * branches.
 */
public abstract class BaseProvider extends ContentProvider {
    /**
     * Most of these path segments double as table names, because the CRUD methods pass them
     * straight to SQLiteDatabase, so renaming one changes both the URI and the table it hits;
     * parent_tags, child_tags and all_tags are used only as URI paths.
     */
    protected static final String PATH_ROLE_TARGETS = "role_targets";
    protected static final String PATH_TAGS = "tags";
    protected static final String PATH_PARENT_TAGS = "parent_tags";
    protected static final String PATH_CHILD_TAGS = "child_tags";
    protected static final String PATH_PHONES = "phones";
    protected static final String PATH_ADDRESSES = "addresses";
    protected static final String PATH_WEB_LINKS = "web_links";
    protected static final String PATH_ALL_TAGS = "all_tags";

    /**
     * Query-parameter names for content URIs; within this class only SYNC_PARAM and
     * EXPEDITE_SYNC_PARAM are read, by isSyncRequested and shouldSyncBeExpedited.
     */
    public static final String ROLE_ID_PARAM = "role_id";
    public static final String USER_ID_PARAM = "user_id";
    public static final String EXHIBITOR_ID_PARAM = "exhibitor_id";
    public static final String EVENT_ID_PARAM = "event_id";
    public static final String CONFERENCE_ID_PARAM = "conference_id";

    public static final String START_DATE_PARAM = "start_date";

    public static final String TERMS_PARAM = "terms";

    public static final String LIMIT_PARAM = "limit";

    public static final String ID_PARAM = "id";

    public static final String MODE_PARAM = "mode";
    public static final String BOX_PARAM = "box";

    public static final String SYNC_PARAM = "sync";
    public static final String EXPEDITE_SYNC_PARAM = "expedite_sync";

    public static final String PARENT_TAG_PARAM = "parent_tag";

    /**
     * Private match codes returned by the UriMatcher; each must stay distinct from any codes a
     * subclass adds to the same matcher, and each item-id code is its collection code plus one.
     */
    private static final int ROLE_TARGETS = 300;

    private static final int PHONES = 400;
    private static final int PHONE_ID = 401;

    private static final int ADDRESSES = 500;
    private static final int ADDRESS_ID = 501;

    private static final int WEB_LINKS = 600;
    private static final int WEB_LINK_ID = 601;

    private static final int TAGS = 700;
    private static final int TAG_ID = 701;

    /**
     * Tag variants beyond 700/701: parent and child listings, and an all-tags listing that query()
     * serves like an unfiltered TAGS request.
     */
    private static final int PARENT_TAGS = 702;
    private static final int CHILD_TAGS = 703;
    private static final int ALL_TAGS = 704;

    /**
     * Each name here is a key that the static block puts into the role-targets map, so the array
     * can be passed as a query projection without being rejected.
     */
    public static final String[] ROLE_TARGETS_PROJECTION = new String[] {
        "role_type_id",
        "role_owner_id",
        "conference_id",
        "target_id",
        "target_type_id",
        "label",
        "sync_state"
    };

    public static final String[] WEB_LINKS_PROJECTION = new String[] {
        "_id",
        "link_type_id",
        "link"
    };

    /**
     * getCurrentUserTagNames passes this as its projection and reads the name column from it;
     * every entry is a key of the tags map.
     */
    public static final String[] TAGS_PROJECTION = new String[]{
            "_id", "parent", "child", "name"
    };

    /**
     * Narrow tag projections for the parent and child listings, each keeping _id beside one tag
     * column.
     */
    public static final String[] PARENT_TAGS_PROJECTION = new String[]{
            "_id", "parent"
    };

    public static final String[] CHILD_TAGS_PROJECTION = new String[]{
            "_id", "child"
    };

    /**
     * Helper behind every query and write in this class; replaced by setOpenHelper or
     * getOpenHelperForTest.
     */
    protected GalvotorDatabase mDb;
    protected AndroidConfiguration mConfig;

    /**
     * mDb comes from GalvotorDatabase.getInstance here, while getOpenHelperForTest builds a fresh
     * GalvotorDatabase instead; onCreate always reports success.
     */
    @Override
    public boolean onCreate() {
        mDb = GalvotorDatabase.getInstance(getContext());

        mConfig = new AndroidConfiguration(getContext());

        return true;
    }

    /**
     * Replaces mDb with a new GalvotorDatabase without closing the previous one, unlike
     * setOpenHelper, and returns it for the test to use.
     */
    public GalvotorDatabase getOpenHelperForTest() {
        mDb = new GalvotorDatabase(getContext());
        return mDb;
    }

    public AndroidConfiguration getConfig() {
        return mConfig;
    }

    public void setConfig(AndroidConfiguration config) {
        mConfig = config;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public abstract String getAuthority();

    public abstract UriMatcher getUriMatcher();

    /**
     * Runs every operation inside one transaction on the writable database: if any apply call
     * throws, setTransactionSuccessful is skipped and endTransaction in the finally block rolls
     * back all earlier operations, so the batch commits whole or not at all.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        SQLiteDatabase db = mDb.getWritableDatabase();
        db.beginTransaction();
        try {
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the partly filled results array lets an operation use back-references to
                // ids produced by earlier operations at lower indexes.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * TAGS and TAG_ID share getTags, which checks for TAG_ID itself to add the id filter; an
     * unmatched URI throws IllegalArgumentException here, whereas the write methods throw
     * UnsupportedOperationException.
     */
    @Override
     public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor resultCursor;
        SQLiteDatabase db = mDb.getReadableDatabase();
        switch (getUriMatcher().match(uri)) {
            case ROLE_TARGETS:
                resultCursor = getRoleTargets(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case TAGS:
            case TAG_ID:
                resultCursor = getTags(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case PARENT_TAGS:
                resultCursor = getParentTags(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case CHILD_TAGS:
                resultCursor = getChildTags(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            // The URI here matches ALL_TAGS, not TAG_ID, so getTags adds no id filter and returns
            // the same distinct rows as a plain tags query.
            case ALL_TAGS:
                resultCursor = getTags(PATH_TAGS, uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case PHONES:
            case PHONE_ID:
                resultCursor = getPhones(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case ADDRESSES:
            case ADDRESS_ID:
                resultCursor = getAddresses(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            case WEB_LINKS:
            case WEB_LINK_ID:
                resultCursor = getWebLinks(uri, db, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }

        return resultCursor;
    }

    /**
     * Only collection codes are insertable; id URIs such as phones/5 fall to the default branch
     * and throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Long rowId;
        SQLiteDatabase db = mDb.getWritableDatabase();
        switch (getUriMatcher().match(uri)) {
            case ROLE_TARGETS:
                db.insert(PATH_ROLE_TARGETS, null, contentValues);
                rowId = 1L;
                break;
            case PHONES:
                // insertOrThrow raises SQLException on a failed insert instead of returning -1.
                rowId = db.insertOrThrow(PATH_PHONES, null, contentValues);
                break;
            case ADDRESSES:
                rowId = db.insertOrThrow(PATH_ADDRESSES, null, contentValues);
                break;
            case WEB_LINKS:
                rowId = db.insertOrThrow(PATH_WEB_LINKS, null, contentValues);
                break;
            case TAGS:
                // Replace rather than insert so an existing tag row is overwritten.
                rowId = db.replaceOrThrow(PATH_TAGS, null, contentValues);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Uri resultUri = null;
        if (rowId != null && rowId > 0) {
            resultUri = ContentUris.withAppendedId(uri, rowId);
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected;
        switch (getUriMatcher().match(uri)) {
            case ROLE_TARGETS:
                rowsAffected = mDb.getWritableDatabase().delete(PATH_ROLE_TARGETS, selection, selectionArgs);
                break;
            case TAGS:
                rowsAffected = mDb.getWritableDatabase().delete(PATH_TAGS, selection, selectionArgs);
                break;
            case PHONES:
                rowsAffected = mDb.getWritableDatabase().delete(PATH_PHONES, selection, selectionArgs);
                break;
            case PHONE_ID:
                // The "/#" pattern in addURIs means the last segment is numeric, e.g. phones/12
                // binds "12" to the placeholder.
                String itemId = uri.getLastPathSegment();
                String deleteSelection = "phones._id = ?";
                String[] deleteSelectionArgs = new String[] {itemId};
                rowsAffected = mDb.getWritableDatabase().delete(PATH_PHONES, deleteSelection, deleteSelectionArgs);
                break;
            case ADDRESSES:
                rowsAffected = mDb.getWritableDatabase().delete(PATH_ADDRESSES, selection, selectionArgs);
                break;
            case ADDRESS_ID:
                itemId = uri.getLastPathSegment();
                deleteSelection = "addresses._id = ?";
                deleteSelectionArgs = new String[] {itemId};
                rowsAffected = mDb.getWritableDatabase().delete(PATH_ADDRESSES, deleteSelection, deleteSelectionArgs);
                break;
            case WEB_LINKS:
                rowsAffected = mDb.getWritableDatabase().delete(PATH_WEB_LINKS, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rowsAffected;
        String table;
        SQLiteDatabase db = mDb.getWritableDatabase();
        switch (getUriMatcher().match(uri)) {
            case ROLE_TARGETS:
                table = PATH_ROLE_TARGETS;
                // replace deletes any row that conflicts on a unique key and inserts contentValues
                // as a new row, so the values must describe the whole row.
                db.replace(table, null, contentValues);
                rowsAffected = 1;
                break;
            case PHONE_ID:
                String itemId = uri.getLastPathSegment();
                String updateSelection = "phones._id = ?";
                String[] updateSelectionArgs = new String[] {itemId};
                rowsAffected = mDb.getWritableDatabase().update(PATH_PHONES, contentValues, updateSelection, updateSelectionArgs);
                break;
            case ADDRESS_ID:
                itemId = uri.getLastPathSegment();
                updateSelection = "addresses._id = ?";
                updateSelectionArgs = new String[] {itemId};
                rowsAffected = mDb.getWritableDatabase().update(PATH_ADDRESSES, contentValues, updateSelection, updateSelectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return rowsAffected;
    }

    /**
     * Registers the shared paths under the given authority; "#" matches one numeric segment, so
     * tags/3 matches TAG_ID while tags/abc matches nothing.
     */
    public static void addURIs(UriMatcher uriMatcher, String authority) {
        uriMatcher.addURI(authority, PATH_ROLE_TARGETS, ROLE_TARGETS);
        uriMatcher.addURI(authority, PATH_TAGS, TAGS);
        uriMatcher.addURI(authority, PATH_ALL_TAGS, ALL_TAGS);
        uriMatcher.addURI(authority, PATH_PARENT_TAGS, PARENT_TAGS);
        uriMatcher.addURI(authority, PATH_CHILD_TAGS, CHILD_TAGS);
        uriMatcher.addURI(authority, PATH_TAGS + "/#", TAG_ID);
        uriMatcher.addURI(authority, PATH_PHONES, PHONES);
        uriMatcher.addURI(authority, PATH_PHONES + "/#", PHONE_ID);
        uriMatcher.addURI(authority, PATH_ADDRESSES, ADDRESSES);
        uriMatcher.addURI(authority, PATH_ADDRESSES + "/#", ADDRESS_ID);
        uriMatcher.addURI(authority, PATH_WEB_LINKS, WEB_LINKS);
        uriMatcher.addURI(authority, PATH_WEB_LINKS + "/#", WEB_LINK_ID);
    }

    // ---- Queries ----

    public Cursor getRoleTargets(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With a projection map set, SQLiteQueryBuilder rejects any requested column that has no
        // key in it, and a null projection selects every mapped column.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(PATH_ROLE_TARGETS);
        queryBuilder.setProjectionMap(sRoleTargetsProjectionMap);

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Queries the plain tags table; subclasses can call the table-name overload with a join
     * instead.
     */
    public Cursor getTags(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getTags(PATH_TAGS, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor getParentTags(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public Cursor getChildTags(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * Groups by tags.parent, so one row comes back per parent value; tableName must contain the
     * tags table under that name for the group-by and the mapped columns to resolve.
     */
    public Cursor getParentTags(String tableName, Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        queryBuilder.setProjectionMap(sTagsProjectionMap);
        String groupBy = "tags.parent";

        return queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    }

    /**
     * Works like the parent variant but without grouping or DISTINCT, so every matching row is
     * returned.
     */
    public Cursor getChildTags(String tableName, Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        queryBuilder.setProjectionMap(sTagsProjectionMap);
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * DISTINCT collapses the duplicate rows a joined tableName can produce. For a TAG_ID URI such
     * as tags/42 the builder adds tags._id = '42' as a quoted literal, which is ANDed with the
     * caller's selection.
     */
    public Cursor getTags(String tableName, Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        queryBuilder.setDistinct(true);
        queryBuilder.setProjectionMap(sTagsProjectionMap);
        if (getUriMatcher().match(uri) == TAG_ID) {
            queryBuilder.appendWhere("tags._id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor getWebLinks(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getWebLinks(PATH_WEB_LINKS, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Filters WEB_LINK_ID URIs the same way getTags filters TAG_ID ones, but without DISTINCT.
     */
    public Cursor getWebLinks(String tableName, Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        queryBuilder.setProjectionMap(sWebLinksProjectionMap);
        if (getUriMatcher().match(uri) == WEB_LINK_ID) {
            queryBuilder.appendWhere("web_links._id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * No projection map is set, so callers may request any column of the phones table, or all of
     * them with a null projection; phones/9 adds phones._id = '9' to the caller's selection.
     */
    public Cursor getPhones(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(PATH_PHONES);
        if (getUriMatcher().match(uri) == PHONE_ID) {
            queryBuilder.appendWhere("phones._id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Mirrors getPhones for the addresses table, with no projection map and the same id filter for
     * ADDRESS_ID URIs.
     */
    public Cursor getAddresses(Uri uri, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(PATH_ADDRESSES);
        if (getUriMatcher().match(uri) == ADDRESS_ID) {
            queryBuilder.appendWhere("addresses._id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
        }

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A missing or empty expedite_sync parameter counts as false; Boolean.parseBoolean accepts
     * only "true" in any letter case, so ?expedite_sync=1 also gives false.
     */
    public boolean shouldSyncBeExpedited(Uri uri) {
        boolean result = false;

        String param = uri.getQueryParameter(EXPEDITE_SYNC_PARAM);
        if (TextUtils.isEmpty(param)) {
            param = "false";
        }
        result = Boolean.parseBoolean(param);

        return result;
    }

    /**
     * Reads the sync parameter the same way: ?sync=TRUE gives true, while ?sync=yes gives false.
     */
    public boolean isSyncRequested(Uri uri) {
        boolean result = false;

        String param = uri.getQueryParameter(SYNC_PARAM);
        if (TextUtils.isEmpty(param)) {
            param = "false";
        }
        result = Boolean.parseBoolean(param);

        return result;
    }

    /**
     * True only when sync=true is on the URI, an account exists, and no sync is active for that
     * account on either this provider's authority or GalvotorProvider's, so a request made during
     * a running sync is reported as not needed.
     */
    public boolean isSyncNeeded(Uri uri) {
        boolean result = false;

        if (isSyncRequested(uri)) {
            Account account = getAccount();
            if (account != null && !ContentResolver.isSyncActive(account, getAuthority()) && !ContentResolver.isSyncActive(account, GalvotorProvider.getAuthority(getContext()))) {
                result = true;
            }
        }

        return result;
    }

    // ---- Misc ----
    public ArrayList<String> getTagMatchingIds(long userId, String tableName, String[] projection) {
        // Finds the ids of tags whose names contain any of the user's own tag names, ignoring
        // case; when the user has no tags, the result is empty and no query runs.
        ArrayList<String> tagNames, results = new ArrayList<String>();
        tagNames = getCurrentUserTagNames(userId);
        if (!tagNames.isEmpty()) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(tableName);
            queryBuilder.setProjectionMap(sTagsProjectionMap);
            queryBuilder.setDistinct(true);

            // Builds one OR clause per name: for Bio and Chem the selection is (LOWER (tags.name)
            // LIKE LOWER(?) OR LOWER (tags.name) LIKE LOWER(?)) with args %Bio% and %Chem%, so
            // Biology also matches. A % or _ inside a name acts as a LIKE wildcard.
            String selection = "(";
            String[] selectionArgs = new String[tagNames.size()];
            for (int i = 0; i < tagNames.size(); i++) {
                if (i != 0) {
                    selection += " OR ";
                }

                selection += "LOWER (tags.name)" + " LIKE " + "LOWER(?)";

                selectionArgs[i] = "%" + tagNames.get(i) + "%";
            }
            selection += ")";
            Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);

            // Column 0 of each row is read as a long, so the projection must put the numeric id
            // first.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                results.add(Long.toString(cursor.getLong(0)));
            }

            cursor.close();
        }

        return results;
    }


    /**
     * Returns the names of tags linked to userId through users_tags; DISTINCT applies to the whole
     * TAGS_PROJECTION row, so two tags sharing a name but not an id both add that name.
     */
    public ArrayList<String> getCurrentUserTagNames(long userId) {
        ArrayList<String> tagNames = new ArrayList<String>();

        SQLiteDatabase db = mDb.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String table = "tags JOIN users_tags ON users_tags.tag_id = tags._id";
        queryBuilder.setTables(table);
        queryBuilder.setProjectionMap(sTagsProjectionMap);
        queryBuilder.setDistinct(true);

        String selection = "users_tags.user_id = ?";
        String[] selectionArgs = new String[] {
                Long.toString(userId)
        };
        Cursor cursor = queryBuilder.query(db, BaseProvider.TAGS_PROJECTION, selection, selectionArgs, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            tagNames.add(cursor.getString(cursor.getColumnIndex("name")));
        }

        cursor.close();

        return tagNames;
    }

    /**
     * Closes the current helper before taking the new one, so the old instance must not be used
     * after this call; passing null leaves mDb null.
     */
    public void setOpenHelper(GalvotorDatabase db) {
        if (mDb != null) {
            mDb.close();
        }

        mDb = db;
    }

    public boolean isExhibitorApp() {
        return PackageUtils.getInstance(getContext()).isExhibitorApp();
    }

    /**
     * Each call builds a new ZAccountManager from the provider's context; isSyncNeeded treats a
     * null account as meaning no sync is needed.
     */
    public Account getAccount() {
        return new ZAccountManager(getContext()).getAccount();
    }

    /**
     * Assigned once by the static block below at class load, before any instance can run a query;
     * each maps a public column key to a table-qualified column.
     */
    private static HashMap<String, String> sRoleTargetsProjectionMap;
    private static HashMap<String, String> sTagsProjectionMap;
    private static HashMap<String, String> sWebLinksProjectionMap;

    static {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        final String PATH_TAGS_DOT = PATH_TAGS + ".";
        hashMap.put("_id", PATH_TAGS_DOT + "_id");
        hashMap.put("parent", PATH_TAGS_DOT + "parent");
        hashMap.put("child", PATH_TAGS_DOT + "child");
        hashMap.put("name", PATH_TAGS_DOT + "name");
        // These join-table keys resolve only when the matching join table is part of the tableName
        // a tag query uses.
        hashMap.put("user_id", "users_tags.user_id");
        hashMap.put("exhibitor_id", "exhibitors_tags.exhibitor_id");
        hashMap.put("event_id", "events_tags.event_id");
        hashMap.put("conference_id", "conferences_tags.conference_id");

        sTagsProjectionMap = DBUtils.buildProjectionMap(hashMap);

        // The one scratch map is cleared and refilled for each table, which relies on
        // buildProjectionMap not keeping a reference to it.
        hashMap.clear();

        final String PATH_WEB_LINKS_DOT = PATH_WEB_LINKS + ".";
        hashMap.put("_id", PATH_WEB_LINKS_DOT + "_id");
        hashMap.put("link_type_id", PATH_WEB_LINKS_DOT + "link_type_id");
        hashMap.put("link", PATH_WEB_LINKS_DOT + "link");


        sWebLinksProjectionMap = DBUtils.buildProjectionMap(hashMap);

        hashMap.clear();

        final String PATH_ROLE_TARGETS_DOT = PATH_ROLE_TARGETS + ".";
        hashMap.put("conference_id", PATH_ROLE_TARGETS_DOT + "conference_id");
        hashMap.put("role_type_id", PATH_ROLE_TARGETS_DOT + "role_type_id");
        hashMap.put("role_owner_id", PATH_ROLE_TARGETS_DOT + "role_owner_id");
        hashMap.put("target_id", PATH_ROLE_TARGETS_DOT + "target_id");
        hashMap.put("target_type_id", PATH_ROLE_TARGETS_DOT + "target_type_id");
        hashMap.put("label", PATH_ROLE_TARGETS_DOT + "label");
        hashMap.put("sync_state", PATH_ROLE_TARGETS_DOT + "sync_state");
        // Lets a caller request the DISTINCT form of conference_id by key through the role-targets
        // query.
        hashMap.put("distinct_conference_id", "DISTINCT " + PATH_ROLE_TARGETS_DOT + "conference_id");

        sRoleTargetsProjectionMap = DBUtils.buildProjectionMap(hashMap);
    }
}
