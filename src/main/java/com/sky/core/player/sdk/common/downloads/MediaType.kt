package com.sky.core.player.sdk.common.downloads

/**
 * Enum constants defining types of media
 */
enum class MediaType {
    /**
     * Declaration order sets each constant's ordinal, so reordering or inserting changes ordinals.
     */
    VIDEO,
    AUDIO,
    SUBTITLE,
    IMAGE
}
