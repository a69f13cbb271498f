/*
 * Builds at most one SimpleSignal from a value nested in the manifest, returning an empty list
 * when either nested step is null.
 */
package app.dash

import androidx.media3.exoplayer.dash.manifest.c_2
import app.signal.ManifestSignalParser

class DashSignalParser : ManifestSignalParser<c_2> {
        override fun parseSignals(manifest: c_2): List<SimpleSignal> {
            val info = manifest.l
                ?.f
                ?: return emptyList()

            return listOf(SimpleSignal(info.b))
        }
    }
