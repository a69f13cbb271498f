package com.welravel.skystore.downloadsapi

import app.error.DownloadException
import com.sky.core.player.sdk.common.downloads.BitrateTrackSelector
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import com.sky.core.player.sdk.trackselection.VideoQualityCap

/**
 * Title, lowercased programme type name and slug are always written. Each optional field gets a
 * key only when it is non-null, so an absent value leaves no entry rather than an empty string.
 * Numbers are stored as decimal text.
 */
fun DownloadOptions.toSkyDownload(): SelectionRequest {

    val metaData: HashMap<String, String> = hashMapOf(
        cl.i_2.a(30121) to title,
        cl.i_2.a(30123) to programmeType.name.lowercase(),
        cl.i_2.a(30124) to assetSlug
    )

    parentId?.let {
        metaData[cl.i_2.a(30125)] = it
    }
    parentSlug?.let {
        metaData[cl.i_2.a(30126)] = it
    }
    boxsetAssetId?.let {
        metaData[cl.i_2.a(30127)] = it
    }
    seriesTitle?.let {
        metaData[cl.i_2.a(30128)] = it
    }
    ageRatingId?.let {
        metaData[cl.i_2.a(30129)] = it
    }
    runtimeInSeconds?.let {
        metaData[cl.i_2.a(30130)] = it.toString()
    }
    episodeNumber?.let {
        metaData[cl.i_2.a(30131)] = it.toString()
    }
    seasonNumber?.let {
        metaData[cl.i_2.a(30132)] = it.toString()
    }

    // Values copied from metadata under these keys must be ValueHolder instances. Any other
    // DownloadsBase subtype throws ClassCastException here.
    if (metadata?.containsKey(cl.i_2.a(30134))==true) {
        metaData[cl.i_2.a(30134)] = (metadata[cl.i_2.a(30134)] as ValueHolder).value
    }
    if (metadata?.containsKey(cl.i_2.a(30135))==true) {
        metaData[cl.i_2.a(30135)] = (metadata[cl.i_2.a(30135)] as ValueHolder).value
    }
    if (metadata?.containsKey(cl.i_2.a(30136))==true) {
        metaData[cl.i_2.a(30136)] = (metadata[cl.i_2.a(30136)] as ValueHolder).value
    }
    if (metadata?.containsKey(cl.i_2.a(30137))==true) {
        metaData[cl.i_2.a(30137)] = (metadata[cl.i_2.a(30137)] as ValueHolder).value
    }

    definition?.let {
        metaData[cl.i_2.a(30138)] = it
    }
    year?.let {
        metaData[cl.i_2.a(30139)] = it.toString()
    }
    ageRatingBadgeIdentifier?.let {
        metaData[cl.i_2.a(30140)] = it
    }

    // When localeName matches, the request carries a BitrateTrackSelector with a cap of 3000000.
    // Otherwise trackSelector is left out of the constructor call.
    return if (localeName == cl.i_2.a(30141)) {
        val videoQualityCap: VideoQualityCap.BitrateCap  =  VideoQualityCap.BitrateCap(3000000)
        val bitrateTrackSelector: BitrateTrackSelector = BitrateTrackSelector(videoQualityCap)
        SelectionRequest(
            contentId = this.contentId,
            trackSelector = bitrateTrackSelector,
            metaData = metaData
        )
    }
    else {
        SelectionRequest(
            contentId = this.contentId,
            metaData = metaData
        )
    }



}

/**
 * The code is always 0 and the content key becomes the domain. A null message is replaced by a
 * fixed fallback string.
 */
fun DownloadException.toDownloadError(): DownloadError {
    return DownloadError(code = 0, domain = this.contentKey, message = this.message ?: cl.i_2.a(30143), null)
}

/**
 * The bookmark parameter defaults to 0, not null. The SDK's playbackBookmark is therefore used
 * only when a caller passes null explicitly.
 */
