/*
 * Event pairing an optional Uri with a FilterableManifest of any type.
 */
package com.comcast.helio.subscription

import android.net.Uri
import androidx.media3.exoplayer.offline.FilterableManifest

data class AdManifestSource(val uri: Uri?, val manifest: FilterableManifest<*>) : Event()
