package dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.c_2
import com.comcast.helio.source.dash.patch.a_2
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.q_2
import java.io.InputStream

/**
 * Routes calls to the delegate unless the manifest resolves to the q_2.e_2 variant.
 */
internal class VariantFilteringPatcher(
    private val delegate: a_2,
    private val playbackType: CommonPlaybackType,
    private val variant: q_2
) : a_2 {

    /**
     * Resolved again on every call, from the URI string and the stored variant's settings.
     */
    private fun resolveVariant(manifestUri: Uri): q_2 =
        q_2.b(
            manifestUri.toString(),
            playbackType,
            variant.f(),
            variant.d()
        )

    override fun a(uri: Uri): Uri {
        // For the q_2.e_2 variant the URI is returned unchanged and the delegate is not asked.
        return when (resolveVariant(uri)) {
            is q_2.e_2 -> uri
            else -> delegate.a(uri)
        }
    }

    override fun b(
        manifestUri: Uri,
        data: InputStream,
        def: (Uri) -> c_2
    ): c_2 {
        // For the q_2.e_2 variant the supplied def parser handles the manifest and data is left
        // unread.
        return when (resolveVariant(manifestUri)) {
            is q_2.e_2 -> def(manifestUri)
            else -> delegate.b(manifestUri, data, def)
        }
    }

    /**
     * Always forwarded, whatever the variant.
     */
    override fun c(fallback: Boolean) {
        delegate.c(fallback)
    }

}
