/*
 * Keeps every DRM download in a concurrent in-memory map keyed by video id and mirrors each change
 * into a DownloadsTable. The map is loaded from the table once, at construction. After that,
 * queries on downloads are answered from the map. Each write changes the map first and then queues
 * the matching table call on one background thread, so the table lags behind the map but receives
 * writes in the order they were made. Queue selection, state checks, counts and box-set episode
 * lists are all worked out by scanning the map.
 */
package com.welravel.skystore.core.model.database;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.functions.Predicate;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.welravel.skystore.core.model.vo.client.DrmDownload.Builder.aDrmDownload;
import static com.welravel.skystore.core.model.vo.client.enumeration.DownloadState.DOWNLOADED;
import static com.welravel.skystore.core.model.vo.client.enumeration.DownloadState.DOWNLOADING;
import static com.welravel.skystore.core.model.vo.client.enumeration.DownloadState.INTERRUPTED;
import static com.welravel.skystore.core.model.vo.client.enumeration.DownloadState.PAUSED;
import static com.welravel.skystore.core.model.vo.client.enumeration.DownloadState.QUEUED;
import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule.skyPreferences;
import static com.welravel.skystore.core.module.util.time.TimeFormatterModule.timeFormatter;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotCatalog;
import static com.welravel.skystore.models.HypermediaLink.EMPTY;
import static java.lang.Long.MAX_VALUE;

public class DownloadsMapRepository implements DownloadsRepository {

    /**
     * Holds the live download objects. Several update methods fetch an object with get and change
     * it in place rather than putting a new one.
     */
    private final ConcurrentHashMap<String, DrmDownload> downloadsMap;
    private final ImageUrlGenerator imageUrlGenerator;
    /**
     * Durable store. It is read synchronously only in the constructor and is written only from
     * writeThroughExecutor.
     */
    private final DownloadsTable downloadsTable;

    /**
     * Has a single worker thread, so queued table writes run one at a time in submission order and
     * never block the caller.
     */
    private final Executor writeThroughExecutor;

    /**
     * Computes the download to store back under the id. Its return value, not the input object, is
     * what goes into the map and the table.
     */
    private interface EntryUpdateAction {
        DrmDownload apply(String id, DrmDownload download);
    }

    /**
     * Shared path for the simple setters. It returns false for a null or unknown id. Otherwise it
     * applies the action, stores the result and queues a full-row table update with that same
     * object.
     */
    private boolean updateEntry(String id, EntryUpdateAction action) {
        if(id == null) {
            return false;
        }

        DrmDownload download = downloadsMap.get(id);
        if(download != null) {
            final DrmDownload updatedDownload = action.apply(id, download);
            // replace only writes when the key is still mapped, so an entry deleted by another
            // thread after the get is not put back into the map.
            downloadsMap.replace(id, updatedDownload);

            writeThroughExecutor.execute(() -> downloadsTable.update(id, updatedDownload));
            return true;
        }

        return false;
    }

    /**
     * Builds the stored play-next string by appending each play-next asset id between square
     * brackets. Null entries and entries without an asset are skipped, and a null list yields
     * "[]".
     */
    private String getPlayNextTargets(VideoDetailModel videoDetail) {
        final StringBuilder playNextsBuilder = new StringBuilder("[");

        if (videoDetail.getPlayNext() != null) {
            for (PlayNext playNext : videoDetail.getPlayNext()) {
                if (playNext != null && playNext.getAsset() != null) {
                    playNextsBuilder.append(playNext.getAsset().getId());
                }
            }
        }

        return playNextsBuilder.append(']').toString();
    }

    /**
     * Reads the table synchronously on the constructing thread, so every saved download is in the
     * map before any other method runs.
     */
    public DownloadsMapRepository(DownloadsTable downloadsTable, ImageUrlGenerator imageUrlGenerator) {
        this.downloadsTable = downloadsTable;
        this.imageUrlGenerator = imageUrlGenerator;
        this.writeThroughExecutor = Executors.newSingleThreadExecutor();

        // Start from the downloads saved in the table
        downloadsMap = new ConcurrentHashMap<>(downloadsTable.getSavedDownloads());
    }

