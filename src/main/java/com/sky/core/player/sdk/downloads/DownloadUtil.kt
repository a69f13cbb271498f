package com.sky.core.player.sdk.downloads

import android.media.MediaDrm
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadTrackFilter
import androidx.media3.exoplayer.offline.E
import androidx.media3.exoplayer.source.TrackGroupArray
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.DrmScheme
import com.comcast.helio.drm.MediaDrmPropertyAccessor
import com.comcast.helio.drm.isSecurityLevelSet
import com.sky.core.player.sdk.common.AudioTrackRole
import com.sky.core.player.sdk.common.fromBitmask
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.ImageTrack
import com.sky.core.player.sdk.common.downloads.MediaType
import com.sky.core.player.sdk.common.downloads.TextTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.common.downloads.VideoTrack2
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.LanguageUtil
import com.sky.core.player.sdk.util.TimeLimits
import strings.StringDecoder

class DownloadUtil(
  private val isFormatSupportedResolver: (Format, DrmType, MediaDrm) -> Boolean = ::isCodecSupported,
) {
  private val tag: String = StringDecoder.decode(14396)

  /**
   * Creates a filter that matches the given tracks by their period, renderer, group and track indices
   *
   * @param tracks tracks selected for download
   * @return A filter over period, renderer, group and track indices
   */
  fun createTrackMap(tracks: Set<Track>): DownloadTrackFilter {
    // Tracks are grouped once here, so each call of the filter is a nested map lookup instead of a
    // scan over all tracks.
    val groups = groupTracks(tracks)
    return DownloadTrackFilter { period, renderer, group, track ->
      groups.containsTrackIndex(period, renderer, group, track)
    }
  }

  /**
   * Returns the tracks that we should actually download based on the options passed in
   *
   * @param helper DownloadHelper for the media item tracks
   * @param isForceSoftwareBackedDrmKeyDecoding boolean to enforce the bitrate limit in cases where we're using the software encryption key
   * @param minVideoQualityCap The minimum video quality cap to download.
   * @param audioLanguages  A list of audio language tags.  Out of all audio tracks for the device, we will download tracks that
   *                        have a language tag that matches one of the tags in the list
   */
  fun selectDownloadableTracks(
    helper: DownloadHelper,
    drmType: DrmType,
    mediaDrm: MediaDrm,
    isForceSoftwareBackedDrmKeyDecoding: Boolean,
    minVideoQualityCap: VideoQualityCap = VideoQualityCap.UnlimitedCap,
    audioLanguages: Set<String> = emptySet(),
  ): Set<Track> {
    // The helper's selector must be a HelioTrackSelector; any other selector throws
    // IllegalStateException before anything is selected.
    val trackSelector: HelioTrackSelector =
      (helper.E() as? HelioTrackSelector) ?: throw IllegalStateException(StringDecoder.decode(14416))

    // Log track groups that aren't mapped to renderers here, as those would be dropped.
    for (periodIndex in 0 until helper.periodCount) {
      val trackGroups = helper.getMappedTrackInfo(periodIndex)
      logUnmappedTrackGroup(periodIndex, trackGroups.unmappedTrackGroups)
    }

    CvLogger.info(tag) {
      buildString {
        append(StringDecoder.decode(5618))
        append(StringDecoder.decode(5619)).append(drmType).append(StringDecoder.decode(5620))
        append(StringDecoder.decode(5621)).append(isForceSoftwareBackedDrmKeyDecoding).append(StringDecoder.decode(5620))
        append(StringDecoder.decode(5622)).append(minVideoQualityCap).append(StringDecoder.decode(5620))
        append(StringDecoder.decode(5623)).append(audioLanguages)
      }
    }

    val allTracks = allTracksFromMappedGroups(helper, drmType, mediaDrm)

    // Audio tracks: keep the supported ones, restrict them to the requested languages
    // and fall back to a default track if none of them matches.
    val selectableAudioTracks =
      selectAudioTracks(
        audioTracks = allTracks.filterIsInstance<AudioTrack>(),
        trackSelector = trackSelector,
        preferredLanguages = audioLanguages,
      )

    val selectableVideoTracks =
      allTracks
        .filterIsInstance<VideoTrack2>()
        .filter { isVideoTrackAllowed(it, isForceSoftwareBackedDrmKeyDecoding, minVideoQualityCap) }

    // Pass through any other tracks that are neither audio nor video (text, image)
    val otherSelectableTracks =
      allTracks
        .filter { it !is AudioTrack && it !is VideoTrack2 }

    // Logging sees the combined list in audio, video, other order; toSet runs afterwards and drops
    // duplicates.
    return selectableAudioTracks
      .plus(selectableVideoTracks)
      .plus(otherSelectableTracks)
      .also { logSelectableTracks(it, allTracks) }
      .toSet()
  }

  private fun allTracksFromMappedGroups(
    helper: DownloadHelper,
    drmType: DrmType,
    mediaDrm: MediaDrm,
  ): List<Track> =
    sequence {
      // Walk every track of every mapped track group and turn it into a Track that remembers its location.
      for (periodIndex in 0 until helper.periodCount) {
        val mappedTrackInfo = helper.getMappedTrackInfo(periodIndex)
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
          val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
          for (trackGroupIndex in 0 until trackGroupArray.length) {
            val trackGroup = trackGroupArray.get(trackGroupIndex)
            for (trackIndex in 0 until trackGroup.length) {
              val trackLocation = TrackLocation(periodIndex, rendererIndex, trackGroupIndex, trackIndex)
              val format = trackGroup.getFormat(trackIndex)

              val isSupported = isFormatSupportedResolver(format, drmType, mediaDrm)
              val track = createTrack(format, periodIndex, isSupported)
              // Formats of an unrecognised type are skipped and never get a TrackLocation.
              if (track != null) {
                // groupTracks and filterSelectableAudioTracks cast this attachment back to
                // TrackLocation, so every track they receive must come from here.
                track.attachment = trackLocation
                yield(track)
              }
            }
          }
        }
        logUnmappedTrackGroup(periodIndex, mappedTrackInfo.unmappedTrackGroups)
      }
    }.toList()

  fun createTrack(
    format: Format,
    periodIndex: Int? = null,
    isFormatSupported: Boolean = true,
  ): Track? {
    val track =
      when (getTrackType(format)) {
        // format.t is force-unwrapped for every recognised type, so a null throws
        // NullPointerException; the second argument falls back to format.t when format.X is null.
        MediaType.VIDEO ->
          VideoTrack2(
            format.id!!,
            format.label ?: format.id!!,
            periodIndex,
            isFormatSupported,
            format.bitrate,
            format.frameRate,
            format.width,
            format.height,
          )
        MediaType.AUDIO ->
          AudioTrack(
            format.id!!,
            format.label ?: format.id!!,
            periodIndex,
            format.bitrate,
            format.stereoMode != 0,
            format.language,
            format.sampleMimeType,
            format.codecs,
            format.roleFlags.fromBitmask(),
            format.channelCount.takeIf { it != -1 },
          )
        MediaType.SUBTITLE ->
          TextTrack(
            format.id!!,
            format.label ?: format.id!!,
            periodIndex,
            format.language,
          )
        MediaType.IMAGE ->
          ImageTrack(
            format.id!!,
            format.label ?: format.id!!,
            periodIndex,
            format.bitrate,
            format.width,
            format.height,
          )
        else -> null
      }

    return track
  }

  fun getTrackType(format: Format): MediaType? {
    // When both fields are null a fixed default string is checked instead. The checks run in order
    // and the first match wins; no match gives null, which createTrack turns into no track.
    val mimeType = format.sampleMimeType ?: format.containerMimeType ?: StringDecoder.decode(14407)
    val trackType =
      when {
        MimeTypes.isVideo(mimeType) -> MediaType.VIDEO
        MimeTypes.isAudio(mimeType) -> MediaType.AUDIO
        MimeTypes.isText(mimeType) -> MediaType.SUBTITLE
        MimeTypes.isImage(mimeType) -> MediaType.IMAGE
        else -> null
      }

    return trackType
  }

  private fun groupTracks(tracks: Set<Track>): Map<Int, Map<Int, Map<Int, List<Int>>>> {
    // Process tracks into a hierarchy of period, renderer and group indices holding the track indices
    val groups = mutableMapOf<Int, MutableMap<Int, MutableMap<Int, MutableList<Int>>>>()
    // A track whose attachment is not a TrackLocation makes this cast throw.
    val locations =
      tracks.map { it.attachment as TrackLocation }
    for (location in locations) {
      val p = groups.getOrPut(location.periodIndex) { mutableMapOf() }
      val r = p.getOrPut(location.rendererIndex) { mutableMapOf() }
      val g = r.getOrPut(location.groupIndex) { mutableListOf() }
      g.add(location.trackIndex)
      r[location.groupIndex] = g
      p[location.rendererIndex] = r
      groups[location.periodIndex] = p
    }

    return groups
  }

  // Keeps the audio tracks that the track selector marks as supported. Tracks it has no
  // information about are kept as well and logged.
  private fun filterSelectableAudioTracks(
    audioTracks: List<AudioTrack>,
    trackSelector: HelioTrackSelector,
  ): List<AudioTrack> {
    // Both lookups throw IllegalStateException when the selector has no data, which aborts the
    // whole selection.
    val preselectMap =
      trackSelector.eligibleTracks ?: throw IllegalStateException(StringDecoder.decode(14401))
    val mappedTracks =
      trackSelector.currentMappedTrackInfo ?: throw IllegalStateException(StringDecoder.decode(14400))
    val unsupportedTracks = mutableListOf<AudioTrack>() // Tracks the track selector has no information about

    val supportedAudioTracks =
      buildList {
        for (t in audioTracks) {
          val trackLocation = t.attachment as TrackLocation

          // The renderer and group indices recorded from the helper are used to index the
          // selector's own data, so both are expected to describe the same mapping.
          val preselectList = preselectMap[mappedTracks.getTrackGroups(trackLocation.rendererIndex).get(trackLocation.groupIndex)]
          if (preselectList != null) {
            val preselectTrackSupported = preselectList.getOrNull(trackLocation.trackIndex)
            if (preselectTrackSupported != null) {
              // A null hasPassedAudioTrackFilter counts as passing; only an explicit false or
              // isSupportedAndWithinConstraints being false drops the track.
              if (preselectTrackSupported.isSupportedAndWithinConstraints &&
                preselectTrackSupported.hasPassedAudioTrackFilter != false
              ) {
                add(t)
              }
            } else {
              add(t)
              unsupportedTracks.add(t)
            }
          } else {
            add(t)
            unsupportedTracks.add(t)
          }
        }
      }

    if (unsupportedTracks.isNotEmpty()) {
      CvLogger.debug(tag) {
        buildString {
          append(StringDecoder.decode(5658))
          append(unsupportedTracks.joinToString(StringDecoder.decode(5659)))
        }
      }
    }

    return supportedAudioTracks
  }

  /**
   * Preference order is a track with the MAIN role, then one with no media characteristics, then
   * the first track. An empty list gives null.
   */
  private fun pickDefaultAudioTrack(tracks: List<AudioTrack>): AudioTrack? =
    tracks.firstOrNull { AudioTrackRole.MAIN in it.mediaCharacteristics }
      ?: tracks.firstOrNull { it.mediaCharacteristics.isEmpty() }
      ?: tracks.firstOrNull()

  private fun selectAudioTracks(
    audioTracks: List<AudioTrack>,
    trackSelector: HelioTrackSelector,
    preferredLanguages: Set<String>,
  ): List<AudioTrack> {
    // Supported tracks before the language filter; a default is picked from them
    // when no track matches any of the languages.
    val audioTracks = filterSelectableAudioTracks(audioTracks, trackSelector)

    // With no preferred languages every supported audio track is downloaded.
    if (preferredLanguages.isEmpty()) {
      return audioTracks
    } else {
      val formattedProgrammeLanguages =
        preferredLanguages.mapTo(mutableListOf()) { language ->
          Util.normalizeLanguageCode(language)
        }

      return filterByLanguages(audioTracks, formattedProgrammeLanguages)
        .ifEmpty {
          // The fallback picks from every supported track, not from the language matches. If no
          // supported audio track remains at all, no audio track is selected.
          listOfNotNull(pickDefaultAudioTrack(audioTracks))
        }
    }
  }

  private fun filterByLanguages(
    audioTracks: List<AudioTrack>,
    supportedLanguages: List<String>,
  ): List<AudioTrack> =
    buildList {
      for (audioTrack in audioTracks) {
        // An empty language list yields an empty result; selectAudioTracks returns early before
        // that can happen.
        if (supportedLanguages.isEmpty()) {
          continue
        }

        for (lang in supportedLanguages) {
          if (audioTrack.lang == null) {
            continue
          }
          // A track is added at most once even if several languages match, and results keep the
          // order of audioTracks, not of the language list. Tracks without a language never match.
          if (LanguageUtil.isSameLanguage(audioTrack.lang!!, lang)) {
            add(audioTrack)
            break
          }
        }
      }
    }

  // Video: Apply minimum quality caps here.  Note that audio, video, and "other" have to be checked
  // separately since audio is filtered by language, video by quality, and any other kind of track
  // isn't filtered at all.  Splitting the tracks this way let's us apply those filters separately.
  private fun isVideoTrackAllowed(
    track: VideoTrack2,
    forceSoftwareBackedDrmKeyDecoding: Boolean,
    minVideoQualityCap: VideoQualityCap,
  ): Boolean {
    // Stay within the bitrate limit when software backed DRM key decoding is forced
    if (forceSoftwareBackedDrmKeyDecoding && track.bitrate > TimeLimits.softwareDrmBitrateLimit) {
      return false
    }

    // Passing a DrmVideoQualityCap fails the whole selection with IllegalStateException.
    return when (minVideoQualityCap) {
      is VideoQualityCap.DrmVideoQualityCap -> throw IllegalStateException(StringDecoder.decode(14403))
      is VideoQualityCap.BitrateCap -> track.bitrate > minVideoQualityCap.maxBitrate
      is VideoQualityCap.ResolutionCap -> {
        val widthOk =
          minVideoQualityCap.width.let { width -> width == null || track.width > width }
        val heightOk = track.height > minVideoQualityCap.height
        widthOk && heightOk
      }
      VideoQualityCap.UnlimitedCap -> true
    }
  }

  private fun Map<Int, Map<Int, Map<Int, List<Int>>>>.containsTrackIndex(
    period: Int,
    renderer: Int,
    group: Int,
    track: Int,
  ): Boolean {
    var contains = false
    // Any missing period, renderer or group level means the track is not selected.
    this[period]?.let { p ->
      p[renderer]?.let { r ->
        r[group]?.let { g ->
          contains = g.contains(track)
        }
      }
    }

    return contains
  }

  private fun logSelectableTracks(
    selectableTracks: List<Track>,
    allTracks: List<Track>,
  ) {
    CvLogger.info(tag) {
      buildString {
        append(StringDecoder.decode(5646))
        if (selectableTracks.isEmpty()) {
          append(StringDecoder.decode(5650))
        } else {
          selectableTracks.forEachIndexed { index, track ->
            append(StringDecoder.decode(5649)).append(index).append(StringDecoder.decode(5648))
                .append(track.javaClass.simpleName).append(StringDecoder.decode(5647)).append(track)
          }
        }

        // Also log the tracks that were not selected.
        val unselectableTracks = allTracks.filter { !selectableTracks.contains(it) }
        if (unselectableTracks.isNotEmpty()) {
          append(StringDecoder.decode(5651))

          unselectableTracks.forEachIndexed { index, t ->
            append(StringDecoder.decode(5649)).append(index).append(StringDecoder.decode(5648))
                .append(t.javaClass.simpleName)
                .append(StringDecoder.decode(5647)).append(t)
          }
        }
      }
    }
  }

  private fun logUnmappedTrackGroup(
    periodIndex: Int,
    unmappedTrackGroups: TrackGroupArray,
  ) {
    // Warns only when there is at least one unmapped group, using the first track of the first
    // group as an example, or null if that group is empty.
    if (!unmappedTrackGroups.isEmpty) {
      val formatEx =
        unmappedTrackGroups
          .get(0)
          .let { if (it.length > 0) it.getFormat(0) else null }

      CvLogger.warn(tag) {
        buildString {
          append(StringDecoder.decode(5639))
              .append(unmappedTrackGroups.length).append(StringDecoder.decode(5640))
              .append(periodIndex)
              .append(StringDecoder.decode(5641))
              .append(formatEx)
        }
      }
    }
  }

  companion object {
    val DrmType.keySystem: DrmScheme?
      get() =
        when (this) {
          DrmType.Widevine -> DrmScheme.Widevine
          DrmType.PlayReady -> DrmScheme.PlayReady
          // VGC and None have no key system, so isDrmSupported returns false for them.
          DrmType.VGC, DrmType.None -> null
        }

    private fun isCodecSupported(
      format: Format,
      drmType: DrmType,
      mediaDrm: MediaDrm,
    ): Boolean {
      val mimeType = format.sampleMimeType ?: format.containerMimeType ?: StringDecoder.decode(5688)
      // Non-video formats always count as supported; only video is checked against the device
      // decoders.
      if (!MimeTypes.isVideo(mimeType)) {
        return true
      } else {
        // Secure decoders are requested only when the DRM type maps to a key system and
        // isSecurityLevelSet reports true for it.
        val requiresSecureDecoder = isDrmSupported(drmType, mediaDrm)
        val mediaCodecInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, false)
        // An empty result from MediaCodecUtil.t counts as unsupported.
        if (mediaCodecInfos.isEmpty()) {
          return false
        } else {
          for (mediaCodecInfo in mediaCodecInfos) {
            // A decoder without video capabilities is skipped. The values are passed as width,
            // height and frame rate, as areSizeAndRateSupported expects, and one accepting decoder
            // is enough.
            val videoCapabilities = mediaCodecInfo.capabilities?.videoCapabilities
            if (videoCapabilities != null &&
              videoCapabilities.areSizeAndRateSupported(
                format.width,
                format.height,
                format.frameRate.toDouble(),
              )
            ) {
              return true
            }
          }

          return false
        }
      }
    }

    private fun isDrmSupported(
      drmType: DrmType,
      mediaDrm: MediaDrm,
    ): Boolean = drmType.keySystem?.let { it.isSecurityLevelSet(MediaDrmPropertyAccessor(mediaDrm)) } ?: false
  }
}
