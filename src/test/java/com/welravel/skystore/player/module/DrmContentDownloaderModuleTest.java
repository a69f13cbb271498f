/*
 * Builds the downloader through DrmContentDownloaderModule over the app's own agent wrapper. It
 * then starts a download from a loopback port that no server answers and checks that exactly one
 * failure is reported.
 */
package com.welravel.skystore.player.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.player.drm.DrmAgentWrapper14;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.player.drm.DrmContentDownloader;
import com.lannebex.drmagent.DRMError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The downloader as the app builds it, over the app's own DRM agent: a download whose content no
 * server answers fails, reported once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
public class DrmContentDownloaderModuleTest {

    @Test
    public void aDownloadWhoseContentNoServerAnswersFails() {
        LocalApp.noAgentYet();
        // The module must hand out the DrmAgentWrapper14 variant, the same class the proxied-agent
        // test drives.
        assertTrue(DrmAgentWrapperModule.drmAgentWrapper() instanceof DrmAgentWrapper14);

        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        DrmContentDownloaderModule.drmContentDownloader().startDownload(
                "http://127.0.0.1:1/media/title.m3u8", false, null, new DrmContentDownloader.Callback() {
                    @Override public void onDownloadFinished() { events.add("finished"); }
                    @Override public void onDownloadFailed(DRMError e) { events.add("failed " + e); }
                    @Override public void onDownloadProgressChanged(int p, long b, long t) { events.add("progress"); }
                    @Override public void onDownloadCanceled() { events.add("canceled"); }
                });
        // await returns at the first event, and settle then lets pending work finish, so a second
        // report would show up in the assert below.
        LocalApp.await(() -> !events.isEmpty(), "the download's report");
        LocalApp.settle();

        // The failure matches the proxied agent's not-found case: the fetch error is reported as
        // UNEXPECTED_CONTENT_ERROR.
        assertEquals(Collections.singletonList("failed UNEXPECTED_CONTENT_ERROR"), events);
    }
}
