package app.playback

/**
 * Enum class to tell which type of analyticsVendor is used for analytics events
 */
enum class AnalyticsVendor {
    /**
     * The Adobe analytics vendor.
     */
    Adobe,
    /**
     * The Comscore analytics vendor.
     */
    Comscore,
    /**
     * The Conviva analytics vendor.
     */
    Conviva,
    /**
     * The Freewheel analytics vendor.
     */
    Freewheel,
    /**
     * The MParticle analytics vendor.
     */
    MParticle,
    /**
     * The MParticleSessionId analytics vendor.
     */
    MParticleSessionId,
    /**
     * The RalneTix analytics vendor.
     */
    RalneTix,
    /**
     * The Nielsen analytics vendor.
     */
    Nielsen,
    /**
     * The OpenMeasurement analytics vendor.
     */
    OpenMeasurement,
    /**
     * Yospace analytics vendor.
     */
    Yospace
}
