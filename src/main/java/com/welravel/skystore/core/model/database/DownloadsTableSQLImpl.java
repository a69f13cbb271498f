/*
 * Persists DRM download records in one SQLite table and rebuilds them as DrmDownload objects. add
 * flattens a download through createDownloadContent into column values, turning enums into
 * ordinals, the rating into its id, the video detail and entitlement into JSON, and the hypermedia
 * links into one delimited string. The read methods query through get with the shared PROJECTION,
 * and fromCursor reverses each conversion. Every write method opens the helper's writable
 * database, changes rows matched by id, and closes it again. The several update methods each
 * rewrite only their own subset of columns, so fields they leave out keep their stored values.
 */
package com.welravel.skystore.core.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite implementation of DownloadsTable. It holds no state besides the helper, so every call
 * reopens the database it needs.
 */
public class DownloadsTableSQLImpl implements DownloadsTable {
    private final SQLiteOpenHelper dbHelper;

    private static final String TAG = DownloadsTableSQLImpl.class.getName();

    static final String COLUMN_ID = "id";
    /**
     * Position of COLUMN_ID in PROJECTION, not in the table. It stays correct only while the id is
     * the second entry of PROJECTION.
     */
    static final int COLUMN_ID_INDEX = 1;

    /**
     * Not listed in PROJECTION and never put by createDownloadContent, so this class neither reads
     * nor writes it.
     */
    @Deprecated
    static final String COLUMN_LICENSE_ENDPOINT = "licenseEndpoint";
    static final String COLUMN_SHOP_ID = "shopId";
    static final String COLUMN_STATE = "state";
    static final String COLUMN_SIZE = "size";
    static final String COLUMN_PERCENTAGE = "percentage";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_CREATION_TIME = "creationTime";
    static final String COLUMN_PLAYBACK_POS = "playbackPos";
    static final String COLUMN_PLAYBACK_DURATION = "playbackDuration";
    static final String COLUMN_PLAYBACK_ENDPOINT = "playbackEndpoint";
    static final String COLUMN_ASSET_ENDPOINT = "assetEndpoint";
    static final String COLUMN_VIDEO_DATA_ENDPOINT = "videoDataEndpoint";
    static final String COLUMN_DELIVERY_ENDPOINT = "deliveryEndpoint";
    static final String COLUMN_PURCHASE_ID = "purchaseId";
    static final String COLUMN_PACKSHOT_ENDPOINT = "packshotEndpoint";
    static final String COLUMN_FILM_RATING = "filmRating";
    static final String COLUMN_ENTITLEMENT_ENDPOINT = "entitlementEndpoint";
    static final String COLUMN_BLOCK_PLAYBACK = "blockPlayback";
    static final String COLUMN_EXTERNAL_STORAGE = "externalStorage";
    static final String COLUMN_ASSET_TYPE = "assetType";
    static final String COLUMN_CATALOG_SECTION = "catalogSection";
    static final String COLUMN_BOXSET_ITEM_INDEX = "boxSetItemIndex";
    static final String COLUMN_SEASON_ID = "seasonId";
    static final String COLUMN_DURATION_WITHOUT_CREDITS = "durationWithoutCredits";
    static final String COLUMN_SEASON_INDEX = "seasonIndex";
    static final String COLUMN_VIDEO_OPTIONS_ENDPOINT = "videoOptionsEndpoint";
    static final String COLUMN_BOXSET_ITEM_LABEL = "boxsetItemLabel";
    static final String COLUMN_BOXSET_ITEM_ID = "boxsetItemId";
    static final String COLUMN_TOTAL_DURATION = "totalDuration";
    static final String COLUMN_BOXSET_TITLE = "boxsetTitle";
    static final String COLUMN_SLUG = "slug";
    static final String COLUMN_PLAYNEXT_TARGETS = "playnextTargets";
    static final String COLUMN_PLAYNEXT_POSITION = "playnextPosition";
    static final String COLUMN_VIDEO_DETAILS = "videoDetails";
    static final String COLUMN_ENTITLEMENT_APPLIED_DURATION_HOURS = "entitlementAppliedDurationHours";
    static final String COLUMN_ENTITLEMENT_LICENSE_EXPIRES = "entitlementLicenseExpires";
    static final String COLUMN_ENTITLEMENT_LICENSE_ISSUE = "entitlementLicenseIssue";
    static final String COLUMN_AUTOPLAY_POSITION = "autoPlayPosition";
    static final String COLUMN_ASSET_LINKS = "links";
    static final String COLUMN_ENTITLEMENT = "entitlement";
    static final String COLUMN_LAST_PLAYBACK_SAVED_DATE = "lastPlaybackSavedDate";
    static final String COLUMN_DOWNLOAD_ON_3G = "downloadOn3G";

