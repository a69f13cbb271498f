/*
 * Wraps a DRM agent whose content cache path is a single global setting, and runs each content
 * operation against either the internal or the external storage directory. Most operations lock on
 * the agent, point its cache path at the chosen directory, and then fetch content, acquire a
 * license, download, cancel or purge. Operations that touch both storages or a caller-chosen one
 * save the agent configuration first and restore it afterwards, through a shared field. Slow work
 * runs on the AsyncTask thread pool and reports back through listeners or callbacks, while the
 * sync variants block the calling thread.
 */
package com.welravel.skystore.player.drm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravel.skystore.player.listener.DrmContentFetchListener;
import com.welravel.skystore.player.model.DrmContentOrErrorContainer;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;
import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMPurgeOption;
import com.lannebex.drmagent.DRMRights;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.SecureDeviceCheckCallback;
import com.lannebex.drmagent.SecureDeviceResult;
import com.lannebex.drmagent.download.DownloadManager;
import com.lannebex.drmagent.exceptions.MediaException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DrmAgentWrapper14 implements DrmAgentWrapper {
    private static final String TAG = DrmAgentWrapper14.class.getSimpleName();
    private final DRMAgent drmAgent;
    /**
     * Index 0 is the internal cache directory and index 1 the optional external one; the list must
     * hold at least one entry for any path switch to work.
     */
    private final List<File> fileDirectories;

    /**
     * Holds the configuration captured by saveConfig for restoreConfig; it is written and read
     * only while the agent lock is held, but from different pool threads, hence volatile.
     */
    private volatile DRMAgentConfiguration originalConfig;

    public DrmAgentWrapper14(DRMAgent drmAgent, List<File> fileDirectories) {
        this.drmAgent = drmAgent;
        this.fileDirectories = Collections.unmodifiableList(fileDirectories);
    }

    /*
     * Asynchronously fetch the drm content from url
     */
    @Override
    public void getDrmContent(final String url, final boolean toExternalStorage, final boolean isDrmProtected, final List<String> audioTrackNames,
                                              final DrmContentFetchListener listener) {
        // The fetch runs on a pool thread; onPostExecute runs on the main thread and reports the
        // content if present, otherwise the error.
        new AsyncTask<Void, Void, DrmContentOrErrorContainer>() {
            @Override
            protected DrmContentOrErrorContainer doInBackground(Void... params) {
                Log.i(TAG, String.format("getDrmContent([url:%s], [toExternalStorage:%s])", url, (toExternalStorage ? "true" : "false")));
                return syncGetDrmContent(url, toExternalStorage, isDrmProtected);
            }

            @Override
            protected void onPostExecute(DrmContentOrErrorContainer result) {
                if (result.getDrmContent() != null) {
                    listener.onDrmContentFetched(result.getDrmContent(), toExternalStorage, audioTrackNames);
                } else {
                    listener.onDrmContentFetchingFailure(result.getDrmError());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getDrmContent(final String url, final boolean toExternalStorage, final boolean isDrmProtected, final DrmContentFetchListener listener) {
        // Passes null track names, which the listener receives unchanged on success.
        getDrmContent(url, toExternalStorage, isDrmProtected, null, listener);
    }

    @Override
    public DrmContentOrErrorContainer syncGetDrmContent(String url, boolean toExternalStorage, boolean isDrmProtected) {
        Log.i(TAG, String.format("syncGetDrmContent(url:%s)(toExternalStorage:%s)(isDrmProtected:%s)", url, toExternalStorage, isDrmProtected));
        DRMContent result = null;
        DRMError drmError = null;
        // The path switch and the fetch must happen under one lock, or another thread could move
        // the cache path between them.
        synchronized (drmAgent) {
            try {
                setDrmCachePathToExternal(toExternalStorage);
                result = (isDrmProtected) ? getContentDRMProtected(url) : getContentPlain(url);
            } catch (DRMAgentException e) {
                drmError = e.getDRMError();
                Log.e(TAG, "Error fetching DRMScheme.PLAYREADY content at url: " + url + ", DrmError: " + drmError);
                /* Try again as cleartext in case the caller was wrong as to whether or
                   not this content is encrypted.
                 */
                if(drmError == DRMError.INVALID_PARAMETER) {
                    try {
                        result = getContentPlain(url);
                        drmError = null;
                    } catch (DRMAgentException e1) {
                        drmError = e1.getDRMError();
                        Log.e(TAG, "Error fetching DRMScheme.CLEARTEXT content at url: " + url + ", DrmError: " + drmError);
                    }
                }
            }
        }
        // The container holds either content or an error, and both are null if the agent returns
        // null without throwing.
        return DrmContentOrErrorContainer.Builder().drmContent(result).drmError(drmError).build();
    }

    @Override
    public void acquireLicense(final String url, final String licenseUrl, final boolean toExternalStorage, final Optional<AcquireLicenseCallback> callback) {
        Log.i(TAG, String.format("acquireLicense(contentUrl:%s)(licenseUrl:%s)(toExternalStorage:%s)", url, licenseUrl, toExternalStorage));
        new AsyncTask<Void, Void, DRMError>() {
            @Override
            protected DRMError doInBackground(Void... nothing) {
                DRMError err;
                // The lock is held through the blocking wait on the rights future, so every other
                // locked call on this wrapper waits for the license exchange.
                synchronized (drmAgent) {
                    setDrmCachePathToExternal(toExternalStorage);
                    try {
                        final DRMContent drmContent = getContentDRMProtected(url);
                        drmContent.setLicenseAcquisitionURL(licenseUrl);
                        final DRMContent.AcquireRightsRequest request = new DRMContent.AcquireRightsRequest();
                        request.mAcquireRightsContext = drmContent.getAcquireRightsContext();
                        request.mAcquireRightsCallback = new DRMContent.AcquireRightsCallback() {
                            public void acquireRightsComplete(DRMContent.AcquireRightsResult result) {
                                // The callback gets the error from the result's report, or
                                // GENERAL_DRM_ERROR when there is no result or no report.
                                DRMError error = result != null && result.mDRMErrorReport != null ? result.mDRMErrorReport.mDRMError : DRMError.GENERAL_DRM_ERROR;
                                callback.ifPresent(callback -> callback.acquireRightsComplete(error));
                            }};
                        final Future<DRMContent.AcquireRightsResult> acquireFuture = drmContent.acquireRightsAsync(request);
                        // Blocks until acquisition ends; a failure surfaces as ExecutionException
                        // and is mapped to GENERAL_DRM_ERROR by the generic catch below.
                        acquireFuture.get();
                        err = null;
                    } catch (MediaException e1) {
                        e1.printStackTrace();
                        err = DRMError.IO_HTTP_ERROR_NOT_FOUND;
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = DRMError.GENERAL_DRM_ERROR;
                    }
                }
                return err;
            }

            @Override
            protected void onPostExecute(DRMError err) {
                super.onPostExecute(err);
                // Only failures of this task are reported here; the outcome of a completed
                // acquisition goes through the AcquireRightsCallback above.
                if(err != null) {
                    Log.d(TAG, err.toString());
                    callback.ifPresent(callback -> callback.acquireRightsComplete(err));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public UUID download(DRMContent drmContent, boolean toExternalStorage) {
        Log.i(TAG, String.format("download(toExternalStorage:%s)", toExternalStorage));
        // The cache path is left at the chosen storage afterwards; the returned UUID is the key
        // that cancelDownload expects.
        synchronized (drmAgent) {
            setDrmCachePathToExternal(toExternalStorage);
            return drmAgent.getDownloadManager().download(drmContent);
        }
    }

    @Override
    public void cancelAllPendingDownloads() {
        Log.i(TAG, String.format("cancelAllPendingDownloads"));

        // Cancels under the internal path, then under the external one, then restores the saved
        // configuration. If external storage is unusable the second switch does nothing, so the
        // internal cache is cancelled twice.
        synchronized (drmAgent) {
            saveConfig();
            setDrmCachePathToExternal(false);
            drmCancelPendingDownloads();

            setDrmCachePathToExternal(true);
            drmCancelPendingDownloads();

            restoreConfig();
        }
    }

    private void drmCancelPendingDownloads() {
        // Failures are ignored so that the second storage and the configuration restore still run.
        try {
            this.drmAgent.getDownloadManager().cancelAllPendingDownloads();
        } catch (final Exception swallow) {
        }
    }

    @Override
    public void cancelDownload(final UUID id, final boolean toExternalStorage) {
        Log.i(TAG, String.format("download(uuid:%s)(cancelDownload:%s)", id, toExternalStorage));
        new AsyncTask<Void, Void, URI>() {
            @Override
            protected URI doInBackground(Void... params) {
                // The configuration is saved and restored around a single cancel, so the caller's
                // current cache path is unchanged.
                synchronized (drmAgent) {
                    saveConfig();
                    setDrmCachePathToExternal(toExternalStorage);
                    drmCancelDownload(id);
                    restoreConfig();
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void drmCancelDownload(UUID uuid) {
        try {
            drmAgent.getDownloadManager().cancelDownload(uuid);
        } catch (final Exception swallow) {
        }

    }

    @Override
    public void clearCachedData(final Map<URI, Boolean> drmMap) {
        Log.i(TAG, String.format("clearCachedData(uris:%s)", drmMap));
        new AsyncTask<Void, Void, URI>() {
            @Override
            protected URI doInBackground(Void... params) {
                // Each key is a content URI and its value says whether it lives on external
                // storage. Java monitors are reentrant, so the nested syncGetDrmContent lock is
                // allowed here. Entries that cannot be fetched as protected content are skipped.
                synchronized (drmAgent) {
                    saveConfig();
                    for (Map.Entry<URI, Boolean> entry : drmMap.entrySet()) {
                        URI uri = entry.getKey();
                        Boolean toExternaStorage = entry.getValue();
                        final DrmContentOrErrorContainer result = syncGetDrmContent(uri.toString(), toExternaStorage, true);
                        if (result.getDrmContent() != null) {
                            setDrmCachePathToExternal(toExternaStorage);
                            try {
                                // Waits for rights deletion to finish before the cached data is
                                // cleared; interruption or failure is logged and clearing still
                                // proceeds.
                                result.getDrmContent().deleteRightsAsync(null).get();
                            } catch (InterruptedException interruptedException) {
                                android.util.Log.e(TAG, "Error while deleting rights: " + interruptedException.getMessage(), interruptedException);
                            } catch (ExecutionException executionException) {
                                android.util.Log.e(TAG, "Error while deleting rights: " + executionException.getMessage(), executionException);
                            }
                            drmClearData(uri);
                        }
                    }
                    restoreConfig();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void drmClearData(URI uri) {
        try {
            drmAgent.getDownloadManager().clearCachedData(uri);
        } catch (final Exception swallow) {
        }
    }

    @Override
    public void cleanupAll() {

        Log.i(TAG, String.format("cleanupAll()"));
        new AsyncTask<Void, Void, URI>() {
            @Override
            protected URI doInBackground(Void... params) {
                synchronized (drmAgent) {
                    saveConfig();

                    // Purges everything under the internal path, then under the external one, with
                    // the same early return as cancelAllPendingDownloads when external storage is
                    // unusable.
                    setDrmCachePathToExternal(false);
                    drmCleanup();

                    setDrmCachePathToExternal(true);
                    drmCleanup();

                    restoreConfig();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cleanLicenses() {
        Log.i(TAG, String.format("cleanLicenses()"));
        new AsyncTask<Void, Void, URI>() {
            @Override
            protected URI doInBackground(Void... params) {
                synchronized (drmAgent) {
                    // Purges licenses only, under whatever cache path is current; unlike the other
                    // purges, this call is not wrapped in a catch.
                    drmAgent.cleanup(DRMPurgeOption.LICENSES);
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void drmCleanup() {
        try {
            this.drmAgent.cleanup(DRMPurgeOption.ALL);
        } catch (final Exception swallow) {
        }
    }

    private void restoreConfig() {
        try {
            // Restores the configuration captured by the last saveConfig; failures are ignored.
            drmAgent.setDRMAgentConfiguration(originalConfig);
        } catch (final Exception swallow) {
        }
    }

    private void saveConfig() {
        originalConfig = drmAgent.getDRMAgentConfiguration();
    }

    @Override
    public Future<SecureDeviceResult> isSecureDevice(Context context, SecureDeviceCheckCallback securityCheckCallback) {
        // The context argument is not used; the agent's future is returned without taking the
        // lock.
        return this.drmAgent.performSecureDeviceCheck(false, securityCheckCallback);
    }

    @Override
    public Optional<DRMRights> syncGetLicenseCachedRights(String url, boolean toExternalStorage) throws URISyntaxException {
        Log.i(TAG, String.format("syncGetLicenseCachedRights(url:%s)", url));
        synchronized (drmAgent) {
            setDrmCachePathToExternal(toExternalStorage);
            URI uri = new URI(url);
            DownloadManager downloadManager = drmAgent.getDownloadManager();
            // A cache state of NONE means nothing is cached for the URI, so absent is returned
            // without fetching. Otherwise the content is fetched as protected, and its cached
            // rights are returned, which are absent if the fetch failed or no rights are cached.
            if (!DRMCacheState.NONE.equals(downloadManager.getCacheState(uri))) {
                DrmContentOrErrorContainer drmContentOrError = syncGetDrmContent(url, toExternalStorage, true);
                if (drmContentOrError.getDrmContent() != null && drmContentOrError.getDrmError() == null) {
                    DRMContent drmContent = drmContentOrError.getDrmContent();
                    if (drmContent != null) {
                        return Optional.fromNullable(drmContent.getCachedDRMRights());
                    }
                }
            }
            return Optional.absent();
        }

    }


    private void setDrmCachePathToExternal(boolean useExternalCachePath) {
        try {
            // An external request is ignored, leaving the current path in place, when there is
            // only one directory or the second is null or not writable. Example: directories
            // [internal, null] with true returns at once.
            if (useExternalCachePath && (fileDirectories.size() == 1 || fileDirectories.get(1) == null || !fileDirectories.get(1).canWrite())) {
                return;
            }

            String getDirectory = fileDirectories.get(useExternalCachePath ? 1 : 0).getAbsolutePath();

            // True only when a configuration exists and has a non-empty cache path.
            boolean isConfigSet = drmAgent.getDRMAgentConfiguration() != null && !TextUtils.isEmpty(drmAgent.getDRMAgentConfiguration().getContentCachePath());

            // Writes the configuration only when no path is set or the path differs. Example: the
            // current path equals directory 1 and external is requested, so nothing is written.
            boolean setDirectory = isConfigSet ? !drmAgent.getDRMAgentConfiguration().getContentCachePath().equals(getDirectory) : true;
            if (setDirectory) {
                DRMAgentConfiguration configuration = drmAgent.getDRMAgentConfiguration();
                configuration.setContentCachePath(getDirectory);
                drmAgent.setDRMAgentConfiguration(configuration);
            }

            Log.i(TAG, String.format("setDrmCachePathToExternal(toExternalStorage:%s]) [fileDirectories:%s] [isDirectorySet:%s] [setCacheDirectory:%s] [cachePath:%s]",
                    useExternalCachePath, fileDirectories.size(), isConfigSet, setDirectory, getDirectory));
        } catch (Exception e) {
            Log.i(TAG, String.format("setDrmCachePathToExternal(toExternalStorage:%s]) [fileDirectories:%s] : Exception : %s",
                    useExternalCachePath, fileDirectories.size(), e));
        }
    }

    private DRMContent getContentDRMProtected(String url) {
        // URI.create throws IllegalArgumentException for a malformed url, which the
        // DRMAgentException handler in syncGetDrmContent does not catch.
        return drmAgent.getDRMContent(URI.create(url), DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.PLAYREADY);
    }

    private DRMContent getContentPlain(String url) {
        return drmAgent.getDRMContent(URI.create(url), DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.CLEARTEXT);
    }

}
