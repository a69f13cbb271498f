/*
 * Two data classes cross a boundary as positional lists: toList puts each constructor field at a
 * fixed index, and the companion fromList reads that index back and casts it to the field's type.
 * DownloadItem describes an existing download (its progress, tracks, bookmark and programme
 * details), while DownloadOptions describes a download to start, including its manifest and
 * license. Both methods of a class must keep the same order, so adding or reordering a field means
 * changing both methods together. A list that is too short, or that holds a value of the wrong
 * type, fails at the index or the cast.
 */
package com.welravel.skystore.downloadsapi

/**
 * Has 31 fields, so a round-tripped list has indices 0 to 30, with ageRatingBadgeIdentifier last.
 */
data class DownloadItem(
    val contentId: String,
    val assetSlug: String,
    val parentId: String? = null,
    val parentSlug: String? = null,
    val boxsetAssetId: String? = null,
    val title: String,
    val metadata: Map<String, DownloadsBase>,
    val rating: String? = null,
    val transactionId: String,
    val id: String,
    val state: DownloadItemStateDto,
    val downloadedSizeKb: Long,
    val downloadedDuration: Double,
    val totalDurationSeconds: Double,
    val downloadedFraction: Double,
    /** Milliseconds since the UNIX epoch. */
    val expiryTimeUTCMilliseconds: Long? = null,
    val errorString: String? = null,
    val audibleTracks: List<MediaTrack>,
    val legibleTracks: List<MediaTrack>,
    val bookmarkPositionSeconds: Double? = null,
    val bookmarkSaveTimeUTC: Long? = null,
    val startOfClosingCreditsUTC: Long? = null,
    val preferredPeakAverageDownloadBitrateInBps: Double? = null,
    val audibleLanguages: List<Language>,
    /** Type of programme. */
    val programmeType: DownloadProgrammeType,
    val seriesTitle: String? = null,
    val seasonNumber: Long? = null,
    val episodeNumber: Long? = null,
    val definition: String? = null,
    val year: Long? = null,
    val ageRatingBadgeIdentifier: String? = null
) {
  /** Flattens the fields in declaration order, as read back by [fromList]. */
  fun toList(): List<Any?> {
    // Null optional fields still occupy their slot, so every later field keeps its index.
    return listOf(
      contentId,
      assetSlug,
      parentId,
      parentSlug,
      boxsetAssetId,
      title,
      metadata,
      rating,
      transactionId,
      id,
      state,
      downloadedSizeKb,
      downloadedDuration,
      totalDurationSeconds,
      downloadedFraction,
      expiryTimeUTCMilliseconds,
      errorString,
      audibleTracks,
      legibleTracks,
      bookmarkPositionSeconds,
      bookmarkSaveTimeUTC,
      startOfClosingCreditsUTC,
      preferredPeakAverageDownloadBitrateInBps,
      audibleLanguages,
      programmeType,
      seriesTitle,
      seasonNumber,
      episodeNumber,
      definition,
      year,
      ageRatingBadgeIdentifier,
    )
  }

  companion object {
    /**
     * Casts to List<...> or Map<...> check only the outer type, because element types are erased
     * at runtime; a wrong element type surfaces later, when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): DownloadItem {
      // Non-null casts such as this one fail if the slot holds null, so required fields must
      // always be present.
      val contentId = list[0] as String
      val assetSlug = (list[1] as String)
      val parentId = (list[2] as String?)
      val parentSlug = (list[3] as String?)
      val boxsetAssetId = (list[4] as String?)
      val title = (list[5] as String)
      // Only the Map itself is checked here; its values are not checked to be DownloadsBase.
      val metadata = (list[6] as Map<String, DownloadsBase>)
      val rating = (list[7] as String?)
      val transactionId = (list[8] as String)
      val id = (list[9] as String)
      // The slot must already hold a DownloadItemStateDto object, not a raw number or string.
      val state = list[10] as DownloadItemStateDto
      // A boxed Integer does not cast to Long, so the sender must supply a 64-bit integer here; 5
      // as an Int would throw.
      val downloadedSizeKb = (list[11] as Long)
      // No numeric widening happens: a Long in this slot fails the Double cast.
      val downloadedDuration = list[12] as Double
      val totalDurationSeconds = list[13] as Double
      val downloadedFraction = list[14] as Double
      // Nullable casts accept null, which leaves the optional field unset.
      val expiryTimeUTCMilliseconds = (list[15] as Long?)
      val errorString = (list[16] as String?)
      val audibleTracks = (list[17] as List<MediaTrack>)
      val legibleTracks = (list[18] as List<MediaTrack>)
      val bookmarkPositionSeconds = list[19] as Double?
      val bookmarkSaveTimeUTC = (list[20] as Long?)
      val startOfClosingCreditsUTC = (list[21] as Long?)
      val preferredPeakAverageDownloadBitrateInBps = list[22] as Double?
      val audibleLanguages = (list[23] as List<Language>)
      val programmeType = list[24] as DownloadProgrammeType
      val seriesTitle = (list[25] as String?)
      val seasonNumber = list[26] as Long?
      val episodeNumber = list[27] as Long?
      val definition = (list[28] as String?)
      val year = list[29] as Long?
      val ageRatingBadgeIdentifier = (list[30] as String?)
      // Arguments are positional, so swapping two fields of the same type, such as transactionId
      // and id, would still compile but corrupt the data.
      return DownloadItem(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, metadata, rating, transactionId, id, state, downloadedSizeKb, downloadedDuration, totalDurationSeconds, downloadedFraction, expiryTimeUTCMilliseconds, errorString, audibleTracks, legibleTracks, bookmarkPositionSeconds, bookmarkSaveTimeUTC, startOfClosingCreditsUTC, preferredPeakAverageDownloadBitrateInBps, audibleLanguages, programmeType, seriesTitle, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier)
    }
  }
}

/** The options of a download to start, as Dart sends them to startDownload. */
data class DownloadOptions (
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
  /**
   * Indices here follow DownloadOptions' own 23-field order (0 to 22), not DownloadItem's; for
   * example, seriesTitle is at 6 and programmeType is at 8.
   */
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): DownloadOptions {
      val contentId = pigeonVar_list[0] as String
      val assetSlug = pigeonVar_list[1] as String
      val parentId = pigeonVar_list[2] as String?
      val parentSlug = pigeonVar_list[3] as String?
      val boxsetAssetId = pigeonVar_list[4] as String?
      val title = pigeonVar_list[5] as String
      val seriesTitle = pigeonVar_list[6] as String?
      val ageRatingId = pigeonVar_list[7] as String?
      val programmeType = pigeonVar_list[8] as DownloadProgrammeType
      // Unlike DownloadItem, metadata may be null here.
      val metadata = pigeonVar_list[9] as Map<String, DownloadsBase>?
      val providerVariantId = pigeonVar_list[10] as String?
      val personalMaturityRating = pigeonVar_list[11] as Long?
      val preferredPeakAverageDownloadBitrateInBps = pigeonVar_list[12] as Double?
      val preferredAudioLanguages = pigeonVar_list[13] as List<Language>
      // The manifest and license are required, so a list with null at index 14 or 15 fails here.
      val manifest = pigeonVar_list[14] as String
      val license = pigeonVar_list[15] as String
      val runtimeInSeconds = pigeonVar_list[16] as Long?
      val seasonNumber = pigeonVar_list[17] as Long?
      val episodeNumber = pigeonVar_list[18] as Long?
      val definition = pigeonVar_list[19] as String?
      val year = pigeonVar_list[20] as Long?
      val ageRatingBadgeIdentifier = pigeonVar_list[21] as String?
      val localeName = pigeonVar_list[22] as String?
      return DownloadOptions(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, seriesTitle, ageRatingId, programmeType, metadata, providerVariantId, personalMaturityRating, preferredPeakAverageDownloadBitrateInBps, preferredAudioLanguages, manifest, license, runtimeInSeconds, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier, localeName)
    }
  }
  /**
   * Element order must mirror the indices read in fromList; for example, localeName is last, at
   * index 22.
   */
  fun toList(): List<Any?> {
    return listOf(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, seriesTitle, ageRatingId, programmeType, metadata, providerVariantId, personalMaturityRating, preferredPeakAverageDownloadBitrateInBps, preferredAudioLanguages, manifest, license, runtimeInSeconds, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier, localeName)
  }
}
