package com.sky.core.player.sdk.trackselection

/*
 * Internal form of a [VideoQualityCap].
 */
internal sealed interface QualityCap {

    /**
     * Create a internal cap from a public one
     */
    companion object {
        /**
         * Returns null for unknown cap types and for a DRM cap wrapping another DRM cap, so
         * recursion goes at most one level deep.
         */
        fun fromPublicCap(publicCap: VideoQualityCap): QualityCap? =
            when (publicCap) {
                is VideoQualityCap.BitrateCap -> BitrateCap(publicCap.maxBitrate)
                is VideoQualityCap.ResolutionCap -> ResolutionCap(publicCap.width, publicCap.height)
                is VideoQualityCap.DrmVideoQualityCap -> {
                    // Use the cap wrapped by the DRM cap, unless it is itself a DRM cap
                    publicCap.videoCap.takeUnless { it is VideoQualityCap.DrmVideoQualityCap }
                        ?.let { fromPublicCap(it) }
                }
                else -> null
            }

        /** [fromPublicCap] under the name the cap selector calls. */
        fun fromVideoQualityCap(publicCap: VideoQualityCap): QualityCap? = fromPublicCap(publicCap)
    }

    data class BitrateCap(val bitsPerSecond: Int) : QualityCap {
        /** [bitsPerSecond] under the name the cap selector reads. */
        val bitrate: Int get() = bitsPerSecond
    }

    data class ResolutionCap(val maxWidth: Int?, val maxHeight: Int) :
        QualityCap, Comparable<ResolutionCap> {

        fun toPair(): Pair<Int?, Int> = Pair(maxWidth, maxHeight)

        /**
         * Orders by height first. At equal height, a cap with a width sorts below one without. For
         * example, (1280, 720) < (null, 720) < (null, 1080).
         */
        override fun compareTo(other: ResolutionCap): Int = when {
            maxHeight != other.maxHeight -> maxHeight.compareTo(other.maxHeight)
            maxWidth == null && other.maxWidth == null -> 0
            maxWidth != null && other.maxWidth != null -> maxWidth.compareTo(other.maxWidth)
            maxWidth != null -> -1
            else -> 1
        }
    }
}
