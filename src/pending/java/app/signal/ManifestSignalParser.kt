package app.signal

import androidx.media3.exoplayer.offline.v_2

/**
 * Turns one manifest type T into signals; the result may be an empty list.
 */
interface ManifestSignalParser<T : v_2<*>> {
    fun parseSignals(manifest: T): List<TypedSignal<*>>
}
