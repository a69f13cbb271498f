/*
 * Creates and upgrades the SQLite database that holds the single DOWNLOAD_ITEMS table. onCreate
 * builds the table in its version-1 shape and then replays every migration step up to
 * DATABASE_VERSION, so fresh installs and upgrades reach the same schema through the same code.
 * migrateDatabase walks version numbers one at a time, and for each number i it applies the change
 * that takes the schema from version i to i+1. Most steps add columns with ALTER TABLE. Others
 * rebuild the table: they create a temp table, copy the rows across, drop the old table and rename
 * temp into its place.
 */
package com.welravel.skystore.core.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkyDbHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the stored version is lower than
     * this. Raising it to 21 also needs an i == 20 branch in migrateDatabase, or the new step
     * silently changes nothing.
     */
    private static final int DATABASE_VERSION = 20;


    /**
     * name is the database file name. The null cursor factory makes SQLiteOpenHelper use its
     * default cursors.
     */
    public SkyDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this and onUpgrade inside a transaction, so a failing statement rolls
     * back the whole schema change.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Version 1 table definition, migrated up to the current version below
        db.execSQL(
                "CREATE TABLE DOWNLOAD_ITEMS (" +
                        "creationTime INTEGER, " +
                        "id TEXT PRIMARY KEY, " +
                        "deliveryEndpoint TEXT NOT NULL, " +
                        "title TEXT NOT NULL, " +
                        "purchaseId TEXT NOT NULL, " +
                        "licenseEndpoint TEXT NOT NULL, " +
                        "shopId TEXT NOT NULL, " +
                        "size INTEGER, " +
                        "percentage INTEGER, " +                                //Progress of current download.
                        "state INTEGER NOT NULL, " +
                        "playbackPos INTEGER, " +
                        "playbackEndpoint INTEGER NOT NULL, " +
                        "assetEndpoint TEXT NOT NULL, " +
                        "playbackDuration INTEGER, " +
                        "filmRating TEXT, " +
                        "packshotEndpoint TEXT, " +
                        "entitlementEndpoint TEXT NOT NULL " +
                        ");");
        // On a fresh install this runs steps 1 through 19, the same ones an install created at
        // version 1 would run when upgrading.
        migrateDatabase(db, 1, DATABASE_VERSION);

    }

    /**
     * oldVersion is the version stored in the database file. For example, oldVersion 18 and
     * newVersion 20 runs steps 18 and 19, adding lastPlaybackSavedDate and then downloadOn3G.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        migrateDatabase(db, oldVersion, newVersion);

    }

    /**
     * Applies the steps for oldVersion up to newVersion - 1 in ascending order, because each step
     * assumes the columns added by earlier ones. When oldVersion is not below newVersion, the loop
     * body never runs.
     */
    private void migrateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        int i= oldVersion;
        while (i < newVersion) {
            if (i == 1) {
                //1-2 database migration: table rebuilt without licenseEndpoint and with a new
                //videoDataEndpoint column
                db.execSQL(
                        "CREATE TABLE temp (" +
                                "creationTime INTEGER, " +
                                "id TEXT PRIMARY KEY, " +
                                "deliveryEndpoint TEXT NOT NULL UNIQUE ON CONFLICT FAIL, " +
                                "title TEXT NOT NULL, " +
                                "purchaseId TEXT NOT NULL, " +
                                "shopId TEXT NOT NULL, " +
                                "size INTEGER, " +
                                "percentage INTEGER, " +
                                "state INTEGER NOT NULL, " +
                                "playbackPos INTEGER, " +
                                "playbackEndpoint INTEGER NOT NULL, " +
                                "assetEndpoint TEXT NOT NULL, " +
                                "playbackDuration INTEGER, " +
                                "filmRating TEXT, " +
                                "packshotEndpoint TEXT, " +
                                "entitlementEndpoint TEXT NOT NULL, " +
                                "videoDataEndpoint TEXT " +
                                ");");
                // Both column lists name columns explicitly, so licenseEndpoint is left behind and
                // videoDataEndpoint stays null in copied rows. The new UNIQUE constraint on
                // deliveryEndpoint makes this insert fail if two existing rows share a
                // deliveryEndpoint.
                db.execSQL("INSERT INTO temp " + "(creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint) " +
                        "SELECT creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint " +
                        "FROM DOWNLOAD_ITEMS;");
                // The drop must come after the copy, or the rows would be lost.
                db.execSQL("DROP TABLE DOWNLOAD_ITEMS;");
                // Renaming restores the DOWNLOAD_ITEMS name that every later ALTER TABLE step
                // targets.
                db.execSQL("ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;");
            } else if (i == 2) {
                //2-3 database migration adds the blockPlayback column.
                db.execSQL(
                        "ALTER TABLE DOWNLOAD_ITEMS " +
                                "ADD COLUMN blockPlayback INTEGER DEFAULT 0;"
                );
            } else if (i == 3) {
                // Step 3 to 4. Existing rows read 0 for externalStorage through the column
                // default.
                db.execSQL(
                        "ALTER TABLE DOWNLOAD_ITEMS " +
                                "ADD COLUMN externalStorage INTEGER DEFAULT 0;"
                );
            } else if (i == 4) {
                // Step 4 to 5. SQLite only accepts an added NOT NULL column if it has a non-null
                // default, so existing rows get 'Programme' here and 'Movies' in the next
                // statement.
                db.execSQL(
                        "ALTER TABLE DOWNLOAD_ITEMS " +
                                "ADD COLUMN assetType TEXT NOT NULL DEFAULT 'Programme';"
                );
                db.execSQL(
                        "ALTER TABLE DOWNLOAD_ITEMS "
                                + "ADD COLUMN catalogSection TEXT NOT NULL DEFAULT 'Movies';"
                );
            } else if (i == 6) {
                // This rebuild carries every existing column across and declares packshotEndpoint
                // without NOT NULL.
                db.execSQL("CREATE TABLE temp (" +
                        "creationTime INTEGER, " +
                        "id TEXT PRIMARY KEY, " +
                        "deliveryEndpoint TEXT NOT NULL UNIQUE ON CONFLICT FAIL, " +
                        "title TEXT NOT NULL, " +
                        "purchaseId TEXT NOT NULL, " +
                        "shopId TEXT NOT NULL, " +
                        "size INTEGER, " +
                        "percentage INTEGER, " +
                        "state INTEGER NOT NULL, " +
                        "playbackPos INTEGER, " +
                        "playbackEndpoint INTEGER NOT NULL, " +
                        "assetEndpoint TEXT NOT NULL, " +
                        "playbackDuration INTEGER, " +
                        "filmRating TEXT, " +
                        "packshotEndpoint TEXT, " +
                        "entitlementEndpoint TEXT NOT NULL, " +
                        "videoDataEndpoint TEXT, " +
                        "blockPlayback INTEGER DEFAULT 0, " +
                        "externalStorage INTEGER DEFAULT 0, " +
                        "assetType TEXT NOT NULL DEFAULT 'Programme' ," +
                        "catalogSection TEXT NOT NULL DEFAULT 'Movies'" + " );");
                // Columns are named on both sides of the copy, so it does not depend on their
                // order in the new CREATE statement.
                db.execSQL("INSERT INTO temp (creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, " +
                        "playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint," +
                        " videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection  ) SELECT creationTime, id, deliveryEndpoint," +
                        " title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration," +
                        " filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection FROM DOWNLOAD_ITEMS;");
                db.execSQL("DROP TABLE DOWNLOAD_ITEMS;");
                db.execSQL("ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;");
            } else if (i == 7) {
                // Step 7 to 8. This rebuild drops the NOT NULL constraints and the UNIQUE
                // constraint on deliveryEndpoint. It also adds boxSetItemIndex and seasonIndex,
                // both defaulting to -1, and adds videoOptionsEndpoint.
                db.execSQL("CREATE TABLE temp (creationTime INTEGER, id TEXT PRIMARY KEY, deliveryEndpoint TEXT, " +
                        "title TEXT, boxSetItemIndex INTEGER DEFAULT -1, seasonIndex INTEGER DEFAULT -1, purchaseId TEXT, " +
                        "shopId TEXT, size INTEGER, percentage INTEGER, state INTEGER, playbackPos INTEGER, " +
                        "playbackEndpoint INTEGER, assetEndpoint TEXT, playbackDuration INTEGER, filmRating TEXT, " +
                        "packshotEndpoint TEXT, entitlementEndpoint TEXT, videoDataEndpoint TEXT, blockPlayback INTEGER DEFAULT 0, " +
                        "externalStorage INTEGER DEFAULT 0, assetType TEXT DEFAULT 'Programme' ," +
                        "catalogSection TEXT DEFAULT 'Movies', videoOptionsEndpoint TEXT );");
                // The new columns are not in the copy list, so copied rows get -1 for both index
                // columns and null for videoOptionsEndpoint.
                db.execSQL("INSERT INTO temp (creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, " +
                        "playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint," +
                        " videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection  ) SELECT creationTime, id, deliveryEndpoint," +
                        " title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration," +
                        " filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, " +
                        "catalogSection FROM DOWNLOAD_ITEMS;");
                // Same drop-then-rename order as the earlier rebuilds, for the same reasons.
                db.execSQL("DROP TABLE DOWNLOAD_ITEMS;");
                db.execSQL("ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;");
            } else if (i == 8) {
                // Step 8 to 9. These three columns have no default, so existing rows hold null in
                // them.
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "boxsetItemLabel TEXT ");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "boxsetItemId TEXT ");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "totalDuration INTEGER ");
            } else if (i == 9) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "boxsetTitle TEXT ");
            } else if (i == 10) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "slug TEXT ");
            } else if (i == 11) {
                // Step 11 to 12. The defaults make existing rows read '' and '[]' rather than
                // null.
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "playnextPosition TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "playnextTargets TEXT DEFAULT '[]'");
            } else if (i == 12) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "seasonId TEXT DEFAULT ''");
            } else if (i == 13) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "durationWithoutCredits INTEGER ");
            } else if (i == 14) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "videoDetails INTEGER ");
            } else if (i == 15) {
                // Step 15 to 16. The hours column is null on existing rows, and the two text
                // columns default to ''.
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "entitlementAppliedDurationHours INTEGER ");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "entitlementLicenseIssue TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "entitlementLicenseExpires TEXT DEFAULT ''");
            } else if (i == 16) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "autoPlayPosition TEXT DEFAULT ''");
            } else if (i == 17) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "entitlement TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN " +
                        "links TEXT DEFAULT ''");
            } else if (i == 18) {
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN "
                        + "lastPlaybackSavedDate TEXT DEFAULT ''");
            } else if (i == 19) {
                // Step 19 to 20, the last one while DATABASE_VERSION is 20.
                db.execSQL("ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN "
                        + "downloadOn3G INTEGER DEFAULT 0");
            }
            // The counter advances even when no branch matches. There is no branch for 5, so the
            // step from 5 to 6 leaves the schema unchanged.
            i++;
        }
    }
}