    @Override
    public void deleteAll() {
        downloadsMap.clear();
        // The map is emptied at once, so queries see no downloads immediately, while the table is
        // cleared later on the writer thread.
        writeThroughExecutor.execute(downloadsTable::deleteAll);
    }

    @Override
    public boolean delete(final String videoId) {
        // Returns true only if an entry existed, and only then queues the table delete. A null
        // videoId throws NullPointerException, because ConcurrentHashMap rejects null keys.
        DrmDownload download = downloadsMap.remove(videoId);
        if (download != null) {
            writeThroughExecutor.execute(() -> downloadsTable.delete(videoId));
            return true;
        }
        return false;
    }

    @Override
    public boolean updateStateForId(final String id, final DownloadState state) {
        return updateEntry(id, (key, download) ->
                download.setDownloadState(state)
        );
    }

    @Override
    public boolean updateDownloadOn3GforId(final String id, final boolean downloadOn3G) {
        return updateEntry(id, (key, download) ->
            download.setDownloadOn3G(downloadOn3G)
        );
    }

    @Override
    public boolean updateProgressForId(final String id, final int percentageDownloaded, final long sizeDownloaded) {
        // Percentage and byte count are set together, so both reach the table in one row update.
        return updateEntry(id, (key, download) ->
            download.setPercentageDownloaded(percentageDownloaded).setSizeDownloaded(sizeDownloaded)
        );
    }

    @Override
    public boolean updateBlockPlaybackForId(final String id, final boolean blockPlayback) {
        return updateEntry(id, (key, download) ->
            download.setBlockPlayback(blockPlayback)
        );
    }

    @Override
    public boolean updateOfflinePlaybackProgress(final String videoId, final int playbackPosition, final int playbackDuration) {
        // Changes the stored object directly, so the map shows the new position at once. The
        // saved-date stamp is the current time formatted with its time zone.
        DrmDownload copy = downloadsMap.get(videoId);
        if(copy != null) {
            copy.setPlaybackPosition(playbackPosition).setPlaybackDuration(playbackDuration);

            Date currentTime = new Date();
            final String currentTimeString = timeFormatter().formatDateWithTimeZone(currentTime);
            copy.setLastPlaybackPositionSavedDate(currentTimeString);

            // Only position and duration go to the table here, through the narrower
            // playback-progress update rather than a full row write.
            writeThroughExecutor.execute(() -> downloadsTable.updatePlaybackProgress(videoId, playbackPosition, playbackDuration));

            return true;
        }
        return false;
    }

    @Override
    public boolean updateVideoDetail(final String id, final VideoDetailModel videoDetail) {
        DrmDownload copy = downloadsMap.get(id);

        // A null videoDetail returns false and leaves the entry unchanged.
        if (copy != null && videoDetail != null) {
            copy.setVideoDetail(videoDetail);
            // The JSON is read from the download when the writer thread runs, so it reflects the
            // object's state at that moment.
            writeThroughExecutor.execute(() -> downloadsTable.updateVideoDetail(id, copy.getVideoDetailJSON()));
            return true;
        }

        return false;
    }

    @Override
    public boolean updateLicenseDetails(final String id, final String startsAfter, final String expireAt, final Entitlement entitlement) {
        if (id == null) {
            return false;
        }

        // Licence dates and the entitlement are persisted as two separate queued writes. A null
        // entitlement keeps the existing one.
        DrmDownload download = downloadsMap.get(id);

        if(download != null) {
            download.setEntitlementLicenseIssue(startsAfter);
            download.setEntitlementLicenseExpires(expireAt);
            writeThroughExecutor.execute(() -> downloadsTable.updateLicenseDetails(id, startsAfter, expireAt));

            if (entitlement != null) {
                download.setEntitlement(entitlement);
                // Serialised on the calling thread with the shared object mapper, so the queued
                // write only carries a string.
                final String entitlementJson = Entitlement.toJson(objectMapper(), entitlement);
                writeThroughExecutor.execute(() -> downloadsTable.updateEntitlement(id, entitlementJson));
            }

            return true;
        }
        return false;
    }

