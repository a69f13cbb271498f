package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * Data class representing an item which is to be played with a manifest URL.
 *
 * You can choose this is you've been given a manifest URL such as `https://server.example/asset/master.m3u8`.
 * If you have more than one manifest URL then you can supply these in the constructor.
 */
data class UrlSessionItem(
    /** The manifest URLs for the asset. */
    val manifestUrls: List<String>,
    /** The type of playback. */
    override val assetType: PlaybackType,
    /** The DRM information for the asset. Defaults to None. */
    val drmType: DrmType = DrmType.None,
    /** The URL to be used for attaining a license required for playback of DRM protected assets. */
    val licenseAcquisitionUrl: String? = null
) : SessionItem(assetType = assetType) {

    /**
     * Creates an item from a single manifest URL.
     */
    constructor(
        manifestUrl: String,
        assetType: PlaybackType,
        drmType: DrmType = DrmType.None,
        licenseAcquisitionUrl: String? = null
    ) : this(
        manifestUrls = listOf(manifestUrl),
        assetType = assetType,
        drmType = drmType,
        licenseAcquisitionUrl = licenseAcquisitionUrl
    )
}
