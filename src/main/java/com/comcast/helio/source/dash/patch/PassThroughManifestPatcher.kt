/*
 * No-op ManifestPatcher: URIs come back unchanged, the fallback flag is ignored, and parsing never
 * reads the stream but returns the supplied default parser's result.
 */
package com.comcast.helio.source.dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import java.io.InputStream

class PassThroughManifestPatcher : ManifestPatcher {
    override fun rewriteUrl(uri: Uri): Uri = uri

    override fun parseManifest(
            uri: Uri,
            data: InputStream,
            def: (Uri) -> DashManifest
    ): DashManifest = def(uri)

    override fun setFallbackEnabled(fallback: Boolean) {}
}