    static final String TABLE_NAME = "DOWNLOAD_ITEMS";

    /**
     * Declares only the first group of columns. The later columns that PROJECTION queries and
     * createDownloadContent writes, from videoDataEndpoint onward, are not part of this statement.
     */
    static final String DATABASE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_CREATION_TIME + " INTEGER, " +
                    COLUMN_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_DELIVERY_ENDPOINT + " TEXT NOT NULL, " +
                    COLUMN_TITLE + " TEXT NOT NULL, " +
                    COLUMN_PURCHASE_ID + " TEXT NOT NULL, " +
                    COLUMN_LICENSE_ENDPOINT + " TEXT NOT NULL, " +
                    COLUMN_SHOP_ID + " TEXT NOT NULL, " +
                    COLUMN_SIZE + " INTEGER, " +
                    COLUMN_PERCENTAGE + " INTEGER, " +
                    COLUMN_STATE + " INTEGER NOT NULL, " +
                    COLUMN_PLAYBACK_POS + " INTEGER, " +
                    COLUMN_PLAYBACK_ENDPOINT + " INTEGER NOT NULL, " +
                    COLUMN_ASSET_ENDPOINT + " TEXT NOT NULL, " +
                    COLUMN_PLAYBACK_DURATION + " INTEGER, " +
                    COLUMN_FILM_RATING + " TEXT, " +
                    COLUMN_PACKSHOT_ENDPOINT + " TEXT, " +
                    COLUMN_ENTITLEMENT_ENDPOINT + " TEXT NOT NULL );";

    /**
     * Joins the JSON strings of the links into one column value. The split in recoverLinks treats
     * it as a regular expression, which matches it literally because it has no special characters.
     * A link whose JSON contains this sequence would come back split into extra pieces.
     */
    private static String ARRAY_DIVIDER = "__,__";

    /**
     * fromCursor reads entries 0 to 28 by fixed position, so inserting or reordering anything
     * before slug shifts those reads onto the wrong columns. Entries from playnextPosition onward
     * are looked up by name and can move freely.
     */
    private final static String[] PROJECTION = new String[] {
            COLUMN_CREATION_TIME,
            COLUMN_ID,
            COLUMN_DELIVERY_ENDPOINT,
            COLUMN_TITLE,
            COLUMN_PURCHASE_ID,
            COLUMN_SHOP_ID,
            COLUMN_SIZE,
            COLUMN_PERCENTAGE,
            COLUMN_STATE,
            COLUMN_PLAYBACK_POS,
            COLUMN_PLAYBACK_ENDPOINT,
            COLUMN_ASSET_ENDPOINT,
            COLUMN_PLAYBACK_DURATION,
            COLUMN_FILM_RATING,
            COLUMN_PACKSHOT_ENDPOINT,
            COLUMN_ENTITLEMENT_ENDPOINT,
            COLUMN_VIDEO_DATA_ENDPOINT,
            COLUMN_BLOCK_PLAYBACK,
            COLUMN_EXTERNAL_STORAGE,
            COLUMN_ASSET_TYPE,
            COLUMN_CATALOG_SECTION,
            COLUMN_BOXSET_ITEM_INDEX,
            COLUMN_SEASON_INDEX,
            COLUMN_VIDEO_OPTIONS_ENDPOINT,
            COLUMN_BOXSET_ITEM_LABEL,
            COLUMN_BOXSET_ITEM_ID,
            COLUMN_TOTAL_DURATION,
            COLUMN_BOXSET_TITLE,
            COLUMN_SLUG,
            COLUMN_PLAYNEXT_POSITION,
            COLUMN_PLAYNEXT_TARGETS,
            COLUMN_SEASON_ID,
            COLUMN_DURATION_WITHOUT_CREDITS,
            COLUMN_VIDEO_DETAILS,
            COLUMN_ENTITLEMENT_APPLIED_DURATION_HOURS,
            COLUMN_ENTITLEMENT_LICENSE_ISSUE,
            COLUMN_ENTITLEMENT_LICENSE_EXPIRES,
            COLUMN_AUTOPLAY_POSITION,
            COLUMN_ASSET_LINKS,
            COLUMN_ENTITLEMENT,
            COLUMN_LAST_PLAYBACK_SAVED_DATE,
            COLUMN_DOWNLOAD_ON_3G
    };

