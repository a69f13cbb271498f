package com.welravel.skystore.downloadsapi

data class DownloadItem (
  val contentId: String,
  val assetSlug: String,
  val parentId: String? = null,
  val parentSlug: String? = null,
  val boxsetAssetId: String? = null,
  val title: String,
  val seriesTitle: String? = null,
  val ageRatingId: String? = null,
  val programmeType: DownloadProgrammeType,
  val metadata: Map<String, DownloadsBase>? = null,
  val providerVariantId: String? = null,
  val personalMaturityRating: Long? = null,
  val preferredPeakAverageDownloadBitrateInBps: Double? = null,
  val preferredAudioLanguages: List<Language>,
  val manifest: String,
  val license: String,
  val runtimeInSeconds: Long? = null,
  val seasonNumber: Long? = null,
  val episodeNumber: Long? = null,
  val definition: String? = null,
  val year: Long? = null,
  val ageRatingBadgeIdentifier: String? = null,
  val localeName: String? = null
) {
  companion object {
    /**
     * Reads 23 entries by position. A list shorter than that throws IndexOutOfBoundsException, and
     * any extra entries are ignored.
     */
    fun fromList(pigeonVar_list: List<Any?>): DownloadItem {
      // Non-null casts like this one throw if the entry is null, so a missing required field fails
      // the whole decode.
      val contentId = pigeonVar_list[0] as String
      val assetSlug = pigeonVar_list[1] as String
      val parentId = pigeonVar_list[2] as String?
      val parentSlug = pigeonVar_list[3] as String?
      val boxsetAssetId = pigeonVar_list[4] as String?
      val title = pigeonVar_list[5] as String
      val seriesTitle = pigeonVar_list[6] as String?
      val ageRatingId = pigeonVar_list[7] as String?
      val programmeType = pigeonVar_list[8] as DownloadProgrammeType
      // The key and value types are not checked here. A wrong element type surfaces only when the
      // map is used.
      val metadata = pigeonVar_list[9] as Map<String, DownloadsBase>?
      val providerVariantId = pigeonVar_list[10] as String?
      val personalMaturityRating = pigeonVar_list[11] as Long?
      val preferredPeakAverageDownloadBitrateInBps = pigeonVar_list[12] as Double?
      val preferredAudioLanguages = pigeonVar_list[13] as List<Language>
      val manifest = pigeonVar_list[14] as String
      val license = pigeonVar_list[15] as String
      // The integer fields must arrive as Long. An Int in this slot fails the cast.
      val runtimeInSeconds = pigeonVar_list[16] as Long?
      val seasonNumber = pigeonVar_list[17] as Long?
      val episodeNumber = pigeonVar_list[18] as Long?
      val definition = pigeonVar_list[19] as String?
      val year = pigeonVar_list[20] as Long?
      val ageRatingBadgeIdentifier = pigeonVar_list[21] as String?
      val localeName = pigeonVar_list[22] as String?
      return DownloadItem(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, seriesTitle, ageRatingId, programmeType, metadata, providerVariantId, personalMaturityRating, preferredPeakAverageDownloadBitrateInBps, preferredAudioLanguages, manifest, license, runtimeInSeconds, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier, localeName)
    }
  }
  /**
   * This order must match the indices read in fromList, so a field added or moved must change
   * both.
   */
  fun toList(): List<Any?> {
    return listOf(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, seriesTitle, ageRatingId, programmeType, metadata, providerVariantId, personalMaturityRating, preferredPeakAverageDownloadBitrateInBps, preferredAudioLanguages, manifest, license, runtimeInSeconds, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier, localeName)
  }
}
