/*
 * Probes the device for playback capabilities by answering the override queries it inherits. Audio
 * checks pair a decoder lookup in MediaCodecList with a Media3 AudioCapabilities encoding test,
 * plus AudioManager parameter strings when a feature check passes. HDCP and DRM answers come from
 * the MediaDrm wrapper, with the injected SecurityState taking precedence for max HDCP level and
 * security level when it holds values. HDR, 4K and memory answers use the HDR type list, the
 * display checker and ActivityManager. No results are stored here, so each call queries the system
 * again.
 */
package com.sky.core.player.sdk.util

import android.app.ActivityManager
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.media3.exoplayer.audio.AudioCapabilities
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.findMatchingDevice
import com.sky.core.player.sdk.data.DrmType
import app.feature.DeviceFeatures

/**
 * Default implementation of [TestOverrides] based on the device's hardware.
 *
 * This class checks the device's hardware capabilities for supporting
 * audio and video formats, DRM, displays and memory.
 *
 * @param context The Android context, used for system services and capability lookups.
 */
internal class HardwareCapabilitiesImpl(
    private val context: Context,
    private val codecs: MediaCodecList,
    private val buildPropProvider: BuildPropProvider,
    private val displayManager: display.DisplayManagerWrapper,
    private val display4kChecker: DisplayChecker,
    private val audioManager: AudioManager,
    private val systemPropertiesProvider: PropertyLookup,
    private val mediaDrmCapabilities: MediaDrmCapabilities,
    private val sdkChecker: SdkVersionChecker,
    private val testOverrides: SecurityState,
    private val getAudioCapabilities: () -> AudioCapabilities = { AudioCapabilities.getCapabilities(context) },
) : AbstractHardwareCapabilities(
    context,
    displayManager,
    systemPropertiesProvider,
    sdkChecker
) {

    companion object {
        @JvmField
        val TAG: String? = null

        init {
            cl.i_2.a(HardwareCapabilitiesImpl::class.java, 709)
        }
    }

    // True if a decoder accepts the first MIME type, or else if AC-4 encoding is supported; the
    // encoding lookup runs only when the decoder check fails.
    override fun overridesDolbyDigitalPlus(): Boolean =
        supportsMimeType(cl.i_2.a(10292)) ||
            supportsAudioEncoding(cl.i_2.a(10293), AudioFormat.ENCODING_AC4)

    override fun overridesDolbyAtmos(): Boolean =
        supportsMimeType(cl.i_2.a(10294))
            || supportsAudioEncoding(cl.i_2.a(10295), AudioFormat.ENCODING_E_AC3_JOC)

    override fun overridesAc3(): Boolean =
        supportsMimeType(cl.i_2.a(10296))
            || supportsAudioEncoding(cl.i_2.a(10297), AudioFormat.ENCODING_AC3)

    override fun overridesDts(): Boolean =
        supportsMimeType(cl.i_2.a(10298))
            || supportsAudioEncoding(cl.i_2.a(10299), AudioFormat.ENCODING_AC3)

    // Reports the currently connected HDCP level straight from the DRM wrapper, without consulting
    // testOverrides, unlike overrideMaxHdcpLevel.
    override fun overrideHdcpLevel(): HdcpLevel {
        val currentSecurityLevel = mediaDrmCapabilities.getConnectedHdcpLevel2()
        return currentSecurityLevel
    }

    // A DrmType counts as supported only when findMatchingDevice returns a non-null match for this
    // device's build properties.
    override fun overridesDrm(drmType: DrmType): Boolean {
        val isDrmDeviceMatch = findMatchingDevice(context, buildPropProvider, drmType)
        return isDrmDeviceMatch != null
    }

    override fun overridesAvc(): Boolean = supportsMimeType(cl.i_2.a(10301))

    // Needs both a decoder for the given MIME type and at least one non-SDR entry in
    // overrideHdrTypes.
    override fun overridesHdrPlayback(): Boolean =
        supportsMimeType(cl.i_2.a(10302)) &&
            hasHdrTypes()

    override fun overridesDisplay4k(): Boolean = display4kChecker.is4kDisplay()

    // Combines overridesDolbyAtmos and overridesDolbyDigitalPlus with E_AC3_JOC and AC4 encoding
    // checks under one codec name; the first true result ends evaluation.
    override fun overridesDolbyAudioAny(): Boolean =
        overridesDolbyAtmos() || overridesDolbyDigitalPlus() ||
            supportsAudioEncoding(
                cl.i_2.a(10303),
                AudioFormat.ENCODING_E_AC3_JOC
            ) ||
            supportsAudioEncoding(cl.i_2.a(10303), AudioFormat.ENCODING_AC4)

    // Any one of three conditions makes the result true: API level at least M or at least four
    // processors, a device not flagged low-RAM, or a per-app memory class of 128 MB or more.
    // Example: an API 21 dual-core low-RAM device with memoryClass 96 returns false.
    override fun overridesSufficientMemory(): Boolean {
        val activityManager = context.getSystemService(cl.i_2.a(10304)) as ActivityManager
        var readyMemory: Boolean =
            sdkChecker.isSdkAtLeast(Build.VERSION_CODES.M) || (Runtime.getRuntime().availableProcessors() >= 4)
        readyMemory = readyMemory || !activityManager.isLowRamDevice
        readyMemory = readyMemory || activityManager.memoryClass >= 128

        return readyMemory
    }

    // testOverrides.hdcpLevel wins when non-null; otherwise the DRM wrapper's maximum level is
    // queried.
    override fun overrideMaxHdcpLevel(): HdcpLevel =
        testOverrides.hdcpLevel ?: mediaDrmCapabilities.getMaxHdcpLevel2()

    // The override's hwValue wins when capabilities and hwValue are both non-null; otherwise the
    // wrapper's HDCP version string is returned.
    override fun overrideDrmSecurityLevel(): String =
        testOverrides.capabilities?.hwValue ?: mediaDrmCapabilities.getHdcpVersion()

    override fun overridesHdrOutput(): Boolean = hasHdrTypes()

    // True if any reported HDR type other than SDR is present; an empty list gives false.
    private fun hasHdrTypes(): Boolean =
        overrideHdrTypes().any { it != HdrType.SDR }

    // The format carries only the MIME type, so isFormatSupported tests the bare type with no
    // size, rate or profile keys set.
    private fun createMediaFormat(mimeType: String): MediaFormat {
        val mediaFormat = MediaFormat()
        mediaFormat.setString(cl.i_2.a(10285), mimeType)
        return mediaFormat
    }

    // Scans decoders only. A decoder that lists the type, compared case-insensitively, must also
    // accept the bare format. If it rejects it, break ends that decoder's type list and the scan
    // moves to the next decoder.
    private fun supportsMimeType(mimeType: String): Boolean {
        val listOfCodecInfo = codecs.codecInfos
        for (codecInfo in listOfCodecInfo) {
            if (!codecInfo.isEncoder) {
                val listOfMimes = codecInfo.supportedTypes
                for (type in listOfMimes) {
                    if (type.equals(mimeType, true)) {
                        val capabilities =
                            codecInfo.getCapabilitiesForType(mimeType)
                        if (capabilities.isFormatSupported(createMediaFormat(mimeType))) {
                            return true
                        }
                        break
                    }
                }
            }
        }
        return false
    }

    // Also accepts encodings reported by the audio manager's parameters when the feature check passes.
    private fun supportsAudioEncoding(codec: String, encoding: Int): Boolean {
        // The supplier runs on every call; by default it asks Media3 for the current audio
        // capabilities again.
        val capabilities = getAudioCapabilities.invoke()
        val supportedByMediaCodec: Boolean =
            capabilities.supportsEncoding(encoding)
        // Without the feature, only the Media3 check counts. With it, the parameter string is also
        // searched for the codec name after one of the fixed prefixes, followed by '|' or ';'.
        if (DeviceFeatures.isFeatureSupported(context)) {
            val parameters = audioManager.getParameters(cl.i_2.a(10288))
            return supportedByMediaCodec || parameters.contains("${cl.i_2.a(10289)}$codec|") ||
                parameters.contains("${cl.i_2.a(10290)}$codec|") ||
                parameters.contains("${cl.i_2.a(10291)}$codec;") ||
                parameters.contains("${cl.i_2.a(10290)}$codec;")
        }
        return supportedByMediaCodec
    }
}
