package com.welravel.skystore.downloadsapi

data class DownloadItem(
    val contentId: String,
    val assetSlug: String,
    val parentId: String? = null,
    val parentSlug: String? = null,
    val boxsetAssetId: String? = null,
    val title: String,
    val metadata: Map<String, MetadataValue>,
    val rating: String? = null,
    val transactionId: String,
    val id: String,
    val state: DownloadItemState,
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
    val audibleLanguages: List<AudioLanguage>,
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
    // Adding, removing or moving a field here means changing the matching index in fromList.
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
     * The casts to Map and List check only the outer type, so a wrong element type fails later,
     * when an element is read, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): DownloadItem {
      // Index i must match the position of the same field in toList; both cover indices 0 to 30,
      // so a list with fewer than 31 entries throws IndexOutOfBoundsException.
      val contentId = list[0] as String
      val assetSlug = (list[1] as String)
      val parentId = (list[2] as String?)
      val parentSlug = (list[3] as String?)
      val boxsetAssetId = (list[4] as String?)
      val title = (list[5] as String)
      val metadata = (list[6] as Map<String, MetadataValue>)
      val rating = (list[7] as String?)
      val transactionId = (list[8] as String)
      val id = (list[9] as String)
      val state = list[10] as DownloadItemState
      // A cast to a non-null type throws if the entry is null, and a cast to Long throws if the
      // entry is a boxed Int, even for small values.
      val downloadedSizeKb = (list[11] as Long)
      val downloadedDuration = list[12] as Double
      val totalDurationSeconds = list[13] as Double
      val downloadedFraction = list[14] as Double
      val expiryTimeUTCMilliseconds = (list[15] as Long?)
      val errorString = (list[16] as String?)
      val audibleTracks = (list[17] as List<MediaTrack>)
      val legibleTracks = (list[18] as List<MediaTrack>)
      val bookmarkPositionSeconds = list[19] as Double?
      val bookmarkSaveTimeUTC = (list[20] as Long?)
      val startOfClosingCreditsUTC = (list[21] as Long?)
      val preferredPeakAverageDownloadBitrateInBps = list[22] as Double?
      val audibleLanguages = (list[23] as List<AudioLanguage>)
      val programmeType = list[24] as DownloadProgrammeType
      val seriesTitle = (list[25] as String?)
      val seasonNumber = list[26] as Long?
      val episodeNumber = list[27] as Long?
      val definition = (list[28] as String?)
      val year = list[29] as Long?
      val ageRatingBadgeIdentifier = (list[30] as String?)
      // Arguments are positional, so they must stay in the constructor's declaration order.
      return DownloadItem(contentId, assetSlug, parentId, parentSlug, boxsetAssetId, title, metadata, rating, transactionId, id, state, downloadedSizeKb, downloadedDuration, totalDurationSeconds, downloadedFraction, expiryTimeUTCMilliseconds, errorString, audibleTracks, legibleTracks, bookmarkPositionSeconds, bookmarkSaveTimeUTC, startOfClosingCreditsUTC, preferredPeakAverageDownloadBitrateInBps, audibleLanguages, programmeType, seriesTitle, seasonNumber, episodeNumber, definition, year, ageRatingBadgeIdentifier)
    }
  }
}
