/*
 * Models a linear ad break as a sealed pair of immutable data classes that share abstract fields
 * and helper logic. An ad's offset inside its break is found by summing the durations of ads with
 * a lower position index, so getAdOffset builds on sumDurationBefore. A break whose start time has
 * moved is kept as OffsetAdBreak, which stores the earlier start separately. toOffsetBreak turns a
 * simple break into that form, and copyWith returns the same subtype as its receiver.
 */
package ads3

sealed class AdBreakData {

    abstract val identifier: String?

    abstract val ads: List<AdData>

    abstract val totalDuration: Long

    abstract val positionWithinStream: AdPodPosition?

    abstract val playerType: AdPlacementMode

    abstract val streamType: CompanionRenderMode

    abstract val startTime: Long

    abstract val eventSource: AdInsertionInfo

    abstract val cueDuration: Long?

    abstract val separateStartTime: Long

    abstract val inStreamStartTime: Long

    /**
     * Stops at the first ad with non-null brightlineData; an empty ad list gives false.
     */
    fun hasAdWithData(): Boolean {
        val anyAdWithData = ads.any {
            it.brightlineData != null
        }
        return anyAdWithData
    }

    /**
     * Counts only ads whose position index is strictly below index. An ad with no position yields
     * a null result, which does not compare equal to true, so it is left out. Example: ads at
     * indices 0, 1 and 2 lasting 10, 15 and 20 with index 2 give 10 + 15 = 25.
     */
    fun sumDurationBefore(index: Int): Long {
        return ads.filter {
            val result = it.positionWithinAdBreak?.let { adPodPosition: AdPodPosition ->
                adPodPosition.index < index
            }
            result?.compareTo(other = true) == 0
        }.sumOf {
            it.duration
        }
    }

    /**
     * Returns null when the ad is not in this break's list or has no position. Otherwise it
     * returns the summed duration of the ads before it. The ad at index 0 gets 0 unless some ad
     * has a negative index.
     */
    fun getAdOffset(ad: AdData): Long? {
        var adOffset: Long? = null
        if (ad in ads) {
            adOffset = ad.positionWithinAdBreak?.let {
                sumDurationBefore(index = it.index)
            }
        }
        return adOffset
    }

    // True when no ad of this break is still unwatched.
    fun allAdsUnwatched(): Boolean {
        val noAdUnwatched = !ads.any {
            it.status == AdStatus.Unwatched
        }
        return noAdUnwatched
    }

    data class SimpleAdBreak(
        override val identifier: String?,
        override val ads: List<AdData>,
        override val totalDuration: Long,
        override val positionWithinStream: AdPodPosition?,
        override val playerType: AdPlacementMode,
        override val streamType: CompanionRenderMode,
        override val startTime: Long,
        override val eventSource: AdInsertionInfo,
        override val cueDuration: Long? = null
    ): AdBreakData() {

        /**
         * Only valid for Separate streams: reading this on an InStream break throws
         * IllegalArgumentException, so callers must check streamType first.
         */
        override val separateStartTime: Long
            get() {
                val calculatedSeparateStartTime: Long = when(streamType) {
                    CompanionRenderMode.InStream -> throw IllegalArgumentException(cl.i_2.a(9572))
                    CompanionRenderMode.Separate -> startTime
                }
                return calculatedSeparateStartTime
            }

        /**
         * The mirror of separateStartTime: it throws for Separate streams, so only InStream breaks
         * may read it.
         */
        override val inStreamStartTime: Long
            get() {
                val inStreamStartTime = when(streamType) {
                    CompanionRenderMode.InStream -> startTime
                    CompanionRenderMode.Separate -> throw IllegalArgumentException(cl.i_2.a(9573))
                }
                return inStreamStartTime
            }
    }

    /**
     * Keeps two start times, with startTime serving as the separate start and originalStartTime as
     * the in-stream start. Neither getter throws, whatever streamType holds.
     */
    data class OffsetAdBreak(
        override val identifier: String?,
        override val ads: List<AdData>,
        override val totalDuration: Long,
        override val positionWithinStream: AdPodPosition?,
        override val playerType: AdPlacementMode,
        override val streamType: CompanionRenderMode,
        override val startTime: Long,
        override val eventSource: AdInsertionInfo,
        override val cueDuration: Long? = null,
        val originalStartTime: Long
    ) : AdBreakData() {

        override val separateStartTime: Long
            get() {
                return startTime
            }

        override val inStreamStartTime: Long
            get() {
                return originalStartTime
            }

    }

    // Copies this break, keeping its kind (and the original start time of an offset break).
    fun copyWith(
             identifier: String? = this.identifier,
             ads: List<AdData> = this.ads,
             totalDuration: Long = this.totalDuration,
             positionWithinStream: AdPodPosition? = this.positionWithinStream,
             playerType: AdPlacementMode = this.playerType,
             streamType: CompanionRenderMode = this.streamType,
             startTime: Long = this.startTime,
             eventSource: AdInsertionInfo = this.eventSource,
             cueDuration: Long? = this.cueDuration,
    ): AdBreakData {
        // Each branch calls the copy of its own subtype, so the runtime class is kept.
        // originalStartTime has no parameter here and is passed through unchanged.
        return when (this) {
            is SimpleAdBreak -> {
                copy(
                    identifier = identifier,
                    ads = ads,
                    totalDuration = totalDuration,
                    positionWithinStream = positionWithinStream,
                    playerType = playerType,
                    streamType = streamType,
                    startTime = startTime,
                    eventSource = eventSource,
                    cueDuration = cueDuration
                )
            }
            is OffsetAdBreak -> {
                copy(
                    identifier = identifier,
                    ads = ads,
                    totalDuration = totalDuration,
                    positionWithinStream = positionWithinStream,
                    playerType = playerType,
                    streamType = streamType,
                    startTime = startTime,
                    eventSource = eventSource,
                    cueDuration = cueDuration,
                    originalStartTime = originalStartTime
                )
            }
        }
    }

    /**
     * A simple break becomes an offset break whose originalStartTime is its old startTime and
     * whose startTime is the argument. For example, a break at 30000 converted with 45000 gets
     * startTime 45000 and originalStartTime 30000. An offset break is returned as it is, and the
     * argument is ignored.
     */
    fun toOffsetBreak(startTime: Long): OffsetAdBreak {
        return when(this) {
            is SimpleAdBreak -> OffsetAdBreak(
                identifier = identifier,
                ads = ads,
                totalDuration = totalDuration,
                positionWithinStream = positionWithinStream,
                playerType = playerType,
                streamType = streamType,
                startTime = startTime,
                eventSource = eventSource,
                cueDuration = cueDuration,
                originalStartTime = this.startTime
            )
            is OffsetAdBreak -> this
        }
    }

    override fun toString(): String {
        return buildString {
            append(cl.i_2.a(37778))
            append(identifier)
            append(cl.i_2.a(37779))
            append(startTime)
            append(cl.i_2.a(37780))
            append(totalDuration)
            append(cl.i_2.a(37781))
            append(ads.joinToString(cl.i_2.a(37782)))
            append(']')
        }
    }


}
