package com.sky.core.player.sdk.common

/**
 * Enum Class PlaybackTrigger. Trigger for the Playback
 */
enum class PlaybackTrigger {
    /**
     * Reordering constants changes their ordinals, which any ordinal-based storage would notice.
     */
    BINGE,
    STANDARD,
    ASSET_RETRY,
    VPF_RETRY,
    ERROR_RETRY,
    AUTOPLAY,
    PRE_FETCH,
    LIVE_PREVIEW,
    IMMERSIVE_HIGHLIGHTS,
    MINI_PLAYER,
    UMV_REFRESH
}
