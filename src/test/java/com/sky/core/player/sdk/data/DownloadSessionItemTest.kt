package com.sky.core.player.sdk.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A downloaded item keeps its DRM type in its metadata, where playing it reads it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadSessionItemTest {
    @Test
    fun aDownloadedItemReadsBackTheDrmTypeItWasMadeWith() {
        val item = DownloadSessionItem("http://127.0.0.1:8099/media/title.mpd", 1L, "asset-1", DrmType.Widevine)
        assertEquals(DrmType.Widevine, item.getDrmType())
    }
}
