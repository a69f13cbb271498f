/*
 * Reports DRM capabilities read from one MediaDrm: the security level, a raw HDCP version string,
 * and the connected and maximum HDCP levels as HdcpLevel values. For the levels, API 28 and later
 * (as sdkChecker reports it) read MediaDrm's integer codes and map them through a table, while
 * older versions read a string property and match it by its text. Failures never reach callers:
 * property reads fall back to a fixed decoded string and level reads to HDCP_LEVEL_UNKNOWN.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import com.sky.core.player.sdk.cvLogger.CvLogger
import strings.StringDecoder

class MediaDrmCapabilities(
    private val mediaDrm: MediaDrm,
    private val sdkChecker: SdkVersionChecker,
) {
    private val logTag = MediaDrmCapabilities::class.java.simpleName

    /**
     * Only these entries can come out of the string path; their level text is what parseHdcpLevel
     * compares against.
     */
    private val supportedHdcpLevels = listOf(
        HdcpLevel.HDCP_V1,
        HdcpLevel.HDCP_V2,
        HdcpLevel.HDCP_V2_1,
        HdcpLevel.HDCP_V2_2
    )

    /**
     * Int.MAX_VALUE is MediaDrm's code for no digital output; any code absent here becomes
     * HDCP_LEVEL_UNKNOWN in queryLevelApi28.
     */
    @RequiresApi(VERSION_CODES.P)
    private val levelsByApi28: Map<Int, HdcpLevel> = mapOf(
        0 to HdcpLevel.HDCP_LEVEL_UNKNOWN,
        1 to HdcpLevel.HDCP_NONE,
        2 to HdcpLevel.HDCP_V1,
        3 to HdcpLevel.HDCP_V2,
        4 to HdcpLevel.HDCP_V2_1,
        5 to HdcpLevel.HDCP_V2_2,
        Int.MAX_VALUE to HdcpLevel.HDCP_NO_DIGITAL_OUTPUT,
    )

    @RequiresApi(VERSION_CODES.Q)
    private val levelsByApi29: Map<Int, HdcpLevel> = buildMap {
        putAll(levelsByApi28)
        // Code 6 means V2_3 only from API 29; on API 28 the same code falls through to unknown.
        put(6, HdcpLevel.HDCP_V2_3)
    }

    private fun readProperty(property: String): String {
        // Any exception, such as a property the device lacks, is logged with the property name and
        // replaced by a fallback string.
        return try {
            mediaDrm.getPropertyString(property)
        } catch (e: Exception) {
            CvLogger.error(logTag, e) {
                /* msg = */
                "${StringDecoder.decode(22111)}$property${StringDecoder.decode(22112)}"
            }
            StringDecoder.decode(11047)
        }
    }

    private fun parseHdcpLevel(result: String): HdcpLevel {
        return when (result) {
            StringDecoder.decode(11048) -> HdcpLevel.HDCP_NO_DIGITAL_OUTPUT
            else -> supportedHdcpLevels.firstOrNull {
                it.level == result
            } ?: HdcpLevel.HDCP_LEVEL_UNKNOWN
        }
    }

    @RequiresApi(VERSION_CODES.P)
    private fun queryLevelApi28(api: () -> Int): HdcpLevel {
        return try {
            val apiLevel = api()
            if (sdkChecker.isSdkAtLeast(VERSION_CODES.Q)) {
                levelsByApi29[apiLevel] ?: HdcpLevel.HDCP_LEVEL_UNKNOWN
            } else {
                levelsByApi28[apiLevel] ?: HdcpLevel.HDCP_LEVEL_UNKNOWN
            }
        } catch (e: Exception) {
            CvLogger.debug(logTag) {
                StringDecoder.decode(22164)
            }
            HdcpLevel.HDCP_LEVEL_UNKNOWN
        }
    }

    /**
     * Returned exactly as read, without any mapping to HdcpLevel.
     */
    fun getHdcpVersion() = readProperty(StringDecoder.decode(11050))

    // The DRM's security level as MediaDrm names it (for example L1 or L3).
    fun getSecurityLevel() = readProperty(PROPERTY_SECURITY_LEVEL)

    fun getConnectedHdcpLevel2(): HdcpLevel =
        if (sdkChecker.isSdkAtLeast(VERSION_CODES.P)) {
            queryLevelApi28 { mediaDrm.connectedHdcpLevel }
        } else {
            parseHdcpLevel(readProperty(StringDecoder.decode(11051)))
        }

    fun getMaxHdcpLevel2(): HdcpLevel =
        if (sdkChecker.isSdkAtLeast(VERSION_CODES.P)) {
            queryLevelApi28 { mediaDrm.maxHdcpLevel }
        } else {
            parseHdcpLevel(readProperty(StringDecoder.decode(11052)))
        }

    companion object {
        @JvmField
        val PROPERTY_HDCP_LEVEL: String? = null

        @JvmField
        val PROPERTY_MAX_HDCP_LEVEL: String? = null

        // MediaDrm's property for the security level; the platform has no constant for it.
        private const val PROPERTY_SECURITY_LEVEL = "securityLevel"

        init {
            // The constants above get their values from StringDecoder.
            StringDecoder.register(MediaDrmCapabilities::class.java, 958)
        }
    }
}
