/*
 * Serves exhibitor, sponsor and booth data through content URIs, backed by SQLite tables such as
 * exhibitors, booths and sponsorships. addURIs maps each path to an integer code. query, insert,
 * update and delete switch on that code and pass any code they do not handle to BaseProvider.
 * Exhibitor reads all go through one getAllExhibitors method, which uses a shared projection map
 * and adds filters from the URI's query parameters (conference_id, terms, limit). Callers pick the
 * joined tables, usually by user_id, and the default grouping by exhibitor.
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
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.galvotor.api.util.StringUtils;
import com.galvotor.core.R;
import com.galvotor.core.db.ExhibitorsTable;
import com.galvotor.core.util.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseExhibitorProvider extends BaseProvider {
    private static final String PATH_ALL_EXHIBITORS = "all_exhibitors";
    private static final String PATH_EXHIBITORS = "exhibitors";
    private static final String PATH_SPONSORS = "sponsors";
    private static final String PATH_SPONSORSHIPS = "sponsorships";
    private static final String PATH_MY_EXHIBITORS = "my_exhibitors";
    private static final String PATH_DISCOVER = "discover";
    private static final String PATH_BOOTHS = "booths";
    private static final String PATH_EXHIBITORS_PHONES = "exhibitors_phones";
    private static final String PATH_EXHIBITORS_ADDRESSES = "exhibitors_addresses";
    private static final String PATH_EXHIBITORS_WEB_LINKS = "exhibitors_web_links";
    private static final String PATH_EXHIBITORS_TAGS = "exhibitors_tags";

    /**
     * Match codes for exhibitor-level URIs; the 1100–1500 block covers booths and link tables.
     * They share one UriMatcher with the codes BaseProvider.addURIs registers, so they must stay
     * distinct for the switch statements to tell them apart.
     */
    private static final int ALL_EXHIBITORS = 1000;
    private static final int EXHIBITOR_ID = 1001;
    private static final int EXHIBITORS = 1002;
    private static final int SPONSORS = 1003;
    private static final int MY_EXHIBITORS = 1004;
    private static final int DISCOVER = 1005;
    private static final int SPONSORSHIPS = 1006;

    private static final int BOOTHS = 1100;
    private static final int EXHIBITORS_PHONES = 1200;
    private static final int EXHIBITORS_ADDRESSES = 1300;
    private static final int EXHIBITORS_WEB_LINKS = 1400;
    private static final int EXHIBITORS_TAGS = 1500;

    public static final String[] BOOTHS_PROJECTION = new String[] {
            "_id",
            "feature_id",
            "exhibitor_id",
            "booth_name",
            "building_name",
            "map_id"
    };

    public static final String[] EXHIBITORS_PROJECTION = new String[] {
            "_id",
            "sponsor",
            "sponsorship_name",
            "booth",
            "name",
            "is_my_exhibitor",
            "name",
            "content",
            "icon_id",
            "contact_count"
    };

    public static final String[] EXHIBITOR_PROJECTION = new String[] {
            "_id",
            "sponsor",
            "sponsorship_name",
            "booth",
            "name",
            "is_my_exhibitor",
            "name",
            "content",
            "icon_id",
            "contact_count",
            "street",
            "street2",
            "city",
            "state",
            "postal_code",
            "country_code",
            "work_number",
            "cell_number",
            "fax_number"
    };

    private static final String TAG = "ExhibitorProvider";

    /**
     * Maps each public column name to the SQL expression behind it. Built once in the static block
     * and used for every exhibitor query, including the single-exhibitor lookup.
     */
    private static HashMap<String, String> sExhibitorsProjectionMap;
    private static HashMap<String, String> sBoothsProjectionMap; 

    static {
        // Several entries name columns of sponsorships, booths, my_exhibitors_role_targets,
        // addresses and phones. Those expressions resolve only when the tables string passed to
        // the query builder joins the matching tables.
        HashMap<String, String> projection = new HashMap<String, String>();
        projection.put("_id", "exhibitors._id");
        projection.put("sponsor", "exhibitors.sponsor");
        projection.put("sponsorship_id", "exhibitors.sponsorship_id");
        projection.put("sponsorship_name", "sponsorships.name");
        // Aggregates every booth of an exhibitor into one string, so it relies on the GROUP BY
        // exhibitors._id set in query. For example, a booth in building "Hall A" named "12" gives
        // "Hall A - 12", and a booth with a null building gives just its name. Several booths are
        // separated by ", ".
        projection.put("booth",
                       "group_concat(ifnull(booths.building_name || ' - ', '') || booths.booth_name, ', ')");
        projection.put("name", "exhibitors.name");
        // Yields 1 when the join found a row in my_exhibitors_role_targets for this exhibitor,
        // otherwise 0.
        projection.put("is_my_exhibitor",
                       "CASE WHEN my_exhibitors_role_targets.target_id IS NULL THEN 0 ELSE 1 END");
        // Correlated subquery that counts the role_targets rows owned by this exhibitor with role
        // type 8. Because it is a subquery, the count is not affected by the grouping of the outer
        // query.
        projection.put("contact_count",
                       "(select count(*) from role_targets where role_targets.role_owner_id = exhibitors._id" +
                       " and role_targets.role_type_id = 8)");
        projection.put("content", "exhibitors.content");
        projection.put("icon_id", "exhibitors.icon_id");
        projection.put("street", "addresses.street");
        projection.put("street2", "addresses.street2");
        projection.put("city", "addresses.city");
        projection.put("state", "addresses.state");
        projection.put("postal_code", "addresses.postal_code");
        projection.put("country_code", "addresses.country_code");
        projection.put("work_number", "phones.work_number");
        projection.put("cell_number", "phones.cell_number");
        projection.put("fax_number", "phones.fax_number");

        sExhibitorsProjectionMap = DBUtils.buildProjectionMap(projection);

        projection = new HashMap<String, String>();
        // Booth columns come from booths, except map_id, which comes from the features table
        // joined in getBooths.
        projection.put("_id", "booths._id");
        projection.put("feature_id", "booths.feature_id");
        projection.put("exhibitor_id", "booths.exhibitor_id");
        projection.put("booth_name", "booths.booth_name");
        projection.put("building_name", "booths.building_name");
        projection.put("map_id", "features.map_id");

        sBoothsProjectionMap = DBUtils.buildProjectionMap(projection);
    }

    /**
     * Registers this provider's paths and then the base provider's paths on the same matcher. The
     * "/#" pattern matches only a numeric segment, so all_exhibitors/42 maps to EXHIBITOR_ID and a
     * non-numeric id falls through to the base provider.
     */
    public static void addURIs(UriMatcher urimatcher, String authority) {
        urimatcher.addURI(authority, PATH_ALL_EXHIBITORS, ALL_EXHIBITORS);
        urimatcher.addURI(authority, PATH_ALL_EXHIBITORS + "/#", EXHIBITOR_ID);
        urimatcher.addURI(authority, PATH_EXHIBITORS, EXHIBITORS);
        urimatcher.addURI(authority, PATH_SPONSORS, SPONSORS);
        urimatcher.addURI(authority, PATH_SPONSORSHIPS, SPONSORSHIPS);
        urimatcher.addURI(authority, PATH_MY_EXHIBITORS, MY_EXHIBITORS);
        urimatcher.addURI(authority, PATH_DISCOVER, DISCOVER);
        urimatcher.addURI(authority, PATH_BOOTHS, BOOTHS);
        urimatcher.addURI(authority, PATH_EXHIBITORS_PHONES, EXHIBITORS_PHONES);
        urimatcher.addURI(authority, PATH_EXHIBITORS_ADDRESSES, EXHIBITORS_ADDRESSES);
        urimatcher.addURI(authority, PATH_EXHIBITORS_WEB_LINKS, EXHIBITORS_WEB_LINKS);
        urimatcher.addURI(authority, PATH_EXHIBITORS_TAGS, EXHIBITORS_TAGS);

        BaseProvider.addURIs(urimatcher, authority);
    }

    /**
     * The authority is read from the provider_exhibitor string resource, so every URI builder
     * below depends on the Context passed in.
     */
    public static Uri getBaseContentUri(Context context) {
        String authority = getAuthority(context);

        return Uri.parse("content://" + authority);
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.provider_exhibitor);
    }

    public static Uri getAllExhibitorsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_ALL_EXHIBITORS).build();
    }

    public static Uri getExhibitorsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITORS).build();
    }

    public static Uri getSponsorsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_SPONSORS).build();
    }

    public static Uri getSponsorshipsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_SPONSORSHIPS).build();
    }
    public static Uri getMyExhibitorsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_MY_EXHIBITORS).build();
    }

    public static Uri getDiscoverUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_DISCOVER).build();
    }

    public static Uri getBoothsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_BOOTHS).build();
    }

    /**
     * These builders append plain path names that addURIs here does not register. Requests to
     * these URIs are left to BaseProvider's matching and handlers.
     */
    public static Uri getPhonesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("phones").build();
    }

    public static Uri getAddressesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("addresses").build();
    }

    public static Uri getWebLinksUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("web_links").build();
    }

    public static Uri getRoleTargetsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("role_targets").build();
    }

    public static Uri getTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("tags").build();
    }

    public static Uri getExhibitorsTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITORS_TAGS).build();
    }

    public static Uri getParentTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("parent_tags").build();
    }

    public static Uri getChildTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("child_tags").build();
    }

    public static Uri getAllTagsUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath("all_tags").build();
    }

    public static Uri getExhibitorsWebLinksUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITORS_WEB_LINKS).build();
    }

    public static Uri getExhibitorsPhonesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITORS_PHONES).build();
    }

    public static Uri getExhibitorsAddressesUri(Context context) {
        return getBaseContentUri(context).buildUpon().appendPath(PATH_EXHIBITORS_ADDRESSES).build();
    }

    /**
     * Deletes directly from the booth and link tables using the caller's selection, and returns
     * the count from SQLiteDatabase.delete. Every other code, including exhibitor URIs, is handled
     * by super.delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows;
        int match = getUriMatcher().match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();

        switch (match) {
            case BOOTHS:
                rows = db.delete("booths", selection, selectionArgs);
                break;
            case EXHIBITORS_PHONES:
                rows = db.delete("exhibitors_phones", selection, selectionArgs);
                break;
            case EXHIBITORS_ADDRESSES:
                rows = db.delete("exhibitors_addresses", selection, selectionArgs);
                break;
            case EXHIBITORS_WEB_LINKS:
                rows = db.delete("exhibitors_web_links", selection, selectionArgs);
                break;
            case EXHIBITORS_TAGS:
                rows = db.delete("exhibitors_tags", selection, selectionArgs);
                break;
            default:
                rows = super.delete(uri, selection, selectionArgs);
        }

        return rows;
    }

    /**
     * Returns the given URI with the new row id appended, for example .../booths/15, or null when
     * the id is not positive. Booths and sponsorships use replaceOrThrow, so a conflicting row is
     * replaced instead of rejected. Both replaceOrThrow and insertOrThrow throw SQLException on
     * failure rather than returning -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        long id;
        SQLiteDatabase db = mDb.getWritableDatabase();

        int match = getUriMatcher().match(uri);

        switch (match) {
        case ALL_EXHIBITORS:
            id = db.insertOrThrow("exhibitors", null, values);
            break;
        case BOOTHS:
            id = db.replaceOrThrow("booths", null, values);
            break;
        case EXHIBITORS_PHONES:
            id = db.insertOrThrow("exhibitors_phones", null, values);
            break;
        case EXHIBITORS_ADDRESSES:
            id = db.insertOrThrow("exhibitors_addresses", null, values);
            break;
        case EXHIBITORS_WEB_LINKS:
            id = db.insertOrThrow("exhibitors_web_links", null, values);
            break;
        case EXHIBITORS_TAGS:
            id = db.insertOrThrow("exhibitors_tags", null, values);
            break;
        case SPONSORSHIPS:
            id = db.replaceOrThrow("sponsorships", null, values);
            break;
        default:
            // Returns directly, so the id check below applies only to inserts made here.
            return super.insert(uri, values);
        }

        if (id > 0) {
            resultUri = ContentUris.withAppendedId(uri, id);
        }

        return resultUri;
    }

    /**
     * Exhibitor-based reads get the exhibitors._id grouping; booths take no groupBy. Unmatched
     * codes return super.query's cursor without the notification and sync steps below. DISCOVER
     * can yield a null cursor, so the null check is needed before setting the notification URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        SQLiteDatabase db = mDb.getReadableDatabase();
        // The default group by statement is to group by exhibitor.
        String groupBy = "exhibitors._id";

        int match = getUriMatcher().match(uri);

        switch (match) {
        case ALL_EXHIBITORS:
            c = getAllExhibitors(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case EXHIBITOR_ID:
            c = getExhibitor(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case EXHIBITORS:
            c = getExhibitors(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case SPONSORS:
            c = getSponsors(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case MY_EXHIBITORS:
            c = getMyExhibitors(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case DISCOVER:
            c = getDiscoverExhibitors(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
            break;
        case BOOTHS:
            c = getBooths(uri, db, projection, selection, selectionArgs, sortOrder);
            break;
        default:
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        if (c != null) {
            // Every cursor from this method watches the all-exhibitors URI. One notifyChange on
            // that URI therefore refreshes exhibitor, sponsor, discover and booth cursors alike.
            c.setNotificationUri(getContext().getContentResolver(), this.getAllExhibitorsUri(this.getContext()));
        }

        if (isSyncRequested(uri)) {
            requestSync(uri);
        }

        return c;
    }

    private void requestSync(Uri uri) {

    }

    /**
     * Supplies a join from exhibitors through exhibitors_web_links to web_links as the source. The
     * base overload builds the actual query from it.
     */
    @Override
    public Cursor getWebLinks(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {

        String source = "exhibitors JOIN exhibitors_web_links" +
                " on exhibitors_web_links.exhibitor_id = exhibitors._id" +
                " JOIN web_links ON web_links._id = exhibitors_web_links.web_link_id";

        return getWebLinks(source, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Parent tags, child tags and plain tags all use the same exhibitors → exhibitors_tags → tags
     * join. Only the base method they delegate to differs.
     */
    @Override
    public Cursor getParentTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {

        String source = "exhibitors JOIN exhibitors_tags" +
                        " on exhibitors_tags.exhibitor_id = exhibitors._id" +
                        " JOIN tags ON tags._id = exhibitors_tags.tag_id";

        return getParentTags(source, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getChildTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {

        String source = "exhibitors JOIN exhibitors_tags" +
                        " on exhibitors_tags.exhibitor_id = exhibitors._id" +
                        " JOIN tags ON tags._id = exhibitors_tags.tag_id";

        return getChildTags(source, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor getTags(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {

        String source = "exhibitors JOIN exhibitors_tags" +
                        " on exhibitors_tags.exhibitor_id = exhibitors._id" +
                        " JOIN tags ON tags._id = exhibitors_tags.tag_id";

        return getTags(source, uri, db, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Core exhibitor query that every list variant ends in. Each optional URI parameter is ANDed
     * onto the caller's selection, and its bound arguments are appended in the same order as its
     * placeholders.
     */
    public Cursor getAllExhibitors(Uri uri, String tables, SQLiteDatabase db, String[] projection,
                                   String selection, String[] selectionArgs, String sortOrder, String groupBy) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(tables);
        qb.setProjectionMap(sExhibitorsProjectionMap);

        String conferenceId = uri.getQueryParameter("conference_id");

        // A missing or empty conference_id adds no filter, so exhibitors from all conferences are
        // returned.
        if (!TextUtils.isEmpty(conferenceId)) {
            String tempSelection = "exhibitors.conference_id = ?";
            String[] tempSelectionArgs = new String[] { conferenceId };

            selection = DBUtils.appendSelection(selection, tempSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, tempSelectionArgs);
        }

        // Search by the search terms, this searches against name and content
        String terms = uri.getQueryParameter("terms");

        // Matching ignores case and finds the terms anywhere in the text. For terms=bio, both
        // placeholders are bound to "%bio%". The value is bound rather than concatenated into the
        // SQL, but % and _ typed in the terms still act as LIKE wildcards.
        if (!TextUtils.isEmpty(terms)) {
            String tempSelection = "LOWER(exhibitors.name) LIKE LOWER(?) OR LOWER(" +
                    "exhibitors.content) LIKE LOWER(?)";
            String[] tempSelectionArgs = new String[2];
            Arrays.fill(tempSelectionArgs, "%" + terms + "%");

            selection = DBUtils.appendSelection(selection, tempSelection, "AND");
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, tempSelectionArgs);
        }

        String limit = uri.getQueryParameter("limit");

        // An empty limit parameter becomes null, so the query has no LIMIT clause.
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }

        return qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
    }

    public Cursor getBooths(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setProjectionMap(sBoothsProjectionMap);
        // The left outer join keeps booths that have no feature; their map_id is null.
        qb.setTables("booths LEFT OUTER JOIN features ON features._id = booths.feature_id");

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Queries the bare exhibitors table. Columns mapped to joined tables, such as booth or street,
     * have no table to resolve against on this path.
     */
    public Cursor getAllExhibitors(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder, String groupBy) {
        String tables = "exhibitors";
        return getAllExhibitors(uri, tables, db, projection, selection, selectionArgs, sortOrder, groupBy);
    }

    /**
     * user_id must be present and numeric, or Long.parseLong throws NumberFormatException. The
     * same holds for every method below that reads it. This one restricts results to rows whose
     * exhibitor flag is 1.
     */
    public Cursor getExhibitors(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder, String groupBy) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = ExhibitorsTable.getExhibitorsTables(userId);
        String tempSelection = "exhibitors.exhibitor = 1";

        selection = DBUtils.appendSelection(selection, tempSelection, "AND");

        return getAllExhibitors(uri, tables, db, projection, selection, selectionArgs, sortOrder, groupBy);
    }

    /**
     * Same as getExhibitors, but filters on the sponsor flag instead of the exhibitor flag.
     */
    public Cursor getSponsors(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, String groupBy) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = ExhibitorsTable.getExhibitorsTables(userId);
        String tempSelection = "exhibitors.sponsor = 1";

        selection = DBUtils.appendSelection(selection, tempSelection, "AND");

        return getAllExhibitors(uri, tables, db, projection, selection, selectionArgs, sortOrder, groupBy);
    }

    /**
     * Collects exhibitor ids reached from tags through exhibitors_tags. The matching against the
     * user is done in getTagMatchingIds.
     */
    public ArrayList<String> getMatchingExhibitorIds(long userId) {
        String source = "tags JOIN exhibitors_tags ON exhibitors_tags.tag_id = tags._id";
        String[] projection = new String[] { "exhibitor_id" };

        return getTagMatchingIds(userId, source, projection);
    }

    public Cursor getDiscoverExhibitors(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                        String[] selectionArgs, String sortOrder, String groupBy) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        ArrayList<String> matchingExhibitorIds = getMatchingExhibitorIds(userId);
        Cursor c = null;

        // With no matching ids, the method returns null instead of running a query with an empty
        // IN list. query then skips the notification URI for that null cursor.
        if (!matchingExhibitorIds.isEmpty()) {
            String tables = ExhibitorsTable.getExhibitorsTables(userId);
            // The ids are placed straight into the SQL text, not bound as arguments. They come
            // from the exhibitor_id column read in getMatchingExhibitorIds.
            String tempSelection = "exhibitors._id IN (" + StringUtils.join(matchingExhibitorIds) + ")";

            selection = DBUtils.appendSelection(selection, tempSelection, "AND");

            c = getAllExhibitors(uri, tables, db, projection, selection, selectionArgs, sortOrder, groupBy);
        }

        return c;
    }

    /**
     * Adds no flag filter of its own. Which exhibitors appear depends entirely on the tables
     * string built for the user.
     */
    public Cursor getMyExhibitors(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder, String groupBy) {
        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = ExhibitorsTable.getMyExhibitorsTables(userId);

        return getAllExhibitors(uri, tables, db, projection, selection, selectionArgs, sortOrder, groupBy);
    }

    /**
     * Looks up one exhibitor by the numeric last path segment. For .../all_exhibitors/42, the
     * WHERE becomes exhibitors._id = '42', quoted by appendWhereEscapeString. SQLiteQueryBuilder
     * ANDs the caller's selection onto that condition. Unlike getAllExhibitors, it reads no
     * conference_id, terms or limit parameters.
     */
    public Cursor getExhibitor(Uri uri, SQLiteDatabase db, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, String groupBy) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setProjectionMap(sExhibitorsProjectionMap);

        long userId = Long.parseLong(uri.getQueryParameter("user_id"));
        String tables = ExhibitorsTable.getExhibitorTables(userId);
        qb.setTables(tables);
        qb.appendWhere("exhibitors._id = ");
        qb.appendWhereEscapeString(uri.getLastPathSegment());

        return qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    }

    /**
     * For a single exhibitor URI, only the id in the path selects the row, and the caller's
     * selection and arguments are not used. Other codes go to super.update with the caller's
     * selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = mDb.getWritableDatabase();
        
        int match = getUriMatcher().match(uri);

        switch (match) {
        case EXHIBITOR_ID: {
            String whereClause = "exhibitors._id = ?";
            String segment = uri.getLastPathSegment();
            // The path segment is bound as an argument rather than concatenated. UriMatcher's "/#"
            // pattern has already limited it to digits.
            String[] filterArgs = new String[] { segment };
            count = db.update("exhibitors", values, whereClause, filterArgs);
            break;
        }
        default:
            count = super.update(uri, values, selection, selectionArgs);
        }

        return count;
    }
}
