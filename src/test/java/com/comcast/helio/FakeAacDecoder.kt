package com.comcast.helio

import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Registers an AAC decoder with Robolectric's codec list, so that the player finds the test
 * streams' audio playable and selects it; it hands each input buffer on as output.
 */
object FakeAacDecoder {
    private const val NAME = "test.aac.decoder"

    fun install() {
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                        .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                            profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC
                        }))
                        .build()
                )
                .build()
        )
        ShadowMediaCodec.addDecoder(
            NAME,
            ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) }
        )
    }
}
