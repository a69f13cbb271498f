/*
 * Checks how DownloadItemData turns a media3 Download into the SDK's state and sizes. A helper
 * builds a Download in which only the state, the bytes downloaded, the percent and the failure
 * reason vary. One test maps each engine state through update, and the other derives kilobyte
 * sizes from the progress, which the item built by to() then turns into a percentage.
 */
package com.sky.core.player.sdk.common.downloads

import android.net.Uri
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The download states and sizes an engine download gives the SDK's download item. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the download data needs no app of its own
class DownloadItemDataTest {

    /**
     * Every call uses the same request id and URI, so the tests differ only in the arguments given
     * here.
     */
    private fun download(state: Int, bytes: Long = 0, percent: Float = 0f, failure: Int = Download.FAILURE_REASON_NONE): Download {
        val request = DownloadRequest.Builder("id-1", Uri.parse("http://127.0.0.1/m.mpd")).build()
        val progress = DownloadProgress().apply {
            bytesDownloaded = bytes
            percentDownloaded = percent
        }
        return Download(request, state, 0, 0, -1, 0, failure, progress)
    }

    @Test
    fun `engine states map to download states`() {
        // Each check reads the state from the value that update returns, so the order of these
        // calls does not matter to the checks.
        val data = DownloadItemData(contentId = "c1")
        assertEquals(DownloadState.Queued, data.update(download(Download.STATE_QUEUED)).state)
        // Restarting folds into Queued and stopped into Paused, so the seven engine states checked
        // here give six download states.
        assertEquals(DownloadState.Queued, data.update(download(Download.STATE_RESTARTING)).state)
        assertEquals(DownloadState.Paused, data.update(download(Download.STATE_STOPPED)).state)
        assertEquals(DownloadState.Downloading, data.update(download(Download.STATE_DOWNLOADING)).state)
        assertEquals(DownloadState.Downloaded, data.update(download(Download.STATE_COMPLETED)).state)
        // The failed download is given an unknown failure reason instead of the default of none.
        assertEquals(DownloadState.Failed, data.update(download(Download.STATE_FAILED, failure = Download.FAILURE_REASON_UNKNOWN)).state)
        assertEquals(DownloadState.Deleted, data.update(download(Download.STATE_REMOVING)).state)
    }

    @Test
    fun `progress gives the downloaded and estimated sizes, the item its percentage`() {
        val updated = DownloadItemData(contentId = "c1", estimatedBitrateBPS = 800)
            .update(download(Download.STATE_DOWNLOADING, bytes = 5_000_000, percent = 25f))
        // 5,000,000 bytes / 1,000 gives 5,000 KB downloaded, and at 25 percent the total is
        // estimated as 5,000 / 0.25 = 20,000 KB.
        assertEquals(5_000L, updated.availableDownloadSizeKb)
        assertEquals(20_000L, updated.estimatedTotalDownloadSizeKb)
        // The 800 bps estimate given at construction does not survive the update, which leaves 0.
        assertEquals(0, updated.estimatedBitrateBPS)

        val item = updated.to()
        assertEquals("c1", item.contentId)
        assertEquals(DownloadState.Downloading, item.state)
        // The figure 25 follows from 5,000 of 20,000 KB, and the copy shows that an estimated
        // total of 0 gives 0 percent.
        assertEquals(25, item.downloadPercentage)
        assertEquals(0, item.copy(estimatedTotalDownloadSizeKb = 0).downloadPercentage)
    }
}
