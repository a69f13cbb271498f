package com.comcast.helio.api.player.trackselection

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelectorResult
import androidx.media3.exoplayer.trackselection.X
import app.track.AudioTrackFormat
import app.track.TrackReference
import java.util.WeakHashMap

internal open class HelioTrackSelector(context: Context,
                                  initialParameters: DefaultTrackSelector.Parameters,
                                  factory: ExoTrackSelection.Factory,
                                  private val audioFilter: AudioTrackFilter?) : DefaultTrackSelector(context, initialParameters, factory) {

    companion object {
        private val NOT_ELIGIBLE = TrackSupportInfo(false, null)
        private val ELIGIBLE = TrackSupportInfo(true, null)
        private val ELIGIBLE_FALSE = TrackSupportInfo(true, false)
        private val ELIGIBLE_TRUE = TrackSupportInfo(true, true)

        val eligible: TrackSupportInfo
            get() = ELIGIBLE

        val eligibleTrue: TrackSupportInfo
            get() = ELIGIBLE_TRUE

        val eligibleFalse: TrackSupportInfo
            get() = ELIGIBLE_FALSE

        val notEligible: TrackSupportInfo
            get() = NOT_ELIGIBLE
    }

    data class TrackGroupPosition(val group: TrackGroup, val rendererIndex: Int, val groupIndex: Int)

    private fun listTrackGroupPositions(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): List<TrackGroupPosition> {
        val trackGroupPositions = mutableListOf<TrackGroupPosition>()
        val rendererCount: Int = mappedTrackInfo.rendererCount
        for (rendererIndex in 0 until rendererCount) {
            val supportType: Int = mappedTrackInfo.getRendererType(rendererIndex)
            // Only audio renderers (type 1) contribute groups, so other renderers' groups
            // get no map entry.
            if (supportType == 1) {

                val trackGroupArray: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
                for (groupIndex in 0 until trackGroupArray.length) {
                    val trackGroup: TrackGroup = trackGroupArray.get(groupIndex)
                    val position = TrackGroupPosition(trackGroup, rendererIndex, groupIndex)
                    trackGroupPositions.add(position)
                }
            }
        }
        return trackGroupPositions.toList()
    }

    private fun splitTracksByEligibility(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, rendererFormatSupports: Array<Array<IntArray>>, params: DefaultTrackSelector.Parameters): Pair<List<AudioTrackFormat>, List<AudioTrackFormat>> {
        val eligibleCandidates = mutableListOf<AudioTrackFormat>()
        val ineligibleCandidates = mutableListOf<AudioTrackFormat>()

        val trackGroupPositions = listTrackGroupPositions(mappedTrackInfo)
        for (trackGroupPosition in trackGroupPositions) {
            for (i in 0 until trackGroupPosition.group.length) {

                //Determine eligibility
                val isEligible = X(trackGroupPosition.group.getFormat(i),
                        rendererFormatSupports[trackGroupPosition.rendererIndex][trackGroupPosition.groupIndex][i],
                        params)

                //Track
                val trackGroupIndex = TrackReference(trackGroupPosition.group, i)
                val trackCandidate = AudioTrackFormat(trackGroupPosition.group.getFormat(i), trackGroupIndex)

                //Sort into lists
                if (isEligible) {
                    eligibleCandidates.add(trackCandidate)
                } else {
                    ineligibleCandidates.add(trackCandidate)
                }
            }
        }

        return Pair(eligibleCandidates, ineligibleCandidates)
    }

    private fun buildEligibilityMap(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, rendererFormatSupports: Array<Array<IntArray>>, params: DefaultTrackSelector.Parameters): Map<TrackGroup, Array<TrackSupportInfo>> {
        val eligibleTracks = mutableMapOf<TrackGroup, Array<TrackSupportInfo>>()

        //Initialize TrackGroup map from mappedTracks
        val trackGroupPositions = listTrackGroupPositions(mappedTrackInfo)
        for (trackGroupPosition in trackGroupPositions) {

            //Create an array of TrackSupportInfo objects for each track in this group
            val trackSupportInfos = Array(trackGroupPosition.group.length){
                // Every slot starts NOT_ELIGIBLE, so tracks in no candidate list stay rejected.
                NOT_ELIGIBLE
            }

            //Add the array of TrackSupportInfo objects to the eligible tracks map for this TrackGroup
            eligibleTracks[trackGroupPosition.group] = trackSupportInfos
        }

        //Split tracks by eligibility
        val (eligibleCandidates, ineligibleCandidates) = splitTracksByEligibility(
            mappedTrackInfo,
            rendererFormatSupports,
            params
        )

        // Mark all ineligible trackCandidates as NOT_ELIGIBLE
        for (ineligibleTrack in ineligibleCandidates) {
            setEligibility(ineligibleTrack, eligibleTracks, NOT_ELIGIBLE)
        }

        val localAudioFilter = audioFilter
        if (localAudioFilter == null) {
            for (eligibleTrack in eligibleCandidates) {
                setEligibility(eligibleTrack, eligibleTracks, ELIGIBLE)
            }
        } else {
            // Mark all eligibleCandidates as ELIGIBLE_FALSE, tentatively
            for (eligibleTrack in eligibleCandidates) {
                // Order matters: every eligible track starts as ELIGIBLE_FALSE, then the tracks
                // the filter returns are overwritten with ELIGIBLE_TRUE. For a three-track group
                // where the filter keeps only track 1, the array ends as [ELIGIBLE_FALSE,
                // ELIGIBLE_TRUE, ELIGIBLE_FALSE].
                setEligibility(eligibleTrack, eligibleTracks, ELIGIBLE_FALSE)
            }

            // Next, apply any additional filtering, per the audio track selection policy
            val audioTracks = localAudioFilter.filter(eligibleCandidates)

            for (audioTrack in audioTracks) {
                // Each returned item must be an AudioTrackFormat whose group is in the map, or the
                // cast or setEligibility throws.
                setEligibility(audioTrack as AudioTrackFormat, eligibleTracks, ELIGIBLE_TRUE)
            }
        }

        return eligibleTracks
    }

    private fun setEligibility(track: AudioTrackFormat, out: Map<TrackGroup, Array<TrackSupportInfo>>, eligibility: TrackSupportInfo) {
        // Throws if the candidate's group was not listed by listTrackGroupPositions.
        val trackSupportInfos = out[track.trackData.group] ?: throw IllegalStateException(cl.i_2.a(13406))
        trackSupportInfos[track.trackData.trackIndex] = eligibility
    }

    class OverrideHolder(var eligibleTracks: Map<TrackGroup, Array<TrackSupportInfo>>? = null) {
        fun clear() {
            eligibleTracks = null
        }
    }

    private val overrideHolder: OverrideHolder = OverrideHolder()

    /**
     * Throws unless a map was built earlier in the current selection and has an entry for this
     * group. A track passes only when supported within constraints and the audio filter did not
     * return false.
     */
    fun getEligibleTracks(trackGroup: TrackGroup, rendererSupport: IntArray): BooleanArray {
        //Get the eligible tracks from the override holder
        val eligibleTracks = overrideHolder.eligibleTracks ?: throw IllegalStateException(cl.i_2.a(13410))

        //Get the array of TrackSupportInfo objects for the current TrackGroup
        val trackSupportInfos = eligibleTracks[trackGroup] ?: throw IllegalStateException(cl.i_2.a(13409))

        //Initialize the result array
        val result = BooleanArray(trackGroup.length)

        //Loop through each TrackSupportInfo in the array and set the corresponding boolean in the result array
        for ((index, trackSupportInfo) in trackSupportInfos.withIndex()) {
            // A null filter result counts as a pass, so tracks marked ELIGIBLE when no filter is
            // set are kept; only an explicit false rejects.
            result[index] = trackSupportInfo.isSupportedAndWithinConstraints && trackSupportInfo.hasPassedAudioTrackFilter != false
        }

        //Return the result array
        return result
    }

    /**
     * Holds the map of the last activated selection; overrideHolder only holds the map while a
     * selection is in progress. Stock media3 keeps selectTracks and onSelectionActivated final
     * (the fork's selector carried the map in the selection's info), so each map is kept with
     * the mapped track info of its selection, which is what activation makes current.
     */
    val eligibleTracks: Map<TrackGroup, Array<TrackSupportInfo>>?
        get() = currentMappedTrackInfo?.let { mapsBySelection[it] }

    private val mapsBySelection =
        WeakHashMap<MappingTrackSelector.MappedTrackInfo, Map<TrackGroup, Array<TrackSupportInfo>>>()

    data class TrackSelectionInfo(val eligibleTracks: Map<TrackGroup, Array<TrackSupportInfo>>?, val parentSelectorInfo: Any?)

    final override fun selectAudioTrack(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, rendererFormatSupports: Array<Array<IntArray>>, rendererMixedMimeTypeAdaptationSupports: IntArray, params: DefaultTrackSelector.Parameters): android.util.Pair<ExoTrackSelection.Definition, Int>? {
        // Set before delegating so N finds this map if it is reached during the delegated
        // selection.
        overrideHolder.clear()
        overrideHolder.eligibleTracks = buildEligibilityMap(mappedTrackInfo, rendererFormatSupports, params)
        mapsBySelection[mappedTrackInfo] = overrideHolder.eligibleTracks

        // The fork's selector asked N for each audio group; here a track N rejects is handed on
        // as unsupported.
        // (The supports hold one entry more than there are renderers, for the unmapped groups.)
        val filteredSupports = Array(rendererFormatSupports.size) { rendererIndex ->
            Array(rendererFormatSupports[rendererIndex].size) { groupIndex ->
                val support = rendererFormatSupports[rendererIndex][groupIndex]
                if (rendererIndex >= mappedTrackInfo.rendererCount ||
                    mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO
                ) {
                    support
                } else {
                    val passes = getEligibleTracks(mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex), support)
                    IntArray(support.size) { i ->
                        if (passes[i]) support[i] else RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE)
                    }
                }
            }
        }
        return super.selectAudioTrack(mappedTrackInfo, filteredSupports, rendererMixedMimeTypeAdaptationSupports, params)
    }
}
