package com.sky.core.player.sdk.trackselection

import android.os.Parcelable
import com.sky.core.player.sdk.util.HdcpLevel
import kotlinx.parcelize.Parcelize

/**
 * Defines a set restrictions on the video quality.
 *
 * Track selection will ensure the selected video track adheres to all restrictions defined by
 * the applied [VideoQualityCap].
 */
sealed class VideoQualityCap : Parcelable {

    /**
     * Width defaults to null, while height must always be given.
     */
    @Parcelize
    data class ResolutionCap(
        val widthPixels: Int? = null,
        val heightPixels: Int,
    ): VideoQualityCap() {
        /** [widthPixels] under the name QualityCap reads. */
        val width: Int? get() = widthPixels

        /** [heightPixels] under the name QualityCap reads. */
        val height: Int get() = heightPixels
    }

    /**
     * The constructor is internal, so only this module can create a bitrate cap, while any caller
     * can read maxVariantBps.
     */
    @Parcelize
    data class BitrateCap internal constructor(
        val maxVariantBps: Int
    ): VideoQualityCap() {
        /** [maxVariantBps] under the name the track selectors read. */
        val maxBitrate: Int get() = maxVariantBps
    }

    @Parcelize
    data class DrmVideoQualityCap (
        val drmSecurityLevel: DrmSecurityLevel,
        val minHdcpVersion: HdcpVersion? = null,
        val videoQualityCap: VideoQualityCap
    ) : VideoQualityCap() {

        /** [videoQualityCap] under the name QualityCap reads. */
        val videoCap: VideoQualityCap get() = videoQualityCap

        /**
         * A DRM cap may wrap only a resolution, bitrate or unlimited cap; wrapping another DRM cap
         * throws IllegalArgumentException at construction.
         */
        init {
            videoQualityCap.requireNoDrmCap(cl.i_2.a(27188))
        }

        /**
         * Public enum of DRM security levels available.
         */
        enum class DrmSecurityLevel {
            /**
             * Software - DRM security level backed by software.
             */
            Software,

            /**
             * Hardware - DRM security level backed by hardware.
             */
            Hardware;

            companion object {

                /**
                 * Converts a hardware security level value into a [DrmSecurityLevel].
                 *
                 * @param hwValue The value of the hardware security level
                 * @return [DrmSecurityLevel?] or null if input is unknown
                 */
                fun fromHwValue(hwValue: String): DrmSecurityLevel? {
                    // Any string other than the three matched values returns null, so callers must
                    // handle an unrecognised security level.
                    return when (hwValue) {
                        cl.i_2.a(35139) -> Hardware
                        cl.i_2.a(35137), cl.i_2.a(35138) -> Software
                        else -> null
                    }
                }
            }
        }

        /**
         * Public enum of HDCP versions.
         */
        enum class HdcpVersion {
            /**
             * Constants are declared from the lowest version to the highest.
             */
            HDCP_V1,
            HDCP_V2,
            HDCP_V2_1,
            HDCP_V2_2,
            HDCP_V2_3;

            companion object {

                /**
                 * Converts a [HdcpLevel] into the matching [HdcpVersion].
                 *
                 * @return [HdcpVersion?] or null if input is not HDCP
                 */
                fun fromPlayerLevel(level: HdcpLevel): HdcpVersion? {
                    // This when has no else branch, so adding a constant to HdcpLevel stops
                    // compilation here until it is mapped.
                    return when (level) {
                        HdcpLevel.HDCP_V1 -> HDCP_V1
                        HdcpLevel.HDCP_V2 -> HDCP_V2
                        HdcpLevel.HDCP_V2_1 -> HDCP_V2_1
                        HdcpLevel.HDCP_V2_2 -> HDCP_V2_2
                        HdcpLevel.HDCP_V2_3 -> HDCP_V2_3
                        // These levels carry no HDCP version, so they map to null rather than to
                        // HDCP_V1.
                        HdcpLevel.HDCP_LEVEL_UNKNOWN,
                        HdcpLevel.HDCP_NONE,
                        HdcpLevel.HDCP_NO_DIGITAL_OUTPUT -> null
                    }
                }
            }
        }

    }

    @Parcelize
    data object UnlimitedCap : VideoQualityCap()

    companion object {

        val DEFAULT_CAP = ResolutionCap(heightPixels = 72)

        /** [DEFAULT_CAP], as SelectionRequest reads it. */
        fun getDefaultCap(): VideoQualityCap = DEFAULT_CAP

        /**
         * Checks a requested cap: a [DrmVideoQualityCap] can't stand there, as in
         * [requireNoDrmCap]; the message names [errMsgCapName].
         */
        fun validate(cap: VideoQualityCap, errMsgCapName: String) {
            cap.requireNoDrmCap(errMsgCapName)
        }

        /**
         * Throws an [IllegalArgumentException] if this cap is a [DrmVideoQualityCap], which cannot be nested.
         */
        fun VideoQualityCap.requireNoDrmCap(errMsgCapName: String) {
            // The message is the caller's cap name followed by a fixed suffix.
            require(this !is DrmVideoQualityCap) {
                errMsgCapName + cl.i_2.a(27168)
            }
        }
    }

}
