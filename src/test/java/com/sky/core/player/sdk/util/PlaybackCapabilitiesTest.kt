/*
 * Each check builds a HardwareCapabilitiesImpl from Robolectric's real services and wraps it in
 * PlaybackCapabilities, whose checker answers from a mutable set. A test shapes the device by
 * replacing the codec list, adding capability types and setting the default display's HDR types.
 * After any such change it builds a new instance, so no earlier build answers for the changed
 * device. The security state is handed to the hardware by reference, so changing its fields after
 * construction changes what that same hardware reports.
 */
package com.sky.core.player.sdk.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.MediaFormat
import android.view.Display
import androidx.media3.common.C
import com.sky.core.player.sdk.common.DeviceCapabilityChecker
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.VideoCodec
import display.DisplayManagerWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * PlaybackCapabilities over HardwareCapabilitiesImpl, as the SDK's flavour module joins them: the
 * device's codecs come from Robolectric's MediaCodecList, its display from the shadowed default
 * display, the HDCP levels from a MediaDrm. The codec types the implementation asks for are hidden
 * strings, so the codecs here are registered under the tokens the decoder stand-in hands out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackCapabilitiesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Starts empty, so every capability type is unsupported until a test adds it; no test here
     * removes one.
     */
    private val deviceCapabilities = mutableSetOf<DeviceCapabilityType>()
    private val securityState = SecurityState()

    // The device's capability list (a remote configuration in the SDK), answered per type.
    private val checker = object : DeviceCapabilityChecker {
        // Ignores the build properties and answers only from the set.
        override fun isCapabilitySupported(capabilityType: DeviceCapabilityType, buildPropProvider: BuildPropProvider) =
            capabilityType in deviceCapabilities
    }

    @After
    fun tearDown() {
        // Resets the shadow's codec list after each test, so codecs registered in one test do not
        // reach the next test in the same JVM.
        ShadowMediaCodecList.reset()
    }

    private class Codec(val name: String, val type: String, val encoder: Boolean = false)

    /**
     * MediaCodecList keeps the first list it reads for the process, so the device's codecs are
     * replaced as a whole: the shadow's list (and that cache) is reset before they are added.
     */
    private fun deviceCodecs(vararg codecs: Codec) {
        ShadowMediaCodecList.reset()
        for (codec in codecs) {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, codec.type) }
            // The encoder flag is set on both the codec info and its capabilities, so the two
            // agree about the codec's role.
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder()
                    .setName(codec.name)
                    .setIsEncoder(codec.encoder)
                    .setCapabilities(
                        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(format)
                            .setIsEncoder(codec.encoder)
                            .build()
                    )
                    .build()
            )
        }
    }

    private fun hardware(): HardwareCapabilitiesImpl {
        val displayManager = DisplayManagerWrapper(context)
        val sdkChecker = DefaultSdkVersionChecker()
        return HardwareCapabilitiesImpl(
            context = context,
            codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS),
            buildPropProvider = AndroidBuildPropProvider(),
            displayManager = displayManager,
            display4kChecker = create(context, displayManager),
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager,
            systemPropertiesProvider = ReflectivePropertyLookup(),
            mediaDrmCapabilities = MediaDrmCapabilities(MediaDrm(C.WIDEVINE_UUID), sdkChecker),
            sdkChecker = sdkChecker,
            testOverrides = securityState,
        )
    }

    private fun capabilities(hardware: HardwareCapabilitiesImpl = hardware()) =
        PlaybackCapabilities(AndroidBuildPropProvider(), checker, hardware)

    /**
     * Sets fixed luminance values and the given HDR types on the default display; called with no
     * types, the display reports no HDR type, which makes it an SDR-only display.
     */
    private fun defaultDisplayHdrTypes(vararg types: Int) {
        val display = context.getSystemService(android.hardware.display.DisplayManager::class.java)
            .getDisplay(Display.DEFAULT_DISPLAY)
        val shadowDisplay: ShadowDisplay = shadowOf(display)
        shadowDisplay.setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY, 1000f, 500f, 0.1f, *types)
    }

    @Test
    fun `the video codec follows the device's decoders`() {
        // With an empty codec list the video codec is VIDEO_H264, and adding a single decoder of
        // the 10301 type turns it into VIDEO_H265.
        deviceCodecs()
        assertEquals(VideoCodec.VIDEO_H264, capabilities().getVideoCodec())

        deviceCodecs(Codec("c2.video.decoder", cl.i_2.a(10301)))

        assertEquals(VideoCodec.VIDEO_H265, capabilities().getVideoCodec())
    }

    @Test
    fun `only a decoder counts for a codec type, not an encoder of it`() {
        // An encoder alone for the type leaves overridesAvc false, and adding a decoder of the
        // same type makes it true, so the check depends on the encoder flag.
        deviceCodecs(Codec("c2.video.encoder", cl.i_2.a(10301), encoder = true))
        assertFalse(hardware().overridesAvc())

        deviceCodecs(
            Codec("c2.video.encoder", cl.i_2.a(10301), encoder = true),
            Codec("c2.video.decoder", cl.i_2.a(10301)),
        )
        assertTrue(hardware().overridesAvc())
    }

    @Test
    fun `Dolby Digital Plus and AC-3 need both a decoder and the device's EAC3 capability`() {
        // Decoders alone enable neither format; both stay false until EAC3 joins the device set.
        // Removing the decoders then turns Dolby Digital Plus off again even with EAC3 still
        // present.
        deviceCodecs(Codec("c2.eac3.decoder", cl.i_2.a(10292)), Codec("c2.ac3.decoder", cl.i_2.a(10296)))

        assertFalse(capabilities().supportsDolbyDigitalPlus())
        assertFalse(capabilities().supportsAc3())

        deviceCapabilities += DeviceCapabilityType.EAC3
        assertTrue(capabilities().supportsDolbyDigitalPlus())
        assertTrue(capabilities().supportsAc3())

        deviceCodecs()
        assertFalse(capabilities().supportsDolbyDigitalPlus())
    }

    @Test
    fun `HDR types come from the display, only on a UHD device, and HDR playback needs a decoder too`() {
        defaultDisplayHdrTypes(Display.HdrCapabilities.HDR_TYPE_HDR10, Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION)

        // The display reports HDR10 and Dolby Vision, yet without UHD the list is only SDR; with
        // UHD it is ordered Dolby Vision, HDR10, then SDR last.
        assertEquals(listOf(HdrType.SDR), capabilities().getHdrTypes())

        deviceCapabilities += DeviceCapabilityType.UHD
        assertEquals(listOf(HdrType.DOLBY_VISION, HdrType.HDR_10, HdrType.SDR), capabilities().getHdrTypes())

        // HDR output holds with no decoders at all, while HDR playback also needs the 10302
        // decoder.
        deviceCodecs()
        assertTrue(hardware().overridesHdrOutput())
        assertFalse(hardware().overridesHdrPlayback())
        deviceCodecs(Codec("c2.hevc.decoder", cl.i_2.a(10302)))
        assertTrue(hardware().overridesHdrPlayback())
    }

    @Test
    fun `an SDR-only display gives no HDR output or playback`() {
        // Both the decoder and UHD are present, but the display reports no HDR type, so HDR output
        // and playback are both false and the list is only SDR.
        deviceCodecs(Codec("c2.hevc.decoder", cl.i_2.a(10302)))
        deviceCapabilities += DeviceCapabilityType.UHD
        defaultDisplayHdrTypes()

        assertEquals(listOf(HdrType.SDR), capabilities().getHdrTypes())
        assertFalse(hardware().overridesHdrOutput())
        assertFalse(hardware().overridesHdrPlayback())
    }

    @Test
    fun `the security state's HDCP and security levels win over the DRM's`() {
        // One hardware instance is kept across the state change, which shows the overrides are
        // read when each method is called.
        val hardware = hardware()
        // Robolectric's MediaDrm reports no level.
        assertEquals(HdcpLevel.HDCP_LEVEL_UNKNOWN, hardware.overrideMaxHdcpLevel())
        assertEquals(HdcpLevel.HDCP_LEVEL_UNKNOWN, hardware.overrideHdcpLevel())

        securityState.hdcpLevel = HdcpLevel.HDCP_V2_2
        securityState.capabilities = SecurityState.SecurityLevel.L1

        assertEquals(HdcpLevel.HDCP_V2_2, hardware.overrideMaxHdcpLevel())
        assertEquals("L1", hardware.overrideDrmSecurityLevel())
        // The connected level is the DRM's alone.
        assertEquals(HdcpLevel.HDCP_LEVEL_UNKNOWN, hardware.overrideHdcpLevel())
    }
}
