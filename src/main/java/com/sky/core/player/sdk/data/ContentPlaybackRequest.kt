package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * assetType overrides SessionItem's; only contentId and assetType are required, and pin defaults
 * to null.
 */
data class ContentPlaybackRequest(
    val contentId: String,
    val providerVariantId: String? = null,
    override val assetType: PlaybackType,
    val pin: String? = null,
    val isPinOverride: Boolean = false,
    val journeyContext: PlaybackTrigger? = null
) : SessionItem(assetType) {
    /** [contentId] under the name the OVP provider and the playout mappers read. */
    val contentIdValue: String get() = contentId

    /** [providerVariantId] under the name the OVP provider and the playout mappers read. */
    val providerVariantIdValue: String? get() = providerVariantId
}
