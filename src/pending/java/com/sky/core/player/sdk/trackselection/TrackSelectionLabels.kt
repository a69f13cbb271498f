package com.sky.core.player.sdk.trackselection

fun InternalQualityCapType.originLabel(): String = when (this) {
    InternalQualityCapType.User -> cl.i_2.a(33087)
    InternalQualityCapType.CoordinatedCdn -> cl.i_2.a(33086)
    InternalQualityCapType.MobileThrottling -> cl.i_2.a(33085)
    // These three internal origins all share a single label.
    InternalQualityCapType.DrmSecurityLevel,
    InternalQualityCapType.ExternalDisplayDetection,
    InternalQualityCapType.ForcedSoftwareDecoding,
        -> cl.i_2.a(33084)
}

fun QualityCap?.capLabel(): String {
    return when (this) {
        null -> cl.i_2.a(33088)
        is QualityCap.BitrateCap -> this.bitrate.toString()
        is QualityCap.ResolutionCap -> when (this.widthLimit) {
            // For example, height 720 with no width gives "720p", and width 1280 gives
            // "1280x720p".
            null -> "${this.heightLimit}p"
            else -> "${this.widthLimit}x${this.heightLimit}p"
        }
    }
}
