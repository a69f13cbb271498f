/*
 * Drives DrmAgentWrapper14, alone or under AsyncDrmContentDownloader, against a DRM agent made of
 * dynamic proxies, so each agent call lands in a switch that records what was asked and answers
 * from this test's fields. setUp builds a fresh wrapper per test over one temporary internal
 * directory. Each test sets the fault fields before the call they steer. It then waits with
 * LocalApp.await for work on other threads, or idles the main looper so posted callbacks run. The
 * captured download and content listeners let a test play the agent's events back by hand.
 */
package com.welravel.skystore.player.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentListener;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.download.DownloadManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's DRM agent wrappers (DrmAgentWrapper14 and AsyncDrmContentDownloader, joined as
 * DrmContentDownloaderModule joins them) over an agent that answers as a device's DRM would: the
 * agent's native layer is a device's DRM, so the test hands the wrapper an agent of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
public class DrmAgentWrapper14Test {

    /**
     * Nothing is ever sent to these addresses. The content URL only passes through the proxies,
     * and the licence URL is compared with what the wrapper gives setLicenseAcquisitionURL.
     */
    private static final String URL = "http://127.0.0.1:8099/media/title.m3u8";
    private static final String LICENCE_URL = "http://127.0.0.1:8099/licence";

    /**
     * Gives each test a new directory that is deleted afterwards, and its internal subfolder is
     * the expected content cache path.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** What the device's agent does; each test sets the parts it needs. */
    private DRMError fetchError;            // getDRMContent throws with this error for every scheme
    /**
     * This is checked only after fetchError, so it matters only when fetchError is null, and a
     * CLEARTEXT fetch ignores it, which is what lets the cleartext retry succeed.
     */
    private DRMError protectedFetchError;   // only for PLAYREADY
    /**
     * acquireRightsAsync writes this into the result's error report, so null stands for a licence
     * the server granted.
     */
    private DRMError licenceServerError;    // error report of rights acquisition
    /**
     * Answered by getDRMRightsType on the rights object that getCachedDRMRights returns.
     */
    private DRMRights.DRMRightsType cachedRights = DRMRights.DRMRightsType.VALID;
    /**
     * Answered by the download manager's getCacheState, and with NONE the wrapper asks for no
     * content, as the nothing-cached test checks.
     */
    private DRMCacheState cacheState = DRMCacheState.NONE;
    /**
     * Each getDRMContent call appends its scheme, so the order shows any retry, and the list is
     * synchronized because it is read from the test thread while await polls.
     */
    private final List<DRMScheme> fetchedSchemes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts cancelAllPendingDownloads calls, and the network-error test expects two.
     */
    private final AtomicInteger cancelAllCalls = new AtomicInteger();
    private final UUID downloadId = UUID.randomUUID();
    /**
     * Stays null until the wrapper registers its listener through setDownloadEventListener, so
     * tests fire download events only after awaiting downloadStarted.
     */
    private DownloadManager.DownloadEventListener downloadEvents;
    /**
     * Captured from enableDownloadAndPlay so a test can read the quality level the wrapper picked.
     */
    private DRMContent.DownloadAndPlayRequest downloadRequest;
    private String licenceUrlSet;
    /**
     * A real configuration object, so the cache path the wrapper writes into it can be read back.
     */
    private final DRMAgentConfiguration configuration = new DRMAgentConfiguration();

    private DrmAgentWrapper14 wrapper;

    @Before
    public void setUp() throws Exception {
        final List<File> dirs = new ArrayList<>();
        dirs.add(folder.newFolder("internal"));
        dirs.add(null); // no external storage
        // agent() runs first and sets the content field, so every call in a test shares one
        // content proxy that the asserts can compare by identity.
        wrapper = new DrmAgentWrapper14(agent(), dirs);
    }

    // == Jobs ==

