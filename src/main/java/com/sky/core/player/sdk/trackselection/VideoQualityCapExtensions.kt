package com.sky.core.player.sdk.trackselection

/**
 * Converts quality cap into a restriction's max bitrate.
 *
 * @return An optional max bitrate cap.
 */
fun VideoQualityCap.toMaxBitrate(): Int? {
    // Only BitrateCap yields a value. Every other cap returns null, including a DRM cap that wraps
    // a bitrate cap.
    return (this as? VideoQualityCap.BitrateCap)?.maxVariantBps
}
