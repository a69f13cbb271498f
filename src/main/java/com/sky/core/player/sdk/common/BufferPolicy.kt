package com.sky.core.player.sdk.common

/**
 * Enum Class BufferPolicy
 *
 * Buffer level policy
 *
 * @enum BufferPolicy
 *
 */
enum class BufferPolicy {
    /**
     * Reordering constants changes their ordinals, which any ordinal-based storage would notice.
     */
    DEFAULT,
    EXTENDED,
    INFINITE
}
