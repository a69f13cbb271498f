/*
 * Declares the operations on DRM downloads keyed by video id. These cover queueing new downloads,
 * changing state, progress, licence and playback fields, deleting entries, and querying for the
 * next item to fetch, state flags, counts and box-set episodes. DownloadsMapRepository implements
 * it by serving reads from memory and persisting changes through DownloadsTable.
 */
package com.welravel.skystore.core.model.database;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DownloadsRepository {
    void deleteAll();
    boolean delete(final String videoId);
    /**
     * In DownloadsMapRepository the update methods return false for an id with no entry and true
     * once the change is applied.
     */
    boolean updateStateForId(final String id, final DownloadState state);
    boolean updateDownloadOn3GforId(final String id, final boolean downloadOn3G);

    boolean updateProgressForId(final String id, final int percentageDownloaded, final long sizeDownloaded);
    boolean updateBlockPlaybackForId(final String id, final boolean blockPlayback);
    boolean updateOfflinePlaybackProgress(String videoId, int playbackPosition, int playbackDuration);
    boolean updateVideoDetail(final String id, final VideoDetailModel videoDetailModel);
    boolean updateLicenseDetails(final String id, final String startsAfter, final String expireAt, final Entitlement entitlement);
    /**
     * In DownloadsMapRepository, position is checked against the stored value unless force is
     * true.
     */
    void clearPlaybackPosition(final String videoId, final boolean force, final int position);
    Set<Map.Entry<String,DrmDownload>> playbackPositionUpdatedList();

    DrmDownload queueDownload(String pdpEndpoint, String videoDataEndpoint, AssetDetailModel downloadAsset, VideoDetailModel videoDetail, boolean isExternalStorageDownload, String videoOptionsEndpoint, String boxsetItemLabel, String boxSetId, AssetDetailModel boxSet, Entitlement entitlement, List<RatingModel> ratings, boolean shouldBeDownloadOn3G);

    DrmDownload getDownloadForId(final String id);
    boolean hasDownloadForId(final String id);

    /**
     * In DownloadsMapRepository this returns null when nothing is queued or downloading.
     */
    Map.Entry<String, DrmDownload> getNextDownloadInQueue();

    Map.Entry<String, DrmDownload> getCurrentDownloadItem();
    boolean hasPausedDownloads();
    boolean hasCompletedDownloads();
    boolean hasInProgressDownloads();
    DrmDownload getAnyItemFromRepository();
    Map<String, DrmDownload> getAllDownloads();

    boolean hasDownloads();
    int getIncompleteDownloadsCount();
    int getQueuedDownloadsCount();
    int getCount();

    List<DrmDownload> getDrmdownloadSiblings(String id);
}
