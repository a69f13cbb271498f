package app.download

/**
 * A downloaded item as the legacy DRM API (app.player.MediaDrmProvider.apply) names it; that API
 * returns at once and reads nothing from it, so only the nested protection type stands here.
 */
class DownloadItem private constructor() {
    /**
     * The protection of a downloaded item: its licence request.
     */
    data class Protection(val licenseRequest: PlaybackConfig.LicenseRequest)
}
