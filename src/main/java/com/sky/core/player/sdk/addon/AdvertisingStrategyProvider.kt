/*
 * Chooses the ad insertion mode for each playback type.
 */
package com.sky.core.player.sdk.addon

import ads3.AdInsertionMode
import com.sky.core.player.addon.common.playout.CommonPlaybackType

interface AdvertisingStrategyProvider {
    fun strategyForType(playbackType: CommonPlaybackType): AdInsertionMode
}
