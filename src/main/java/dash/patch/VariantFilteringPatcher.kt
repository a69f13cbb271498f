package dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.StreamSpec
import java.io.InputStream

/**
 * Routes calls to the delegate unless the manifest resolves to the StreamSpec.LiveSource variant.
 */
internal class VariantFilteringPatcher(
    private val delegate: ManifestPatcher,
    private val playbackType: CommonPlaybackType,
    private val variant: StreamSpec
) : ManifestPatcher {

    /**
     * Resolved again on every call, from the URI string and the stored variant's settings.
     */
    private fun resolveVariant(manifestUri: Uri): StreamSpec =
        StreamSpec.factory.create(
            manifestUri.toString(),
            playbackType,
            variant.vcodec,
            variant.colorSpace
        )

    override fun rewriteUrl(uri: Uri): Uri {
        // For the StreamSpec.LiveSource variant the URI is returned unchanged and the delegate is not asked.
        return when (resolveVariant(uri)) {
            is StreamSpec.LiveSource -> uri
            else -> delegate.rewriteUrl(uri)
        }
    }

    override fun parseManifest(
        manifestUri: Uri,
        data: InputStream,
        def: (Uri) -> DashManifest
    ): DashManifest {
        // For the StreamSpec.LiveSource variant the supplied def parser handles the manifest and data is left
        // unread.
        return when (resolveVariant(manifestUri)) {
            is StreamSpec.LiveSource -> def(manifestUri)
            else -> delegate.parseManifest(manifestUri, data, def)
        }
    }

    /**
     * Always forwarded, whatever the variant.
     */
    override fun setFallbackEnabled(fallback: Boolean) {
        delegate.setFallbackEnabled(fallback)
    }

}
