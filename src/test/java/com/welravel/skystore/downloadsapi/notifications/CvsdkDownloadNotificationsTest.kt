package com.welravel.skystore.downloadsapi.notifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import app.download.PlaybackConfig.ManifestFormat
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.welravel.skystore.player.PlayerApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder

/**
 * The download notifications the SDK asks the app's download handler for: a progress one while an
 * item downloads and a done one when it has. (A deleted item's notification is cancelled through the
 * notification service, which the handler looks up by a hidden name: not while the decoders decode
 * nothing.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class CvsdkDownloadNotificationsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val handler = CvsdkDownloadHandler(context).downloadNotificationsHandler

    private fun item(state: DownloadState, availableKb: Long = 500L) = DownloadItem(
        id = "d-1", url = "http://127.0.0.1:8099/film.mpd", contentId = "c-1", assetId = "a-1", state = state,
        transport = ManifestFormat.DASH, availableDownloadSizeKb = availableKb, estimatedTotalDownloadSizeKb = 2000L,
        metaData = hashMapOf(
            StringDecoder.decode(15291) to "The Film", StringDecoder.decode(15292) to "Downloading",
            StringDecoder.decode(15296) to "Downloaded", StringDecoder.decode(15297) to "The Film"
        )
    )

    @Test
    fun showsTheProgressOfTheDownloadingItem() {
        val notification = handler.buildInProgressNotification(listOf(item(DownloadState.Queued), item(DownloadState.Downloading)))!!
        assertEquals(25, notification.extras.getInt(NotificationCompat.EXTRA_PROGRESS))
        assertEquals(100, notification.extras.getInt(NotificationCompat.EXTRA_PROGRESS_MAX))
        assertEquals("The Film", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertNotNull(notification.contentIntent)
    }

    @Test
    fun doneAndOtherStates() {
        val done = handler.buildNotification(item(DownloadState.Downloaded, 2000L), 4)!!
        assertTrue(done.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals("Downloaded", done.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        assertNull(handler.buildNotification(item(DownloadState.Failed), 4))
        // Nothing downloading: no progress notification.
        assertNull(handler.buildInProgressNotification(listOf(item(DownloadState.Paused))))
        // Progress not yet known: an indeterminate bar at 0.
        val starting = handler.buildInProgressNotification(listOf(item(DownloadState.Downloading, 0L)))!!
        assertTrue(starting.extras.getBoolean(NotificationCompat.EXTRA_PROGRESS_INDETERMINATE))
    }

    /** A download shown in progress, then done: its done notification can be dismissed and has no progress bar. */
    @Test
    fun theDoneNotificationAfterTheProgressOneCanBeDismissed() {
        handler.buildInProgressNotification(listOf(item(DownloadState.Downloading)))!!
        val done = handler.buildNotification(item(DownloadState.Downloaded, 2000L), 4)!!
        assertTrue(done.flags and Notification.FLAG_ONGOING_EVENT == 0)
        assertEquals(0, done.extras.getInt(NotificationCompat.EXTRA_PROGRESS_MAX))
    }
}
