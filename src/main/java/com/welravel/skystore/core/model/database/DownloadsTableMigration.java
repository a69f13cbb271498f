/*
 * Holds the SQL statements that move the DOWNLOAD_ITEMS table from one schema version to the next,
 * one constant or numbered group of constants per version. Small changes add a single column with
 * ALTER TABLE, and existing rows take that column's default, or NULL when none is given. Changes
 * SQLite cannot make in place rebuild the table in four parts: create temp with the new layout,
 * copy the old rows into it, drop the old table, then rename temp. The parts of a version only
 * work when run in their numbered order, and each version assumes the schema left by the earlier
 * ones. The constants are package-private, so only code in this package can read them.
 */
package com.welravel.skystore.core.model.database;

public class DownloadsTableMigration {

    /**
     * The version 2 layout is the old columns plus videoDataEndpoint. CREATE TABLE has no IF NOT
     * EXISTS, so no table named temp may exist when this runs.
     */
    final static String MIGRATE_UP_2_PART_1 = "CREATE TABLE temp (creationTime INTEGER, id TEXT PRIMARY KEY, deliveryEndpoint TEXT NOT NULL UNIQUE ON CONFLICT FAIL, title TEXT NOT NULL, purchaseId TEXT NOT NULL, shopId TEXT NOT NULL, size INTEGER, percentage INTEGER, state INTEGER NOT NULL, playbackPos INTEGER, playbackEndpoint INTEGER NOT NULL, assetEndpoint TEXT NOT NULL, playbackDuration INTEGER, filmRating TEXT, packshotEndpoint TEXT NOT NULL, entitlementEndpoint TEXT NOT NULL, videoDataEndpoint TEXT );";
    /**
     * videoDataEndpoint is left out of the column list, so every copied row gets NULL there.
     * Because deliveryEndpoint is UNIQUE ON CONFLICT FAIL, two old rows sharing an endpoint make
     * this statement fail instead of dropping one.
     */
    final static String MIGRATE_UP_2_PART_2 = "INSERT INTO temp (creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint) SELECT creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint FROM DOWNLOAD_ITEMS;";
    /**
     * The old table must be dropped before the rename, since DOWNLOAD_ITEMS would otherwise still
     * hold the target name.
     */
    final static String MIGRATE_UP_2_PART_3 = "DROP TABLE DOWNLOAD_ITEMS;";
    final static String MIGRATE_UP_2_PART_4 = "ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;";

    /**
     * ADD COLUMN with DEFAULT 0 gives every existing row 0 without a rebuild.
     */
    final static String MIGRATE_UP_3 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN blockPlayback INTEGER DEFAULT 0;";

    final static String MIGRATE_UP_4 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN externalStorage INTEGER DEFAULT 0;";

    /**
     * SQLite only accepts an added NOT NULL column when it has a non-null default, so existing
     * rows get 'Programme' here and 'Movies' in the next part.
     */
    final static String MIGRATE_UP_5_PART_1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN assetType TEXT NOT NULL DEFAULT 'Programme';";
    final static String MIGRATE_UP_5_PART_2 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN catalogSection TEXT NOT NULL DEFAULT 'Movies';";

    /**
     * Same columns as after version 5, but packshotEndpoint loses NOT NULL. Removing a constraint
     * needs a rebuild, which is why this version copies the table.
     */
    final static String MIGRATE_UP_7_PART_1 = "CREATE TABLE temp (creationTime INTEGER, id TEXT PRIMARY KEY, deliveryEndpoint TEXT NOT NULL UNIQUE ON CONFLICT FAIL, title TEXT NOT NULL, purchaseId TEXT NOT NULL, shopId TEXT NOT NULL, size INTEGER, percentage INTEGER, state INTEGER NOT NULL, playbackPos INTEGER, playbackEndpoint INTEGER NOT NULL, assetEndpoint TEXT NOT NULL, playbackDuration INTEGER, filmRating TEXT, packshotEndpoint TEXT, entitlementEndpoint TEXT NOT NULL, videoDataEndpoint TEXT, blockPlayback INTEGER DEFAULT 0, externalStorage INTEGER DEFAULT 0, assetType TEXT NOT NULL DEFAULT 'Programme' ,catalogSection TEXT NOT NULL DEFAULT 'Movies' );";
    /**
     * Copies every column by name, so no value is lost. New rows may now leave packshotEndpoint
     * NULL.
     */
    final static String MIGRATE_UP_7_PART_2 = "INSERT INTO temp (creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection  ) SELECT creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection FROM DOWNLOAD_ITEMS;";
    final static String MIGRATE_UP_7_PART_3 = "DROP TABLE DOWNLOAD_ITEMS;";
    final static String MIGRATE_UP_7_PART_4 = "ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;";

