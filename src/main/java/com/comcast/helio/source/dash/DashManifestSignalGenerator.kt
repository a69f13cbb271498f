/*
 * Turns a filterable manifest into typed signals. It runs every parser in extractors over the
 * manifest and concatenates their results in list order. An empty parser list gives an empty
 * result, and each call builds a new list.
 */
package com.comcast.helio.source.dash

import androidx.media3.exoplayer.offline.FilterableManifest
import app.signal.ManifestSignalParser
import app.signal.SignalSource
import app.signal.TypedSignal

class DashManifestSignalGenerator<T : FilterableManifest<*>>(
    private val extractors: List<ManifestSignalParser<T>>
) : SignalSource<T> {

    override fun toSignals(source: T): List<TypedSignal<*>> {
        return mutableListOf<TypedSignal<*>>().apply {
            extractors.forEach { this += it.parseSignals(source) }
        }
    }
}
