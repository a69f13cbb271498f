/*
 * Names the stages of a prefetch, with ordinals following the declared order from Init to
 * InitPrefetching.
 */
package com.sky.core.player.sdk.prefetch

internal enum class PrefetchStep {
    Init,
    OVP,
    Drm,
    VAM,
    Ads,
    InitPrefetching
}
