/*
 * Extracts typed signals from a filterable manifest of type T.
 */
package app.signal

import androidx.media3.exoplayer.offline.FilterableManifest

interface ManifestSignalParser<T : FilterableManifest<*>> {
    fun parseSignals(manifest: T): List<TypedSignal<*>>
}
