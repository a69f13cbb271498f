package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * Sealed, so subclasses must share this module and package, letting when-checks be exhaustive.
 */
sealed class SessionItem(
    open val assetType: PlaybackType
) {
    /** [assetType] under the name the session and OVP code read. */
    val playbackType: PlaybackType get() = assetType
}
