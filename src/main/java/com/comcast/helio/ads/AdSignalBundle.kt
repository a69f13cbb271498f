/*
 * Wraps time–message pairs as a typed signal, defaulting its id to a random UUID.
 */
package com.comcast.helio.ads

import app.signal.TypedSignal
import java.util.UUID

data class AdSignalBundle(
    override val data: List<Pair<Long, String>>,
    override val id: String = UUID.randomUUID().toString()
) : TypedSignal<List<Pair<Long, String>>> {
    init {
        // Empty data throws IllegalArgumentException at construction.
        require(data.isNotEmpty()) { cl.i_2.a(12600) }
    }

    val entries: List<Pair<Long, String>>
        get() = data
}
