/*
 * Passes the selected subtitle track metadata to an addon's onTextTrackChanged each time it is
 * invoked on one.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.data.track.SubtitleTrackMetadata

internal class NativePlayerDidSetTextTrackNotification(
    private val textTrack: SubtitleTrackMetadata
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.onTextTrackChanged(textTrack)
}
