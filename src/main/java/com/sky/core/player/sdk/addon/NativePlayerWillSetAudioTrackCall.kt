/*
 * Stateless singleton that calls nativePlayerWillSetAudioTrack on whichever AddonListener it is
 * invoked with.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal object NativePlayerWillSetAudioTrackCall : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.nativePlayerWillSetAudioTrack()
}
