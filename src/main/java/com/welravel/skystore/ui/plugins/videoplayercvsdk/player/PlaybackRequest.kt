/*
 * Carries what a player needs to start one asset: manifest, licence, start position and audio
 * language, which stays changeable after creation.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

data class PlaybackRequest(
    val manifest: String,
    val license: String,
    val playbackPositionSeconds: Long,
    val assetId: String,
    var preferredAudioLang: String
) {
    // The fields under the names CvsdkVideoPlayer reads.
    val manifestValue: String get() = manifest
    val licenseValue: String get() = license
    /**
     * Same value as playbackPositionSeconds, still in seconds.
     */
    val playbackPositionValue: Long get() = playbackPositionSeconds
    val assetIdValue: String get() = assetId
    val preferredAudioLangValue: String get() = preferredAudioLang
}
