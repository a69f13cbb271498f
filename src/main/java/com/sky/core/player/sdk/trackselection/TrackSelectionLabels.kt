/*
 * Turns cap origins and caps into the strings passed to addons. User, CoordinatedCdn and
 * MobileThrottling each get their own origin label, and the other three origins share one label.
 */
package com.sky.core.player.sdk.trackselection

internal fun InternalQualityCapType.originLabel(): String = when (this) {
    InternalQualityCapType.User -> cl.i_2.a(33087)
    InternalQualityCapType.CoordinatedCdn -> cl.i_2.a(33086)
    InternalQualityCapType.MobileThrottling -> cl.i_2.a(33085)
    InternalQualityCapType.DrmSecurityLevel,
    InternalQualityCapType.ExternalDisplayDetection,
    InternalQualityCapType.ForcedSoftwareDecoding,
        -> cl.i_2.a(33084)
}

internal fun QualityCap?.capLabel(): String {
    return when (this) {
        null -> cl.i_2.a(33088)
        is QualityCap.BitrateCap -> this.bitsPerSecond.toString()
        is QualityCap.ResolutionCap -> when (this.maxWidth) {
            // Height only when width is absent: height 720 gives 720p, and width 1280 with height
            // 720 gives 1280x720p.
            null -> "${this.maxHeight}p"
            else -> "${this.maxWidth}x${this.maxHeight}p"
        }
    }
}
