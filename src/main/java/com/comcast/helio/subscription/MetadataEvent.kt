/*
 * Event carrying media3 Metadata and a nullable EventTime; metadata2 returns that same Metadata.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Metadata

data class MetadataEvent(val eventTime: EventTime?, val metadata: Metadata) : Event() {
    val metadata2: Metadata get() = metadata
}
