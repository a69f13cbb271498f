package com.welravel.skystore.player.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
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
 * The downloader as the app builds it. Here there is no device DRM, so no agent is created and
 * the module falls back to the no-op wrapper: a download fails at once instead of hanging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
public class DrmContentDownloaderModuleTest {

    @Test
    public void withoutTheDevicesDrmADownloadFailsAsUnexpectedContent() {
        assertEquals(DrmAgentWrapper.NO_OP, DrmAgentWrapperModule.drmAgentWrapper());

        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        DrmContentDownloaderModule.drmContentDownloader().startDownload(
                "http://127.0.0.1:8099/media/title.m3u8", false, null, new DrmContentDownloader.Callback() {
                    @Override public void onDownloadFinished() { events.add("finished"); }
                    @Override public void onDownloadFailed(DRMError e) { events.add("failed " + e); }
                    @Override public void onDownloadProgressChanged(int p, long b, long t) { events.add("progress"); }
                    @Override public void onDownloadCanceled() { events.add("canceled"); }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("failed UNEXPECTED_CONTENT_ERROR"), events);
    }
}
