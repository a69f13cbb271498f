/*
 * Passes the chosen audio track metadata to an addon's onAudioTrackChanged each time it is
 * invoked.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.data.track.AudioTrackMetadata

internal class NativePlayerDidSetAudioTrackNotification(
    private val audioTrack: AudioTrackMetadata
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.onAudioTrackChanged(audioTrack)
}
