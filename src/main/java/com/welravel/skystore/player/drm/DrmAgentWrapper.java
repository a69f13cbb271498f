/*
 * Gathers the DRM agent operations the player needs behind one interface. These cover fetching DRM
 * content for a manifest URL, either through a listener or synchronously, checking device
 * security, starting, cancelling and clearing downloads, and acquiring and looking up licenses.
 * NO_OP is an inert implementation. It reports every listener-based fetch as a failure and
 * otherwise returns null or does nothing.
 */
package com.welravel.skystore.player.drm;

import android.content.Context;

import com.welravel.skystore.player.listener.DrmContentFetchListener;
import com.welravel.skystore.player.model.DrmContentOrErrorContainer;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;
import com.lannebex.drmagent.SecureDeviceCheckCallback;
import com.lannebex.drmagent.SecureDeviceResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Facade for original DRMAgent system API. It main purpose is make easier calls to original DRMAgent system.
 */
public interface DrmAgentWrapper {
    /**
     * Delivers its result through drmContentListener, either as fetched content or as a failure,
     * instead of returning it.
     */
    void getDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload, List<String> audioTrackNames,
                       DrmContentFetchListener drmContentListener);

    /**
     * Overload without audio track names. The NO_OP version forwards to the other overload with a
     * null list.
     */
    void getDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload,
                       DrmContentFetchListener drmContentListener);

    /**
     * Blocking counterpart of getDrmContent, returning the content or the error in one container.
     */
    DrmContentOrErrorContainer syncGetDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload);

    Future<SecureDeviceResult> isSecureDevice(Context context, SecureDeviceCheckCallback callback);

    /**
     * The returned UUID identifies the started download and is the value cancelDownload expects.
     * NO_OP returns null.
     */
    UUID download(DRMContent drmContent, boolean toExternalStorage);

    void clearCachedData(Map<URI, Boolean> downloadedItemsByUri);

    void cancelAllPendingDownloads();

    void cancelDownload(UUID downloadUuid, boolean cleanup);

    void cleanupAll();

    /**
     * The callback is wrapped in Optional so that callers can request a license without waiting
     * for a completion result.
     */
    void acquireLicense(String assetId, String contentProviderId, boolean isFairplay, Optional<AcquireLicenseCallback> callbackOptional);

    /**
     * Declares URISyntaxException, so callers must handle it even though the NO_OP override drops
     * the throws clause, which Java permits.
     */
    Optional<DRMRights> syncGetLicenseCachedRights(String assetId, boolean isOfflineMode) throws URISyntaxException;

    void cleanLicenses();

    interface AcquireLicenseCallback {
        void acquireRightsComplete(DRMError drmError);
    }

    /**
     * Stateless shared instance, safe to hand out wherever a wrapper is required but no DRM agent
     * is available.
     */
    public static final DrmAgentWrapper NO_OP = new DrmAgentWrapper() {
        @Override
        public void getDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload,
                                  List<String> audioTrackNames, DrmContentFetchListener drmContentListener) {
            // Fails at once on the calling thread with a null DRMError, so listeners must accept a
            // null error.
            drmContentListener.onDrmContentFetchingFailure(null);
        }

        @Override
        public void getDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload, DrmContentFetchListener drmContentListener) {
            getDrmContent(dashManifestUrl, offlineMode, forFileDownload, null, drmContentListener);
        }

        @Override
        public DrmContentOrErrorContainer syncGetDrmContent(String dashManifestUrl, boolean offlineMode, boolean forFileDownload) {
            // Returns null rather than a container, so callers of this instance must null-check
            // the result.
            return null;
        }

        @Override
        public Future<SecureDeviceResult> isSecureDevice(Context context, SecureDeviceCheckCallback callback) {
            return null;
        }

        @Override
        public UUID download(DRMContent drmContent, boolean toExternalStorage) {
            // Returns null as the UUID, which callers cannot tell apart from a download that
            // failed to start.
            return null;
        }

        @Override
        public void clearCachedData(Map<URI, Boolean> downloadedItemsByUri) {
        }

        @Override
        public void cancelAllPendingDownloads() {
        }

        @Override
        public void cancelDownload(UUID downloadUuid, boolean cleanup) {
        }

        @Override
        public void cleanupAll() {
        }

        @Override
        public void acquireLicense(String assetId, String contentProviderId, boolean isFairplay, Optional<AcquireLicenseCallback> callbackOptional) {
        }

        @Override
        public Optional<DRMRights> syncGetLicenseCachedRights(String assetId, boolean isOfflineMode) {
            // Returns null instead of an empty Optional, so callers must check for null before
            // checking whether a value is present.
            return null;
        }

        @Override
        public void cleanLicenses() {

        }
    };
}
