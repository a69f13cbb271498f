package com.sky.core.player.addon.common.metadata

/**
 * Verification details of an ad.
 *
 * **vendor** Name of the vendor
 * **javaScriptResource** Verification script resource
 * **trackingEvents** List of tracking events
 * **verificationParams** Verification parameters specific to the vendor
 */

data class VerificationDetails(
        var vendor: String? = null,
        var javaScriptResource: InteractiveFile? = null,
        var trackingEvents: List<TrackingEvent>? = emptyList(),
        var verificationParams: String? = null)
