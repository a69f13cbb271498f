package com.sky.core.player.sdk.common

/**
 * Enum Class DecoderFlag
 *
 * Operational decoder flags
 *
 * @enum DecoderFlag
 */
@Suppress("UNUSED")
enum class DecoderFlag {
    /**
     * Reordering constants changes their ordinals, which any ordinal-based storage would notice.
     */
    INTERNAL_ALLOWLIST,
    USE_MAX_DEVICE_LEVEL,
    FORCE_SW_DECODING
}