    /**
     * The helper is the only state, and each method asks it for a database per call.
     */
    public DownloadsTableSQLImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public DrmDownload getSavedDownload(String id) {
        // The id is bound as a selection argument rather than concatenated into the SQL.
        Cursor cursor = get(COLUMN_ID + " = ?", new String[]{id});
        try {
            // Since id is the primary key, at most one row matches. An unknown id gives null
            // rather than an exception.
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            // The cursor is closed on both paths, including when fromCursor throws.
            cursor.close();
        }
    }

    @Override
    public Map<String, DrmDownload> getSavedDownloads() {
        Cursor cursor = get(null, null);
        // A LinkedHashMap keeps the oldest-first order that get applies to creationTime. No key is
        // overwritten because ids are unique in the table.
        Map<String, DrmDownload> result = new LinkedHashMap<String, DrmDownload>();
        try {
            if (cursor.moveToFirst()) {
                // The do/while runs only after moveToFirst succeeded, so an empty table returns an
                // empty map, not null.
                do {
                    result.put(cursor.getString(COLUMN_ID_INDEX), fromCursor(cursor));
                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public boolean delete(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.delete returns the number of rows removed. With id as primary key that is
        // 0 or 1, so the result is true only if the row existed.
        boolean wasDeleted = db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{id}) > 0;
        db.close();
        return wasDeleted;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns false on a table that was already empty, even though nothing failed. For
        // example, two rows give a count of 2 and true, and zero rows give false.
        boolean deletionSuccessful = db.delete(TABLE_NAME, null, null) > 0;
        db.close();
        return deletionSuccessful;
    }

    /**
     * Refreshes the mutable state of an existing row: progress, playback block, rating,
     * entitlement timing, video detail and entitlement. Endpoints, titles and box-set data set by
     * add are left as stored.
     */
    @Override
    public void update(String id, DrmDownload download) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();

        // The state is stored as its ordinal. fromCursor maps it back with DownloadState.values(),
        // so reordering that enum changes the meaning of saved rows.
        content.put(COLUMN_STATE, download.getDownloadState().ordinal());
        content.put(COLUMN_PERCENTAGE, download.getPercentageDownloaded());
        content.put(COLUMN_SIZE, download.getSizeDownloaded());
        // ContentValues stores a Boolean, which SQLite keeps as 1 or 0. fromCursor treats only 1
        // as true.
        content.put(COLUMN_BLOCK_PLAYBACK, download.shouldBlockPlayback());
        // When the download has no rating, the column is not touched and keeps its previous value
        // instead of being cleared.
        if (download.getFilmRating() != null) {
            content.put(COLUMN_FILM_RATING, download.getFilmRating().getId());
        }
        content.put(COLUMN_ENTITLEMENT_APPLIED_DURATION_HOURS, download.getEntitlementAppliedDurationHours());
        content.put(COLUMN_ENTITLEMENT_LICENSE_ISSUE, download.getEntitlementLicenseIssue());
        content.put(COLUMN_ENTITLEMENT_LICENSE_EXPIRES, download.getEntitlementLicenseExpires());
        // Unlike the entitlement below, this is written even when null, which clears the stored
        // video detail.
        content.put(COLUMN_VIDEO_DETAILS, download.getVideoDetailJSON());

        // A null entitlement JSON leaves the stored entitlement in place.
        if (download.getEntitlementJSON() != null) {
            content.put(COLUMN_ENTITLEMENT, download.getEntitlementJSON());
        }

        // An id with no row updates nothing. Nothing is inserted, and the row count is ignored.
        db.update(TABLE_NAME, content, COLUMN_ID + " = ?", new String[]{id});
        db.close();
    }

    /**
     * Writes only the position and duration, so a frequent progress save does not rewrite the rest
     * of the row. fromCursor reads both back as ints.
     */
    @Override
    public void updatePlaybackProgress(String id, int playbackPosition, int playbackDuration) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(COLUMN_PLAYBACK_POS, playbackPosition);
        content.put(COLUMN_PLAYBACK_DURATION, playbackDuration);

        db.update(TABLE_NAME, content, COLUMN_ID + " = ?", new String[]{id});
        db.close();
    }

    @Override
    public void updateVideoDetail(String downloadId, String videoDetails) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(COLUMN_VIDEO_DETAILS, videoDetails);

        db.update(TABLE_NAME, content, COLUMN_ID + " = ?", new String[]{downloadId});
        db.close();
    }