    /**
     * -1 marks "no saved position", the value playbackPositionUpdatedList filters out. Unless
     * force is set, the position is cleared only if it still equals the given one. For example, a
     * stored 120 with position 120 is cleared, while position 90 leaves it.
     */
    @Override
    public void clearPlaybackPosition(final String videoId, final boolean force, final int position) {
        DrmDownload copy = downloadsMap.get(videoId);

        if (copy != null && (force || copy.getPlaybackPosition() == position)) {
            copy.setPlaybackPosition(-1);
            // The table gets -1 together with the existing duration, so the duration is kept.
            writeThroughExecutor.execute(() ->
                    downloadsTable.updatePlaybackProgress(videoId, -1, copy.getPlaybackDuration())
            );
        }
    }

    @Override
    public Set<Map.Entry<String, DrmDownload>> playbackPositionUpdatedList() {
        final Set<Map.Entry<String, DrmDownload>> updatedList = new HashSet<>();

        for(Map.Entry<String, DrmDownload> entry : downloadsMap.entrySet()) {
            final DrmDownload download = entry.getValue();
            if (download.getPlaybackPosition() != -1) {
                updatedList.add(entry);
            }
        }
        return updatedList;
    }

    /**
     * downloadAsset, videoDetail and entitlement must be non-null, since all three are
     * dereferenced directly, while boxSet and ratings may be null. The boxSetId argument is stored
     * as the season id, whereas the box-set asset id comes from boxSet itself.
     */
    @Override
    public DrmDownload queueDownload(String pdpEndpoint, String videoDataEndpoint, AssetDetailModel downloadAsset, VideoDetailModel videoDetail, boolean isExternalStorageDownload, String videoOptionsEndpoint, String boxsetItemLabel, String boxSetId, AssetDetailModel boxSet, Entitlement entitlement, List<RatingModel> ratings, boolean shouldBeDownloadOn3G) {
        // Only the first rating is kept. A null or empty list falls back to UNRATED.
        RatingModel rating = (ratings != null && ratings.size() > 0)? ratings.get(0) : RatingModel.UNRATED;

        String id = downloadAsset.getId();
        String packshotEndpoint;
        String entitlementEndpoint;
        String boxsetId;
        String boxsetTitle;
        int seasonNumber;
        int boxsetItemIndex;

        // For an episode, the packshot and user-options link come from the box set, and its id and
        // title are recorded. For a movie they come from the asset and the box-set fields stay
        // null. Season number and item index come from the asset in both cases.
        if (boxSet != null) {
            // this is a tv show
            packshotEndpoint = getSizedImageEndpoint(imageUrlGenerator, packshotCatalog, boxSet);
            entitlementEndpoint = boxSet.getUserOptionsLink().or(EMPTY).getHRef();
            boxsetId = boxSet.getId();
            seasonNumber = downloadAsset.getSeasonNumber();
            boxsetTitle = boxSet.getTitle();
            boxsetItemIndex = downloadAsset.getNumber();

        } else {
            // this is an individual movie
            packshotEndpoint = getSizedImageEndpoint(imageUrlGenerator, packshotCatalog, downloadAsset);
            entitlementEndpoint = downloadAsset.getUserOptionsLink().or(EMPTY).getHRef();
            boxsetId = null;
            boxsetTitle = null;
            seasonNumber = downloadAsset.getSeasonNumber();
            boxsetItemIndex = downloadAsset.getNumber();
        }

        // Stays null when the video detail has no playback-position link.
        String playbackPositionEndpoint = null;
        if (videoDetail.getLinkPlaybackPosition() != null) {
            playbackPositionEndpoint = videoDetail.getLinkPlaybackPosition().getHRef();
        }

        // create download object
        DrmDownload download = aDrmDownload()
                .creationTime(System.currentTimeMillis())
                .downloadState(QUEUED)
                .downloadOn3G(shouldBeDownloadOn3G)
                .assetType(downloadAsset.getAssetType().get())
                .catalogSectionType(downloadAsset.getCatalogSection().get())
                .deliveryEndpoint(VideoDetailUtils.getDeliveryFilePathOrOverride(videoDetail, skyPreferences()))
                .title(downloadAsset.getTitle())
                .purchaseId(videoDetail.getPurchaseId())
                .shopId(videoDetail.getShopId())
                .playbackPositionEndpoint(playbackPositionEndpoint)
                .pdpEndpoint(pdpEndpoint)
                .concurrencyKey(videoDetail.getConcurrencyControlKey())
                .concurrencyEndpoint(videoDetail.getLinkConcurrencyControl() != null ? videoDetail.getLinkConcurrencyControl().getHRef() : null)
                .hookName(videoDetail.getConcurrencyControlHookName())
                .rating(rating)
                .packshotEndpoint(packshotEndpoint)
                .entitlementEndpoint(entitlementEndpoint)
                .videoDataEndpoint(videoDataEndpoint)
                .externalStorage(isExternalStorageDownload)
                .videoOptionsEndpoint(videoOptionsEndpoint)
                .boxsetItemLabel(boxsetItemLabel)
                .boxsetItemIndex(boxsetItemIndex)
                .seasonIndex(seasonNumber)
                .boxsetAssetId(boxsetId)
                .seasonId(boxSetId)
                .totalDuration(downloadAsset.getDuration())
                .boxsetTitle(boxsetTitle)
                .slug(downloadAsset.getSlug())
                .concurrencyReleaseEndpoint(videoDetail.getLinkConcurrencyControlRelease() != null ? videoDetail.getLinkConcurrencyControlRelease().getHRef() : null)
                .id(id)
                .playNextPosition(videoDetail.getBingeView() != null ? Integer.toString(videoDetail.getBingeView().getPositionInSeconds()) : "")
                .playNextTargets(getPlayNextTargets(videoDetail))
                .durationWithoutCredits(videoDetail.getDurationWithoutClosingCreditsInSeconds())
                .videoDetail(videoDetail)
                .entitlementAppliedDurationHours(entitlement.getAppliedDurationHours())
                .autoPlayPosition(videoDetail.getBingeView() != null ? Integer.toString(videoDetail.getBingeView().getAutoPlayInSeconds()) : "")
                .links(downloadAsset.getLinks())
                .entitlement(entitlement)
                .build();

        // put replaces any existing entry with the same asset id. The creation time and QUEUED
        // state set above are what getNextDownloadInQueue selects by.
        downloadsMap.put(id, download);
        writeThroughExecutor.execute(() -> downloadsTable.add(id, download));

        return download;
    }

