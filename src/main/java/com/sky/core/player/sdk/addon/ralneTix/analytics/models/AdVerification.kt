/*
 * Models one ad verification entry for serialization and, at construction time, derives a
 * player-side verification extension from it. The derivation reads only the vendor, the JavaScript
 * resources, the verification parameters and the tracking events.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import com.sky.core.player.addon.common.metadata.AdExtension
import com.sky.core.player.addon.common.metadata.InteractiveFile
import com.sky.core.player.addon.common.metadata.TrackingEventType
import com.sky.core.player.addon.common.metadata.VerificationDetails
import kotlinx.serialization.Transient
import strings.StringDecoder

/**
 * Only vendor is required; every other field defaults to null when absent from the input.
 */
@kotlinx.serialization.Serializable
data class AdVerification(
    val vendor: String,
    val javaScriptResource: List<JavaScriptResource>? = null,
    val verificationParameters: String? = null,
    val executableResource: List<ExecutableResource>? = null,
    val trackingEvents: List<TrackingEvent>? = null,
) {
    // One verification extension holding a detail entry per JavaScript resource, all sharing the same tracking events
    @Transient
    val verificationMetadata: AdExtension.VerificationExtension? = javaScriptResource?.let {
        // Nullable uri, apiFramework and browserOptional pass through unchanged.
        val files = it.map {
            InteractiveFile(
                it.uri,
                it.apiFramework,
                it.browserOptional
            )
        }
        // Null trackingEvents becomes an empty list, so each detail gets a non-null list.
        val events = trackingEvents?.map {
            // An event with no name falls back to a decoded default before the type lookup.
            val eventType = TrackingEventType.fromValue(it.event ?: StringDecoder.decode(12118))
            com.sky.core.player.addon.common.metadata.TrackingEvent(it.url, eventType)
        } ?: emptyList()
        // With an empty resource list the extension has no details; the property is null only when
        // javaScriptResource is null.
        AdExtension.VerificationExtension(
            files.map {
                VerificationDetails(
                    vendor = vendor,
                    javaScriptResource = it,
                    trackingEvents = events,
                    verificationParams = verificationParameters
                )
            }.toMutableList()
        )
    }

    /**
     * All nested fields default to null, so a missing key decodes without error.
     */
    @kotlinx.serialization.Serializable
    data class JavaScriptResource(
        val apiFramework: String? = null,
        val browserOptional: String? = null,
        val uri: String? = null,
    )

    @kotlinx.serialization.Serializable
    data class ExecutableResource(
        val apiFramework: String? = null,
        val type: String? = null,
        val uri: String? = null,
    )

    @kotlinx.serialization.Serializable
    data class TrackingEvent(
        val event: String? = null,
        val url: String? = null,
    )
}
