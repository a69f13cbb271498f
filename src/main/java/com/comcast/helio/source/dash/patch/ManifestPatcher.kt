/*
 * Contract for rewriting manifest URIs, building a DashManifest from a URI, data stream and
 * default parser function, and toggling a fallback flag.
 */
package com.comcast.helio.source.dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import java.io.InputStream

interface ManifestPatcher {
    fun rewriteUrl(uri: Uri): Uri
    fun parseManifest(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest
    fun setFallbackEnabled(fallback: Boolean)
}
