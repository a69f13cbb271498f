package com.sky.core.player.sdk.trackselection

/**
 * Sources of an internal quality cap.
 */
internal enum class InternalQualityCapType {
    /**
     * Each constant names where a cap came from. QualityCapConfiguration pairs it with the cap.
     */
    User,

    CoordinatedCdn,

    MobileThrottling,

    DrmSecurityLevel,

    ExternalDisplayDetection,

    ForcedSoftwareDecoding,
}