    @Override
    public DrmDownload getDownloadForId(final String id) {
        return id != null ? downloadsMap.get(id) : null;
    }

    @Override
    public boolean hasDownloadForId(final String id) {
        // A null id answers false before reaching the map, which rejects null keys.
        return id != null ? downloadsMap.containsKey(id) : false;
    }

    /**
     * Picks what the downloader should work on, and a DOWNLOADING entry wins outright. Otherwise,
     * among QUEUED or isDownloading entries, one allowed on 3G beats any that is not. Within the
     * same 3G setting, the earliest creation time wins. Returns null when there is no candidate.
     */
    @Override
    public Map.Entry<String, DrmDownload> getNextDownloadInQueue() {
        long creationTime = MAX_VALUE;
        Map.Entry<String, DrmDownload> nextItemToDownload = null;

        for (Map.Entry<String, DrmDownload> entry : downloadsMap.entrySet()) {
            DrmDownload download = entry.getValue();

            if (download.getDownloadState().equals(DOWNLOADING)) {
                return entry;
            }

            // Find item with lowest creation time, which has state QUEUED or is currently downloading
            if (download.getDownloadState() != QUEUED && !download.isDownloading()) {
                continue;
            }

            // Seeds the choice with the first candidate, so the 3G comparisons below always have
            // an entry to compare against.
            nextItemToDownload = nextItemToDownload == null ? entry : nextItemToDownload;

            if (download.getCreationTime() < creationTime) {

                // An earlier item not allowed on 3G cannot displace a chosen one that is. Trace: A
                // (no 3G, t=5) is taken; B (3G, t=9) then replaces it through the else branch; C
                // (3G, t=7) replaces B as earlier; D (no 3G, t=1) is skipped here, leaving C.
                if (!download.getDownloadOn3G() && nextItemToDownload.getValue().getDownloadOn3G()) {
                    continue;
                }

                creationTime = download.getCreationTime();
                nextItemToDownload = entry;

            } else if (download.getDownloadOn3G() && !nextItemToDownload.getValue().getDownloadOn3G()) {
                // A later item allowed on 3G still replaces a chosen one that is not, and the
                // minimum time resets to the new item's time.
                creationTime = download.getCreationTime();
                nextItemToDownload = entry;
            }
        }

        return nextItemToDownload;
    }