    @Test
    public void downloadingATitleReportsProgressAndFinishes() {
        final RecordingCallback callback = new RecordingCallback();
        final AsyncDrmContentDownloader downloader = new AsyncDrmContentDownloader(wrapper, new Handler(Looper.getMainLooper()));

        downloader.startDownload(URL, false, null, callback);
        // startDownload returns before the download begins, so this polls until the download
        // manager proxy's download has been called.
        LocalApp.await(() -> downloadStarted, "the download's start");

        // Only PLAYREADY was asked for, because the protected fetch succeeded and needed no
        // cleartext retry.
        assertEquals(Collections.singletonList(DRMScheme.PLAYREADY), fetchedSchemes);
        // The proxy offers levels of 1000 and 4000, and the request carries 4000, the higher bit
        // rate.
        assertEquals(4000, downloadRequest.mVideoQualityLevel.mBitRate);
        // The cache path is set to the first directory given in setUp.
        assertEquals(folder.getRoot().getAbsolutePath() + "/internal", configuration.getContentCachePath());

        // The callback later records progress 25, which matches 5 of 20 as a percentage.
        downloadEvents.segmentDownloaded(content, 0, 5, 20, 1);
        downloadEvents.complete(content, 20, 0);
        // Callbacks are posted to the main looper's Handler, and idling it runs them in order
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("progress 25", callback.events.get(0));
        assertEquals("finished", callback.events.get(1));
        // Completing the download also releases the content through the proxy's release.
        assertTrue(contentReleased);
    }

    @Test
    public void acquiringTheLicenceOfATitleReportsSuccessWithNoError() {
        final List<DRMError> results = Collections.synchronizedList(new ArrayList<>());
        // The callback gets one DRMError, where null means success.
        wrapper.acquireLicense(URL, LICENCE_URL, false, Optional.of(results::add));
        LocalApp.await(() -> !results.isEmpty(), "the licence's answer");

        // A list holding one null means exactly one answer, and that answer carries no error.
        assertEquals(Collections.singletonList(null), results);
        assertEquals(LICENCE_URL, licenceUrlSet);
    }

    // == Failed downloads ==

    @Test
    public void aTitleThatCannotBeFetchedFailsTheDownloadAsUnexpectedContent() {
        // This makes every scheme fail, so no retry can rescue the fetch.
        fetchError = DRMError.IO_HTTP_ERROR_NOT_FOUND;
        final RecordingCallback callback = new RecordingCallback();
        new AsyncDrmContentDownloader(wrapper, new Handler(Looper.getMainLooper()))
                .startDownload(URL, false, null, callback);
        LocalApp.await(() -> !callback.events.isEmpty(), "the download's report");

        // The agent's not-found error is not passed on, and the downloader reports
        // UNEXPECTED_CONTENT_ERROR instead.
        assertEquals(Collections.singletonList("failed UNEXPECTED_CONTENT_ERROR"), callback.events);
        // Because the fetch failed, the download manager's download is never reached.
        assertFalse(downloadStarted);
    }

    @Test
    public void anErrorDuringTheDownloadCancelsPendingDownloadsAndReportsTheAgentsError() {
        final RecordingCallback callback = new RecordingCallback();
        final AsyncDrmContentDownloader downloader = new AsyncDrmContentDownloader(wrapper, new Handler(Looper.getMainLooper()));
        downloader.startDownload(URL, false, null, callback);
        LocalApp.await(() -> downloadStarted, "the download's start");

        // Plays back a network error from the agent after the download has started.
        downloadEvents.error(content, DRMError.IO_NETWORK_ERROR);
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike a failed fetch, an error during the download reaches the callback unchanged.
        assertEquals(Collections.singletonList("failed IO_NETWORK_ERROR"), callback.events);
        // pending downloads are cancelled in both storage locations
        assertEquals(2, cancelAllCalls.get());
        // the failed content is let go: cancelling afterwards sends no cancel event
        downloader.cancelCurrentDownloads();
        // The idle runs any cancel callback that might have been posted, so the size check below
        // would catch it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.events.size());
    }

    @Test
    public void aContentErrorReportWithoutAnErrorStillFailsTheDownload() {
        final RecordingCallback callback = new RecordingCallback();
        new AsyncDrmContentDownloader(wrapper, new Handler(Looper.getMainLooper()))
                .startDownload(URL, false, null, callback);
        LocalApp.await(() -> downloadStarted, "the download's start");

        // The cast selects the error overload that takes a report, and a null report must still
        // fail the download.
        contentListener.error(content, (DRMContentListener.DRMErrorReport) null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("failed GENERAL_DRM_ERROR"), callback.events);
    }

    // == Licences ==

