package dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.sky.core.player.addon.common.StreamSpec
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.InputStream

/**
 * The live item's patcher for a live preroll: manifests of plain live sources (the preroll's ads)
 * pass through untouched, a timeshift channel's manifest goes to the live patcher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VariantFilteringPatcherTest {

    /** Records what reaches the live patcher and marks the URLs it rewrites. */
    private class RecordingPatcher : ManifestPatcher {
        val calls = mutableListOf<String>()
        override fun rewriteUrl(uri: Uri): Uri {
            calls += "rewrite $uri"
            return Uri.parse("$uri?patched")
        }
        override fun parseManifest(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest {
            calls += "parse $uri"
            return def(uri)
        }
        override fun setFallbackEnabled(fallback: Boolean) {
            calls += "fallback $fallback"
        }
    }

    // A timeshift channel's path ends as the stand-in decoder gives its hidden suffix (s14880).
    private val channel = "http://127.0.0.1/live/channel/s14880"
    private val ad = "http://127.0.0.1/ads/a1/manifest.mpd"

    @Test
    fun adManifestsPassThroughAndTheChannelsGoToTheLivePatcher() {
        val live = RecordingPatcher()
        val variant = StreamSpec.factory.create(channel, CommonPlaybackType.Linear)
        val patcher = VariantFilteringPatcher(live, CommonPlaybackType.Linear, variant)

        assertEquals(ad, patcher.rewriteUrl(Uri.parse(ad)).toString())
        assertEquals("$channel?patched", patcher.rewriteUrl(Uri.parse(channel)).toString())
        patcher.setFallbackEnabled(true)

        assertEquals(listOf("rewrite $channel", "fallback true"), live.calls)
    }
}