    @Override
    public void updateLicenseDetails(String id, String entitlementLicenseIssue, String entitlementLicenseExpires) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(COLUMN_ENTITLEMENT_LICENSE_ISSUE, entitlementLicenseIssue);
        content.put(COLUMN_ENTITLEMENT_LICENSE_EXPIRES, entitlementLicenseExpires);

        db.update(TABLE_NAME, content, COLUMN_ID + " = ?", new String[]{id});
        db.close();
    }

    @Override
    public void updateEntitlement(String id, String entitlement) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put(COLUMN_ENTITLEMENT, entitlement);

        db.update(TABLE_NAME, content, COLUMN_ID + " = ?", new String[]{id});
        db.close();
    }

    @Override
    public void add(String id, DrmDownload download) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = createDownloadContent(id, download);
        db.insert(TABLE_NAME, null, content);
        db.close();
    }

    /**
     * Builds the full row for add. Every column except the deprecated license endpoint gets a
     * value, and the rating is set only when present.
     */
    private ContentValues createDownloadContent(String id, DrmDownload download) {
        ContentValues content = new ContentValues();
        content.put(COLUMN_ID, id);
        content.put(COLUMN_DELIVERY_ENDPOINT, download.getDeliveryEndpoint());
        content.put(COLUMN_TITLE, download.getTitle());
        content.put(COLUMN_PURCHASE_ID, download.getPurchaseId());
        content.put(COLUMN_SHOP_ID, download.getShopId());
        // Enums are stored as ordinals here and for asset type and catalog section. This requires
        // non-null values, since ordinal() is called on each.
        content.put(COLUMN_STATE, download.getDownloadState().ordinal());
        content.put(COLUMN_CREATION_TIME, download.getCreationTime());
        content.put(COLUMN_PLAYBACK_POS, download.getPlaybackPosition());
        content.put(COLUMN_PLAYBACK_ENDPOINT, download.getPlaybackPositionEndpoint());
        content.put(COLUMN_ASSET_ENDPOINT, download.getPdpEndpoint());
        content.put(COLUMN_PLAYBACK_DURATION, download.getPlaybackDuration());
        content.put(COLUMN_PACKSHOT_ENDPOINT, download.getPackshotEndpoint());
        content.put(COLUMN_ENTITLEMENT_ENDPOINT, download.getEntitlementEndpoint());
        content.put(COLUMN_VIDEO_DATA_ENDPOINT, download.getVideoDataEndpoint());
        content.put(COLUMN_VIDEO_OPTIONS_ENDPOINT, download.getVideoOptionsEndpoint());
        content.put(COLUMN_EXTERNAL_STORAGE, download.isOnExternalStorage());
        content.put(COLUMN_ASSET_TYPE, download.getAssetType().ordinal());
        content.put(COLUMN_CATALOG_SECTION, download.getCatalogSectionType().ordinal());
        content.put(COLUMN_BOXSET_ITEM_INDEX, download.getBoxsetItemIndex());
        content.put(COLUMN_SEASON_INDEX, download.getSeasonIndex());
        content.put(COLUMN_BOXSET_ITEM_LABEL, download.getBoxsetItemLabel());
        content.put(COLUMN_BOXSET_ITEM_ID, download.getBoxSetAssetId());
        content.put(COLUMN_SEASON_ID, download.getSeasonId());
        content.put(COLUMN_TOTAL_DURATION, download.getTotalDuration());
        content.put(COLUMN_BOXSET_TITLE, download.getBoxsetTitle());
        content.put(COLUMN_SLUG, download.getSlug());
        content.put(COLUMN_PLAYNEXT_POSITION, download.getPlayNextPosition());
        content.put(COLUMN_PLAYNEXT_TARGETS, download.getPlayNextTargets());
        content.put(COLUMN_DURATION_WITHOUT_CREDITS, download.getDurationWithoutCredits());
        // The video detail, each link and the entitlement are turned into JSON with the shared
        // object mapper. fromCursor parses them back with the matching fromJson methods.
        content.put(COLUMN_VIDEO_DETAILS, VideoDetailModel.toJson(ObjectMapperModule.objectMapper(), download.getVideoDetail()));
        content.put(COLUMN_ENTITLEMENT_APPLIED_DURATION_HOURS, download.getEntitlementAppliedDurationHours());
        content.put(COLUMN_ENTITLEMENT_LICENSE_ISSUE, download.getEntitlementLicenseIssue());
        content.put(COLUMN_ENTITLEMENT_LICENSE_EXPIRES, download.getEntitlementLicenseExpires());
        content.put(COLUMN_AUTOPLAY_POSITION, download.getAutoPlayPosition());
        // Each link becomes its own JSON string. For example, two links produce "A__,__B" after
        // serialize, and an empty list produces an empty string.
        String[] links = new String[download.getLinks().size()];
        for (int i = 0; i < download.getLinks().size(); i++) {
            HypermediaLink link = download.getLinks().get(i);
            links[i] = HypermediaLink.toJson(ObjectMapperModule.objectMapper(), link);
        }
        content.put(COLUMN_ASSET_LINKS,  serialize(links));
        content.put(COLUMN_ENTITLEMENT, Entitlement.toJson(ObjectMapperModule.objectMapper(), download.getEntitlement()));
        content.put(COLUMN_LAST_PLAYBACK_SAVED_DATE, download.getLastPlaybackPositionSavedDate());
        content.put(COLUMN_DOWNLOAD_ON_3G, download.getDownloadOn3G());

        // As in update, a missing rating leaves the column unset. On insert that means NULL.
        if (download.getFilmRating() != null) {
            content.put(COLUMN_FILM_RATING, download.getFilmRating().getId());
        }

        // The complete row is written to the debug log before it is returned to add.
        logDownload(content);

        return content;
    }

    /**
     * Prints every key and value between separator lines, showing null values as the text NULL.
     * The assetType branch is taken only when the stored value is an AssetType instance.
     */
    private void logDownload(ContentValues content) {
        Log.d(TAG, "----------------------------------");
        for (String key : content.keySet()) {
            Object value = content.get(key);

            if ("assetType".equalsIgnoreCase(key) && (value instanceof AssetType)) {
                Log.d(TAG, "assetType: " + AssetType.values()[((AssetType)value).ordinal()]);
                continue;
            }

            String valueS = value != null ? value.toString() : null;
            Log.d(TAG, String.format("%s: %s", key, (valueS != null) ? valueS : "NULL"));
        }
        Log.d(TAG, "----------------------------------");
    }

    /**
     * The readable database is not closed here because the returned cursor still depends on it.
     * Callers close the cursor when done.
     */
    private Cursor get(String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows are always returned oldest first by creation time, which gives getSavedDownloads
        // its order.
        return db.query(TABLE_NAME, PROJECTION, where, whereArgs, null, null, COLUMN_CREATION_TIME + " ASC");
    }

    /**
     * Reads the row the cursor currently points at. Indices 0 to 28 follow PROJECTION order, and
     * later columns are located by name. Integer columns holding NULL read as 0, so missing flags
     * become false. A stored ordinal outside the current enum's range throws from values().
     */
    private DrmDownload fromCursor(Cursor cursor) {
        return DrmDownload.Builder.aDrmDownload()
                .creationTime(cursor.getLong(0))
                .deliveryEndpoint(cursor.getString(2))
                .title(cursor.getString(3))
                .purchaseId(cursor.getString(4))
                .shopId(cursor.getString(5))
                .sizeDownloaded(cursor.getLong(6))
                .percentageDownloaded(cursor.getInt(7))
                .downloadState(DownloadState.values()[cursor.getInt(8)])
                .playbackPosition(cursor.getInt(9))
                .playbackPositionEndpoint(cursor.getString(10))
                .pdpEndpoint(cursor.getString(11))
                .playbackDuration(cursor.getInt(12))
                .rating(RatingsModule.ratingChecker().getRatingWithId(cursor.getString(13)))
                .packshotEndpoint(cursor.getString(14))
                .entitlementEndpoint(cursor.getString(15))
                .videoDataEndpoint(cursor.getString(16))
                .blockPlayback(cursor.getInt(17) == 1)
                .externalStorage(cursor.getInt(18) == 1)
                .assetType(AssetType.values()[cursor.getInt(19)])
                .catalogSectionType(CatalogSectionType.values()[cursor.getInt(20)])
                .boxsetItemIndex(cursor.getInt(21))
                .seasonIndex(cursor.getInt(22))
                .videoOptionsEndpoint(cursor.getString(23))
                .boxsetItemLabel(cursor.getString(24))
                .boxsetAssetId(cursor.getString(25))
                .seasonId(cursor.getString(cursor.getColumnIndex(COLUMN_SEASON_ID)))
                .totalDuration(cursor.getInt(26))
                .boxsetTitle(cursor.getString(27))
                .slug(cursor.getString(28))
                .id(cursor.getString(COLUMN_ID_INDEX))
                .playNextPosition(cursor.getString(cursor.getColumnIndex(COLUMN_PLAYNEXT_POSITION)))
                .playNextTargets(cursor.getString(cursor.getColumnIndex(COLUMN_PLAYNEXT_TARGETS)))
                .durationWithoutCredits(cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION_WITHOUT_CREDITS)))
                .videoDetail(VideoDetailModel.fromJson(ObjectMapperModule.objectMapper(), cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_DETAILS))))
                .entitlementAppliedDurationHours(cursor.getInt(cursor.getColumnIndex(COLUMN_ENTITLEMENT_APPLIED_DURATION_HOURS)))
                .entitlementLicenseIssue(cursor.getString(cursor.getColumnIndex(COLUMN_ENTITLEMENT_LICENSE_ISSUE)))
                .entitlementLicenseExpires(cursor.getString(cursor.getColumnIndex(COLUMN_ENTITLEMENT_LICENSE_EXPIRES)))
                .autoPlayPosition(cursor.getString(cursor.getColumnIndex(COLUMN_AUTOPLAY_POSITION)))
                .links(recoverLinks(cursor.getString(cursor.getColumnIndex(COLUMN_ASSET_LINKS))))
                .entitlement(Entitlement.fromJson(ObjectMapperModule.objectMapper(), cursor.getString(cursor.getColumnIndex(COLUMN_ENTITLEMENT))))
                .lastPlaybackPositionSavedDate(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_PLAYBACK_SAVED_DATE)))
                .downloadOn3G(cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_ON_3G)) == 1)
                .build();
    }

    /**
     * TextUtils.join places the divider only between items, so one link is stored without any
     * divider.
     */
    private String serialize(String links[]) {
        return TextUtils.join(ARRAY_DIVIDER, links);
    }

    /**
     * Inverse of serialize. It returns a new list each time and never null.
     */
    private List<HypermediaLink> recoverLinks(String links) {
        List<HypermediaLink> result = new ArrayList<HypermediaLink>();
        // Covers both a NULL column and the empty string that serialize produces for no links, so
        // either gives an empty list instead of one parse of an empty string.
        if (TextUtils.isEmpty(links)) {
            return result;
        }

        // String.split drops trailing empty pieces. For example, "A__,__B" gives two items, each
        // parsed back into a HypermediaLink.
        for (String item : links.split(ARRAY_DIVIDER)) {
            result.add(HypermediaLink.fromJson(ObjectMapperModule.objectMapper(), item));
        }

        return result;
    }
}
