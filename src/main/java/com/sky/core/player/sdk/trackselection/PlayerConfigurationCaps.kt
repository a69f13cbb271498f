package com.sky.core.player.sdk.trackselection

import com.sky.core.player.sdk.data.PlayerConfiguration

/** The configured [PlayerConfiguration.videoQualityCap], under the name the cap selector reads. */
internal val PlayerConfiguration.audioSelection: VideoQualityCap
    get() = videoQualityCap

/**
 * The bitrate cap for mobile networks ([PlayerConfiguration.mobileNetworkThrottleBitrate]), under
 * the name the cap selector reads.
 */
internal val PlayerConfiguration.cacheBytesLimit: Long?
    get() = mobileNetworkThrottleBitrate