fun DownloadItem.toDownloadInfo(bookmarkPositionMilliseconds: Long? = 0): com.welravel.skystore.downloadsapi.DownloadItem {
    // Each value is wrapped in ValueHolder to fit the DownloadsBase-typed metadata field. A null
    // map becomes an empty map below.
    val m = metaDataMap?.map { it.key to ValueHolder(value = it.value) }?.toMap()

    // A missing or unrecognised type gives null from the when, and the elvis turns that into
    // MOVIE.
    val programmeType = when(metaDataMap?.get(cl.i_2.a(30145))) {
        cl.i_2.a(30146) -> DownloadProgrammeType.MOVIE
        cl.i_2.a(30147) -> DownloadProgrammeType.EPISODE
        else -> null
    } ?: DownloadProgrammeType.MOVIE

    // For example, 2500 KB available of an estimated 10000 KB gives 0.25. A zero or negative
    // estimate yields 0.0 instead of dividing by zero.
    val percentDownloaded: Double = estimatedTotalSizeKb.let { if (it > 0) availableSizeKb.toDouble() / it else 0.0 }

    val bookmark = bookmarkPositionMilliseconds ?: playbackBookmark?.time ?: 0
    // The value is converted to seconds, so 90500 ms becomes 90.5.
    val bookmarkPosition = bookmark / 1000.0

    val info = com.welravel.skystore.downloadsapi.DownloadItem(
        contentId = contentIdentifier,
        assetSlug = metaDataMap?.get(cl.i_2.a(30155)) ?: cl.i_2.a(30148),
        parentId = metaDataMap?.get(cl.i_2.a(30156)) ,
        parentSlug = metaDataMap?.get(cl.i_2.a(30157)) ,
        boxsetAssetId = metaDataMap?.get(cl.i_2.a(30158)) ,
        title = metaDataMap?.get(cl.i_2.a(30149)) ?: cl.i_2.a(30148),
        metadata = if (m != null) m else mapOf<String, DownloadsBase>(),
        rating = metaDataMap?.get(cl.i_2.a(30150)) ,
        id = id,
        transactionId = assetIdentifier,
        state = stateValue.toDownloadStatus(),
        downloadedSizeKb = availableSizeKb,
        downloadedDuration = 0.0,
        totalDurationSeconds = metaDataMap?.get(cl.i_2.a(30151))?.toDouble() ?: 0.0,
        downloadedFraction = percentDownloaded,
        expiryTimeUTCMilliseconds = licenseInfo?.expiryDate?.time ?: 0,
        audibleTracks = listOf(),
        legibleTracks = listOf(),
        bookmarkPositionSeconds = bookmarkPosition,
        audibleLanguages = listOf(),
        programmeType = programmeType,
        seriesTitle = metaDataMap?.get(cl.i_2.a(30152)) ,
        episodeNumber = metaDataMap?.get(cl.i_2.a(30154))?.toLong() ,
        seasonNumber = metaDataMap?.get(cl.i_2.a(30153))?.toLong() ,
        definition = metaDataMap?.get(cl.i_2.a(30159)),
        year = metaDataMap?.get(cl.i_2.a(30160))?.toLongOrNull(),
        ageRatingBadgeIdentifier = metaDataMap?.get(cl.i_2.a(30161))
    )

    return info
}

/**
 * Maps each SDK state one to one, except that Initialising is reported as PENDING_DOWNLOADING.
 */
private fun DownloadState.toDownloadStatus(): com.welravel.skystore.downloadsapi.DownloadItemStateDto {
    return when (this) {
        DownloadState.Initialising -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.PENDING_DOWNLOADING
        DownloadState.Queued -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.QUEUED
        DownloadState.Paused -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.PAUSED
        DownloadState.Downloading -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.DOWNLOADING
        DownloadState.Downloaded -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.DOWNLOADED
        DownloadState.Failed -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.FAILED
        DownloadState.Deleted -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.DELETED
        DownloadState.Expired -> com.welravel.skystore.downloadsapi.DownloadItemStateDto.EXPIRED
    }
}
