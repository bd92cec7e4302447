/*
 * Creates, upgrades and empties the app's SQLite database by running the SQL strings that each
 * table class builds, through one shared SQLiteOpenHelper. SQLiteOpenHelper calls onCreate on
 * first open and onUpgrade when DB_VERSION rises. onUpgrade passes through dropDatabase and then
 * onCreate, so a table left out of dropDatabase would still exist when its CREATE TABLE runs again
 * and that statement would fail. resetDatabase keeps the schema, deletes rows inside one
 * transaction and then closes the connection.
 */
package com.galvotor.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class GalvotorDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * stored data. Lowering it reaches onDowngrade, which is not overridden here, and its base
     * implementation throws.
     */
    public static final int DB_VERSION = 68;
    public static final String DB_NAME = "galvotor.db";

    public static final int TYPE_CONFERENCE = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_EXHIBITOR = 3;
    public static final int TYPE_EVENT = 4;
    public static final int TYPE_FEATURE = 5;

    /**
     * Maps lowercase type names to the TYPE_ constants, so "exhibitor" gives 3. A name that is not
     * present makes get return null, and unboxing that null into an int throws.
     */
    public static final HashMap<String, Integer> TYPES;

    static {
        TYPES = new HashMap<String, Integer>();

        TYPES.put("conference", TYPE_CONFERENCE);
        TYPES.put("user", TYPE_USER);
        TYPES.put("exhibitor", TYPE_EXHIBITOR);
        TYPES.put("event", TYPE_EVENT);
        TYPES.put("feature", TYPE_FEATURE);
    }

    private static GalvotorDatabase sInstance = null;

    // Each table class builds its own CREATE, DROP and DELETE SQL. onCreate() runs the
    // CREATE statements, resetDatabase() deletes all rows, and onUpgrade() drops and
    // recreates the tables. The shared instance is retrieved through getInstance().
    public GalvotorDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first call builds the helper with the given context. Later calls ignore their argument
     * and return that same object.
     */
    public static GalvotorDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalvotorDatabase(context);
        }
        return sInstance;
    }

    /**
     * Replaces the shared helper. Passing null makes the next getInstance build a new one.
     */
    public static void setInstance(GalvotorDatabase db) {
        sInstance = db;
    }

    /**
     * Runs only when the database has no schema yet, inside the transaction SQLiteOpenHelper opens
     * for it, so a failing statement leaves no tables behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RoleTargetsTable.getCreateSql());
        db.execSQL(PhonesTable.getCreateSql());
        db.execSQL(AddressesTable.getCreateSql());
        db.execSQL(WebLinksTable.getCreateSql());
        db.execSQL(TagsTable.getCreateSql());
        db.execSQL(UsersWebLinksTable.getCreateSql());
        db.execSQL(UsersTagsTable.getCreateSql());
        db.execSQL(ConferencesTagsTable.getCreateSql());
        db.execSQL(ExhibitorsTagsTable.getCreateSql());
        db.execSQL(EventsTagsTable.getCreateSql());
        db.execSQL(ExhibitorsWebLinksTable.getCreateSql());
        db.execSQL(ExhibitorsPhonesTable.getCreateSql());
        db.execSQL(ExhibitorsAddressesTable.getCreateSql());
        db.execSQL(ConferencesTable.getCreateSql());
        db.execSQL(ConferenceDaysTable.getCreateSql());
        db.execSQL(ExhibitorsTable.getCreateSql());
        db.execSQL(BoothsTable.getCreateSql());
        db.execSQL(FeaturesTable.getCreateSql());
        db.execSQL(UsersTable.getCreateSql());
        db.execSQL(TracksTable.getCreateSql());
        db.execSQL(EventsTable.getCreateSql());
        db.execSQL(CheckInsTable.getCreateSql());
        db.execSQL(MessagesTable.getCreateSql());
        db.execSQL(MapsTable.getCreateSql());
        db.execSQL(SyncResultsTable.getCreateSql());
        db.execSQL(SponsorshipsTable.getCreateSql());
        db.execSQL(MenuItemsTable.getCreateSql());
        db.execSQL(RpxAuthsTable.getCreateSql());
        db.execSQL(RpxProvidersTable.getCreateSql());
    }

    /**
     * oldVersion and newVersion are not read, so every version step takes the same path. It runs
     * in SQLiteOpenHelper's transaction, so a failure rolls back both the drop and the re-create.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all tables, so stored data is lost.
        dropDatabase(db);
        onCreate(db);
    }

    /**
     * Works on the connection passed in rather than opening one, which lets onUpgrade call it
     * mid-transaction. The table classes' drop SQL uses IF EXISTS, so a table that was never
     * created does not stop it.
     */
    public void dropDatabase(SQLiteDatabase db) {
        db.execSQL(RoleTargetsTable.getDropSql());
        db.execSQL(AddressesTable.getDropSql());
        db.execSQL(WebLinksTable.getDropSql());
        db.execSQL(TagsTable.getDropSql());
        db.execSQL(FeaturesTable.getDropSql());
        db.execSQL(UsersWebLinksTable.getDropSql());
        db.execSQL(UsersTagsTable.getDropSql());
        db.execSQL(ConferencesTagsTable.getDropSql());
        db.execSQL(EventsTagsTable.getDropSql());
        db.execSQL(ExhibitorsTagsTable.getDropSql());
        db.execSQL(ExhibitorsWebLinksTable.getDropSql());
        db.execSQL(ExhibitorsPhonesTable.getDropSql());
        db.execSQL(ExhibitorsAddressesTable.getDropSql());
        db.execSQL(PhonesTable.getDropSql());
        db.execSQL(BoothsTable.getDropSql());
        db.execSQL(ExhibitorsTable.getDropSql());
        db.execSQL(TracksTable.getDropSql());
        db.execSQL(ConferenceDaysTable.getDropSql());
        db.execSQL(ConferencesTable.getDropSql());
        db.execSQL(UsersTable.getDropSql());
        db.execSQL(EventsTable.getDropSql());
        db.execSQL(CheckInsTable.getDropSql());
        db.execSQL(MessagesTable.getDropSql());
        db.execSQL(MapsTable.getDropSql());
        db.execSQL(SyncResultsTable.getDropSql());
        db.execSQL(SponsorshipsTable.getDropSql());
        db.execSQL(MenuItemsTable.getDropSql());
        db.execSQL(RpxAuthsTable.getDropSql());
        db.execSQL(RpxProvidersTable.getDropSql());
    }

    /**
     * DELETE FROM empties the tables but leaves SQLite's AUTOINCREMENT counters alone, so a row
     * inserted after a reset gets an id above any id used before.
     */
    public void resetDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(RoleTargetsTable.getDeleteSql());
            db.execSQL(AddressesTable.getDeleteSql());
            db.execSQL(WebLinksTable.getDeleteSql());
            db.execSQL(TagsTable.getDeleteSql());
            db.execSQL(FeaturesTable.getDeleteSql());
            db.execSQL(UsersWebLinksTable.getDeleteSql());
            db.execSQL(UsersTagsTable.getDeleteSql());
            db.execSQL(ConferencesTagsTable.getDeleteSql());
            db.execSQL(EventsTagsTable.getDeleteSql());
            db.execSQL(ExhibitorsTagsTable.getDeleteSql());
            db.execSQL(ExhibitorsWebLinksTable.getDeleteSql());
            db.execSQL(ExhibitorsPhonesTable.getDeleteSql());
            db.execSQL(ExhibitorsAddressesTable.getDeleteSql());
            db.execSQL(PhonesTable.getDeleteSql());
            db.execSQL(BoothsTable.getDeleteSql());
            db.execSQL(ExhibitorsTable.getDeleteSql());
            db.execSQL(TracksTable.getDeleteSql());
            db.execSQL(ConferenceDaysTable.getDeleteSql());
            db.execSQL(ConferencesTable.getDeleteSql());
            db.execSQL(UsersTable.getDeleteSql());
            db.execSQL(EventsTable.getDeleteSql());
            db.execSQL(CheckInsTable.getDeleteSql());
            db.execSQL(MessagesTable.getDeleteSql());
            db.execSQL(MapsTable.getDeleteSql());
            db.execSQL(SyncResultsTable.getDeleteSql());
            db.execSQL(SponsorshipsTable.getDeleteSql());
            db.execSQL(MenuItemsTable.getDeleteSql());
            db.execSQL(RpxAuthsTable.getDeleteSql());

            // Reached only if every DELETE succeeded. If one throws, endTransaction in finally
            // rolls back the earlier deletes and the exception propagates before close runs.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Closes the helper's connection. The next getWritableDatabase or getReadableDatabase
        // reopens it, so a SQLiteDatabase obtained before the reset must not be used afterwards.
        db.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
