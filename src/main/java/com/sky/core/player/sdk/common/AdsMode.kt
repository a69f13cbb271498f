/*
 * Whether playback stops at ads or includes them.
 */
package com.sky.core.player.sdk.common

enum class AdsMode {
    STOP_AT_ADS,

    INCLUDE_ADS,
}
