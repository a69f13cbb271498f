/*
 * Holds one CDN endpoint's playback URL and name, plus an optional ads URL, original URL and
 * index.
 */
package com.sky.core.player.addon.common.playout

data class CdnSource(
    val url: String,
    val name: String,
    val adsUrl: String?,
    val originalUrl: String?,
    val index: Int?,
)