    /**
     * Drops NOT NULL and the UNIQUE rule from all columns and adds boxSetItemIndex, seasonIndex
     * and videoOptionsEndpoint.
     */
    final static String MIGRATE_UP_8_PART_1 = "CREATE TABLE temp (creationTime INTEGER, id TEXT PRIMARY KEY, deliveryEndpoint TEXT, title TEXT, boxSetItemIndex INTEGER DEFAULT -1, seasonIndex INTEGER DEFAULT -1, purchaseId TEXT, shopId TEXT, size INTEGER, percentage INTEGER, state INTEGER, playbackPos INTEGER, playbackEndpoint INTEGER, assetEndpoint TEXT, playbackDuration INTEGER, filmRating TEXT, packshotEndpoint TEXT, entitlementEndpoint TEXT, videoDataEndpoint TEXT, blockPlayback INTEGER DEFAULT 0, externalStorage INTEGER DEFAULT 0, assetType TEXT DEFAULT 'Programme' ,catalogSection TEXT DEFAULT 'Movies', videoOptionsEndpoint TEXT );";
    /**
     * The three new columns are not listed, so copied rows get -1, -1 and NULL for them. The other
     * columns pair old to new by name, as in version 7.
     */
    final static String MIGRATE_UP_8_PART_2 = "INSERT INTO temp (creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection  ) SELECT creationTime, id, deliveryEndpoint, title, purchaseId, shopId, size, percentage, state, playbackPos, playbackEndpoint, assetEndpoint, playbackDuration, filmRating, packshotEndpoint, entitlementEndpoint, videoDataEndpoint, blockPlayback, externalStorage, assetType, catalogSection FROM DOWNLOAD_ITEMS;";
    final static String MIGRATE_UP_8_PART_3 = "DROP TABLE DOWNLOAD_ITEMS;";
    final static String MIGRATE_UP_8_PART_4 = "ALTER TABLE temp RENAME TO DOWNLOAD_ITEMS;";

    /**
     * Columns added without DEFAULT read as NULL on rows that existed before. For example,
     * totalDuration stays NULL until something writes it.
     */
    final static String MIGRATE_UP_9_PART_1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN boxsetItemLabel TEXT ";
    final static String MIGRATE_UP_9_PART_2 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN boxsetItemId TEXT ";
    final static String MIGRATE_UP_9_PART_3 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN totalDuration INTEGER ";

    final static String MIGRATE_UP_10 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN boxsetTitle TEXT ";

    final static String MIGRATE_UP_11 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN slug TEXT ";

    /**
     * Existing rows get an empty string for playnextPosition and '[]' for playnextTargets in the
     * next part.
     */
    final static String MIGRATE_UP_12_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN playnextPosition TEXT DEFAULT ''";
    final static String MIGRATE_UP_12_PART2 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN playnextTargets TEXT DEFAULT '[]'";

    final static String MIGRATE_UP_13_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN seasonId TEXT DEFAULT ''";

    final static String MIGRATE_UP_14_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN durationWithoutCredits INTEGER ";

    final static String MIGRATE_UP_15_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN videoDetails INTEGER ";

    /**
     * entitlementAppliedDurationHours has no default, so older rows read NULL, while the two
     * license columns after it start as empty strings.
     */
    final static String MIGRATE_UP_16_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN entitlementAppliedDurationHours INTEGER ";
    final static String MIGRATE_UP_16_PART2 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN entitlementLicenseIssue TEXT DEFAULT ''";
    final static String MIGRATE_UP_16_PART3 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN entitlementLicenseExpires TEXT DEFAULT ''";

    final static String MIGRATE_UP_17_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN autoPlayPosition TEXT DEFAULT ''";

    final static String MIGRATE_UP_18_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN entitlement TEXT DEFAULT ''";
    final static String MIGRATE_UP_18_PART2 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN links TEXT DEFAULT ''";

    final static String MIGRATE_UP_19_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN lastPlaybackSavedDate TEXT DEFAULT ''"; //last playback position date

    final static String MIGRATE_UP_20_PART1 = "ALTER TABLE DOWNLOAD_ITEMS ADD COLUMN downloadOn3G INTEGER DEFAULT 0"; //downloaded on 3G or Wifi

}