    @Test
    public void anExpiredLicenceRefusedByTheLicenceServerReachesTheCallerAsNoRights() {
        // The licence server refuses, and its error reaches the caller unchanged.
        licenceServerError = DRMError.NO_RIGHTS;
        final List<DRMError> results = Collections.synchronizedList(new ArrayList<>());
        wrapper.acquireLicense(URL, LICENCE_URL, false, Optional.of(results::add));
        LocalApp.await(() -> !results.isEmpty(), "the licence's answer");

        assertEquals(Collections.singletonList(DRMError.NO_RIGHTS), results);
    }

    @Test
    public void aLicenceForContentThatIsGoneIsReportedAsGeneralErrorOnce() {
        // Only the PLAYREADY fetch fails, so the licence step never gets content.
        protectedFetchError = DRMError.IO_HTTP_ERROR_NOT_FOUND;
        final List<DRMError> results = Collections.synchronizedList(new ArrayList<>());
        wrapper.acquireLicense(URL, LICENCE_URL, false, Optional.of(results::add));
        LocalApp.await(() -> !results.isEmpty(), "the licence's answer");

        // Exactly one answer, and the not-found error is turned into GENERAL_DRM_ERROR.
        assertEquals(Collections.singletonList(DRMError.GENERAL_DRM_ERROR), results);
    }

    @Test
    public void theCachedRightsOfADownloadedTitleShowAnExpiredLicence() throws Exception {
        // A complete cache is what makes the wrapper read the cached rights.
        cacheState = DRMCacheState.COMPLETE;
        cachedRights = DRMRights.DRMRightsType.EXPIRED;

        final Optional<DRMRights> rights = wrapper.syncGetLicenseCachedRights(URL, false);

        assertTrue(rights.isPresent());
        assertEquals(DRMRights.DRMRightsType.EXPIRED, rights.get().getDRMRightsType());
    }

    @Test
    public void aTitleWithNothingCachedHasNoCachedRightsAndIsNotFetched() throws Exception {
        cacheState = DRMCacheState.NONE;

        // With nothing cached there are no rights, and getDRMContent is never called.
        assertFalse(wrapper.syncGetLicenseCachedRights(URL, false).isPresent());
        assertTrue(fetchedSchemes.isEmpty());
    }

    @Test
    public void contentThatIsNotProtectedIsFetchedAgainAsCleartext() {
        // INVALID_PARAMETER on the protected fetch is the case that triggers a second fetch as
        // CLEARTEXT.
        protectedFetchError = DRMError.INVALID_PARAMETER;

        final com.welravel.skystore.player.model.DrmContentOrErrorContainer result =
                wrapper.syncGetDrmContent(URL, false, true);

        // The content returned is the proxy's own instance, produced by the cleartext retry.
        assertSame(content, result.getDrmContent());
        assertNull(result.getDrmError());
        // The protected fetch comes first, then the cleartext retry.
        assertEquals(java.util.Arrays.asList(DRMScheme.PLAYREADY, DRMScheme.CLEARTEXT), fetchedSchemes);
    }

    @Test
    public void aProtectedFetchThatFailsOtherwiseIsNotRetried() {
        // Any other protected-fetch error is returned to the caller, with no retry.
        protectedFetchError = DRMError.IO_NETWORK_ERROR;

        final com.welravel.skystore.player.model.DrmContentOrErrorContainer result =
                wrapper.syncGetDrmContent(URL, false, true);

        assertNull(result.getDrmContent());
        assertEquals(DRMError.IO_NETWORK_ERROR, result.getDrmError());
        assertEquals(Collections.singletonList(DRMScheme.PLAYREADY), fetchedSchemes);
    }

    // == The device's agent ==

    private volatile boolean downloadStarted;
    /**
     * The volatile fields are written inside agent calls and read by the test thread while await
     * polls them.
     */
    private volatile boolean contentReleased;
    private volatile DRMContentListener contentListener;
    private DRMContent content;

