package com.welravel.skystore.core.model.database;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

import java.util.Map;

/**
 * Persistent storage for downloads keyed by video id. DownloadsMapRepository loads it once through
 * getSavedDownloads and then writes to it on a background thread. Entitlement and video detail are
 * passed in as JSON strings.
 */
public interface DownloadsTable {

    void add(String primaryKey, DrmDownload download);
    boolean delete(String videoId);
    boolean deleteAll();
    DrmDownload getSavedDownload(String videoIdKey);
    Map<String, DrmDownload> getSavedDownloads();
    void update(String key, DrmDownload download);
    void updatePlaybackProgress(String videoId, int playbackPosition, int playbackDuration);
    void updateLicenseDetails(String videoId, String licenseIssue, String licenseExpires);
    void updateEntitlement(final String videoId, final String entitlementJson);
    void updateVideoDetail(final String videoId, final String jSON);
}