    /**
     * Returns the first matching entry in the map's iteration order, which ConcurrentHashMap does
     * not define, or null when none match.
     */
    private Map.Entry<String, DrmDownload> findAny(Predicate<DrmDownload> predicate) {
        for(Map.Entry<String, DrmDownload> entry : downloadsMap.entrySet()) {
            if(predicate.apply(entry.getValue())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Counts over a weakly consistent view, so entries changed during the scan may or may not be
     * counted.
     */
    private int countIf(Predicate<DrmDownload> predicate) {
        int count = 0;
        for(DrmDownload download : downloadsMap.values()) {
            if(predicate.apply(download)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Map.Entry<String, DrmDownload> getCurrentDownloadItem() {
        return findAny(DrmDownload::isDownloading);
    }

    @Override
    public boolean hasPausedDownloads() {
        // INTERRUPTED counts as paused here.
        return findAny(item ->
                (item.getDownloadState() == PAUSED) || (item.getDownloadState() == INTERRUPTED)
        ) != null;
    }

    @Override
    public boolean hasCompletedDownloads() {
        return findAny(item -> item.getDownloadState() == DOWNLOADED) != null;
    }

    @Override
    public boolean hasInProgressDownloads() {
        return findAny(item -> item.getDownloadState() == DOWNLOADING) != null;
    }

    @Override
    public DrmDownload getAnyItemFromRepository() {
        // Returns any download whose playback is not blocked, or null when every entry is blocked
        // or the map is empty.
        Map.Entry<String, DrmDownload> itemToBeReturned = findAny(item -> !item.shouldBlockPlayback());

        return itemToBeReturned != null? itemToBeReturned.getValue() : null;
    }

    @Override
    @Deprecated
    public Map<String, DrmDownload> getAllDownloads() {
        // Read-only view backed by the live map, so later changes show through it.
        return Collections.unmodifiableMap(downloadsMap);
    }

    @Override
    public boolean hasDownloads() {
        return !downloadsMap.isEmpty();
    }

    @Override
    public int getIncompleteDownloadsCount() {
        // Every state other than DOWNLOADED counts, including QUEUED, PAUSED and INTERRUPTED.
        return countIf(item -> item.getDownloadState() != DOWNLOADED);
    }

    @Override
    public int getQueuedDownloadsCount() {
        return countIf(item -> item.getDownloadState() == QUEUED);
    }

    @Override
    public int getCount() {
        return downloadsMap.size();
    }

    @Override
    public List<DrmDownload> getDrmdownloadSiblings(String id) {
        List<DrmDownload> drmDownloads = new ArrayList<>();
        DrmDownload drmDownload;

        for (Map.Entry<String, DrmDownload> entry : downloadsMap.entrySet()) {
            drmDownload = entry.getValue();

            if (drmDownload.belongsToABoxset() && drmDownload.getBoxSetAssetId().equals(id)) {

                drmDownloads.add(drmDownload);
            }
        }

        return sortEpisodes(drmDownloads);
    }

    /**
     * Sorts the given list in place by item label using String order, then returns the same list.
     * If either label is null or empty, the pair compares as equal.
     */
    private List<DrmDownload> sortEpisodes(List<DrmDownload> drmDownloads) {
        Collections.sort(drmDownloads, (o1, o2) -> {
            if (o1 == null || o2 == null || Strings.isNullOrEmpty(o1.getBoxsetItemLabel()) || Strings.isNullOrEmpty(o2.getBoxsetItemLabel())) {
                return 0;

            } else {
                return o1.getBoxsetItemLabel().compareTo(o2.getBoxsetItemLabel());
            }
        });

        return drmDownloads;
    }

    /**
     * Finds the asset's link with the Image relation type and asks the given generator for its URL
     * for the requested packshot type.
     */
    public String getSizedImageEndpoint(ImageUrlGenerator imageUrlGenerator, PackshotType packshotType, AssetDetailModel asset) {
        return imageUrlGenerator.getPackshotURL(HypermediaLink.findWithRelType(asset.getLinks(), RelType.Image), packshotType);
    }
}
