/*
 * Event carrying the player's new audio capabilities after they change.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.audio.AudioCapabilities

data class AudioCapabilitiesChanged(val newAudioCapabilties: AudioCapabilities) : Event() {
}
