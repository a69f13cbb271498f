package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

/**
 * preferredAudioLang is the only mutable field, so it can change after the request is built.
 */
data class PlaybackRequest(
    val manifest: String,
    val license: String,
    val playbackPositionSeconds: Long,
    val assetId: String,
    var preferredAudioLang: String
)
