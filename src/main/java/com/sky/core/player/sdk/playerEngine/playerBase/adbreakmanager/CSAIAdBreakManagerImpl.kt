package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData
import ads3.AdWatchState
import ads3.CompanionRenderMode
import ads3.toInStream
import ads3.toSeparateStream
import com.comcast.helio.ads.AdBreak
import com.sky.core.player.addon.common.util.ConditionalActions
import com.sky.core.player.sdk.cvLogger.CvLogger

/**
 * An implementation of [AdBreakManager] that manages inStream ad breaks mappings for client-side
 * added (CSAI) ad breaks.
 *
 * This class handles the processing, storage, and updating of CSAI ad breaks
 *
 * Incoming CSAI ad breaks are automatically converted to InStream.
 */
internal class CSAIAdBreakManagerImpl(
    private val mapper: AdBreakMapper,
) : BaseMappingAdBreakManager(), AdBreakManager {

    /**
     * The managed ad breaks, already converted to InStream.
     */
    private var currentAdBreaks: List<AdBreakData> = mutableListOf()

    /**
     * @param incomingAdBreaks The list of CSAI ad breaks to manage; they must be Separate simple ad breaks.
     * Values will be automatically converted to InStream.
     */
    override var adBreaks: List<AdBreakData>
        get() = currentAdBreaks
        set(incomingAdBreaks) {
            // The whole list is checked before any change, so one bad entry leaves currentAdBreaks
            // as it was.
            validateSeparateAdBreaks(incomingAdBreaks)
            val inStream = incomingAdBreaks.toInStream()
            currentAdBreaks = inStream
            CvLogger.debug(cl.i_2.a(33614)) {
                "${cl.i_2.a(841)}${describeAll(currentAdBreaks)}"
            }
        }

    override fun clear() {
        // Clears the mappings and the breaks, but leaves the stub ad breaks unchanged.
        adBreakMap = mapOf()
        currentAdBreaks = listOf()
    }

    /**
     * Drops every managed break with the found break's startTime, not just one. adBreakMap is not
     * changed here.
     */
    override fun removeAdBreak(adBreakId: String): AdBreakData? =
        findAdBreak(adBreakId)?.also { removedAdBreak ->
            currentAdBreaks = currentAdBreaks.filter { field ->
                field.startTime != removedAdBreak.startTime
            }
        }

    /**
     * Updates an ad in the managed ad breaks as having already been watched
     */
    override fun updateAd(adBreakId: String, ad: AdData): AdData {
        // The returned copy is marked Watched even when no mapped break matches adBreakId.
        val newAd = ad.copy(
            status = AdWatchState.Watched
        )
        adBreakMapView.keys.firstOrNull {
            it.id == adBreakId
        }?.also {
            findAdBreak(adBreakId)?.ads?.let { ads ->
                with(ConditionalActions) {
                    // Matching ads are marked in place inside the mapped break; the managed breaks
                    // are its copies and share its ads.
                    ads.forEachWhere(
                        predicate = { it.identifier == ad.identifier },
                        action = { it.status = AdWatchState.Watched }
                    )
                }
            }
        }
        return newAd
    }

/**
 * Processes a list of CSAI ad breaks, converting them to inStream ad breaks,
 * associates them with an offset, and returns their IDs.
 *
 * @param adBreaks A list of new CSAI ad breaks to be processed.
 * @param signal An offset to be applied to the ad breaks.
 * @return A list of ad break IDs for the processed ad breaks.
 */
    override fun processAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<Long, String>): List<AdBreak> {
        val incomingAdBreaks: Iterable<AdBreak>
        // For a duplicate key, associate keeps the last pair.
        val mapped = mapper.mapAdBreaks(adBreaks, signal).associate { csai -> csai }

        if (mapped.isNotEmpty()) {
            // An existing key is overwritten by the newly mapped break.
            adBreakMap = adBreakMapView + mapped
            currentAdBreaks = currentAdBreaks.plus(mapped.values.toInStream())
            incomingAdBreaks = mapped.keys
        } else {
            // ad breaks that could not be mapped are still kept, as inStream
            currentAdBreaks = (currentAdBreaks + adBreaks.toInStream())
            // Breaks that could not be mapped are kept but yield no IDs.
            incomingAdBreaks = listOf()
        }
        CvLogger.debug(cl.i_2.a(33612)) {
            "${cl.i_2.a(846)}${describeAll(currentAdBreaks)}"
        }
        return incomingAdBreaks.toList()
    }

    /**
     * Every read re-maps all current breaks, converted back to Separate and with no signal, and
     * merges the result into adBreakMap. Reading therefore changes state and returns every key,
     * not only new ones.
     */
    override val adBreakIds: List<AdBreak>
        get() = mapper.mapAdBreaks(currentAdBreaks.toSeparateStream()).associate { extra ->
            extra
        }.let { extraAdBreaks ->
            adBreakMap = adBreakMapView + extraAdBreaks
            adBreakMapView.keys
        }.toList()

    companion object {
        /**
         * Constant string; its text is assigned by the string decoder when the class is loaded.
         */
        @JvmField
        val TAG: String? = null

        init {
            cl.i_2.a(CSAIAdBreakManagerImpl::class.java, 499)
        }
    }

    /**
     * The stub ad breaks set through [setStubAdBreaks].
     */
    private var potentialAdBreaks: List<AdBreakData> = mutableListOf()

    override val stubAdBreaks: List<AdBreakData>
        get() = potentialAdBreaks

    override fun setStubAdBreaks(stubAdBreaks: List<AdBreakData>) {
        // Replaces the previous stubs instead of appending to them.
        this.potentialAdBreaks = stubAdBreaks
    }

    private fun validateSeparateAdBreaks(adBreaks: List<AdBreakData>) {
        if (adBreaks.isNotEmpty()) {
            adBreaks.forEach { adBreak ->
                if (adBreak !is AdBreakData.SimpleAdBreak || adBreak.streamType != CompanionRenderMode.Separate) {
                    // Any break that is not a Separate SimpleAdBreak makes the setter throw. An
                    // empty list passes.
                    throw IllegalArgumentException("${this::class.java.simpleName}${cl.i_2.a(33607)}")
                }
            }
        }
    }
}
