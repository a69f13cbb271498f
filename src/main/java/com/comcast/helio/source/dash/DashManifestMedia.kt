/*
 * Wraps an already parsed DASH manifest as a ManifestSource whose manifestUrl returns the guid,
 * not a URL.
 */
package com.comcast.helio.source.dash

import androidx.media3.exoplayer.dash.manifest.DashManifest
import app.stream.ManifestSource

internal class DashManifestMedia @JvmOverloads constructor(
    override val manifest: DashManifest,
    val guid: String = cl.i_2.a(26212),
) : ManifestSource {
    override val manifestUrl: String get() = guid
}