    /**
     * Builds the agent, its download manager, rights and content as proxies. Each one answers by
     * method name and stores what the wrapper hands it in the fields above.
     */
    private DRMAgent agent() {
        final DownloadManager downloadManager = proxy(DownloadManager.class, (name, args) -> {
            switch (name) {
                // Marks the download as started and returns the fixed id.
                case "download": downloadStarted = true; return downloadId;
                case "cancelAllPendingDownloads": cancelAllCalls.incrementAndGet(); return null;
                case "getCacheState": return cacheState;
                // Any other call returns null, which proxy turns into false or 0 for primitive
                // return types.
                default: return null;
            }
        });
        // Any other rights call answers null, or false or 0 when the return type is primitive.
        final DRMRights rights = proxy(DRMRights.class, (name, args) ->
                name.equals("getDRMRightsType") ? cachedRights : name.equals("getEndDate") ? new Date(0) : null);
        content = proxy(DRMContent.class, (name, args) -> {
            switch (name) {
                // Two levels, the lower bit rate listed first, so the pick of 4000 is not simply
                // the first entry.
                case "getVideoQualityLevels": {
                    final DRMContent.VideoQualityLevel low = new DRMContent.VideoQualityLevel();
                    low.mBitRate = 1000;
                    final DRMContent.VideoQualityLevel high = new DRMContent.VideoQualityLevel();
                    high.mBitRate = 4000;
                    return java.util.Arrays.asList(low, high);
                }
                case "getSubtitleTracks": return new ArrayList<>();
                case "getAudioTracks": return new ArrayList<>();
                case "enableDownloadAndPlay": downloadRequest = (DRMContent.DownloadAndPlayRequest) args[0]; return UUID.randomUUID();
                case "setDownloadEventListener": downloadEvents = (DownloadManager.DownloadEventListener) args[0]; return null;
                case "setDRMContentListener": contentListener = (DRMContentListener) args[0]; return null;
                case "setLicenseAcquisitionURL": licenceUrlSet = (String) args[0]; return null;
                case "getAcquireRightsContext": return new DRMContent.AcquireRightsContext();
                // The callback fires synchronously before an already completed future is returned,
                // so the answer reaches the wrapper within the call itself.
                case "acquireRightsAsync": {
                    final DRMContent.AcquireRightsRequest request = (DRMContent.AcquireRightsRequest) args[0];
                    final DRMContent.AcquireRightsResult result = new DRMContent.AcquireRightsResult();
                    result.mDRMErrorReport.mDRMError = licenceServerError;
                    request.mAcquireRightsCallback.acquireRightsComplete(result);
                    return CompletableFuture.completedFuture(result);
                }
                case "getCachedDRMRights": return rights;
                case "release": contentReleased = true; return null;
                default: return null;
            }
        });
        return proxy(DRMAgent.class, (name, args) -> {
            switch (name) {
                case "getDRMContent": {
                    // The scheme is read from the last argument, whatever the other parameters
                    // are.
                    final DRMScheme scheme = (DRMScheme) args[args.length - 1];
                    fetchedSchemes.add(scheme);
                    // fetchError is checked before the scheme, so it fails every fetch.
                    if (fetchError != null) throw new DRMAgentException("fetch", fetchError);
                    if (scheme == DRMScheme.PLAYREADY && protectedFetchError != null) {
                        throw new DRMAgentException("fetch", protectedFetchError);
                    }
                    return content;
                }
                case "getDownloadManager": return downloadManager;
                case "getDRMAgentConfiguration": return configuration;
                default: return null;
            }
        });
    }

    /**
     * The throws clause lets an answer throw the agent's exception from inside the proxy.
     */
    private interface Answer {
        Object answer(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            // Object methods are answered here so proxies behave in lists and messages: equality
            // and hash by identity, and toString, like any other Object method, gives the
            // interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName();
                }
            }
            final Object value = answer.answer(method.getName(), args);
            // A null answer for a primitive return type could not be unboxed, so boolean gets
            // false and other non-void primitives get 0.
            if (value == null && method.getReturnType() == boolean.class) return false;
            if (value == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) return 0;
            return value;
        });
    }

    /**
     * Records each callback as a string in arrival order, in a synchronized list that the test
     * thread reads while another thread may add to it.
     */
    private static class RecordingCallback implements DrmContentDownloader.Callback {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override public void onDownloadFinished() { events.add("finished"); }
        @Override public void onDownloadFailed(DRMError e) { events.add("failed " + e); }
        /**
         * Only the percentage is recorded, and the byte counts are dropped.
         */
        @Override public void onDownloadProgressChanged(int progress, long bytes, long total) { events.add("progress " + progress); }
        @Override public void onDownloadCanceled() { events.add("canceled"); }
    }
}
