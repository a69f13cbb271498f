package ads3

/**
 * Extension function to adjust the start positions of the ad breaks in the collection that are not already of [streamType]
 */
internal fun Collection<AdBreakData>.adjustForStreamType(streamType: CompanionRenderMode): List<AdBreakData> {
    // Running sum of totalDuration of the breaks before the current one, in iteration order, so
    // the input must be in playback order. Example: earlier breaks of 30000 and 20000 move a start
    // of 100000 to 150000 for InStream.
    var cumulativeMainStreamOffset = 0L
    return this.map { adBreak ->
        (
            if (adBreak.streamType != streamType) adBreak.copyWith(
                streamType = streamType,
                startTime = adBreak.startTime + when (streamType) {
                    CompanionRenderMode.InStream -> cumulativeMainStreamOffset
                    CompanionRenderMode.Separate -> -cumulativeMainStreamOffset
                },
                cueDuration = adBreak.cueDuration
            ) else null
            ).also {
            // Runs whether or not the break was converted, so breaks already of streamType still
            // shift the later ones.
            cumulativeMainStreamOffset += adBreak.totalDuration
        } ?: adBreak
    }
}

/**
 * Extension function to get the absolute offset within the adbreak of an ad defined by [adData]. The offset is based on the [adPosition] supplied,
 * which is the offset within the ad. Returns null if the [adData] is not part of the adbreak.
 */
internal fun AdBreakData.getAdPositionOffset(adPosition: Long, adData: AdData): Long? =
    ads.indexOf(adData).let {
        // indexOf uses data class equality, so the first equal ad is used. Example: earlier ads of
        // 10000 and 15000 plus adPosition 2000 give 27000.
        if (it >= 0) adPosition + ads.take(it).asSequence().map { ad -> ad.duration }.sum() else null
    }

/**
 * True for an empty list. Any break that is not SimpleAdBreak makes it false.
 */
internal fun List<AdBreakData>.allInStream() = this.all {
    when (it) {
        is AdBreakData.SimpleAdBreak -> it.streamType == CompanionRenderMode.InStream
        else -> false
    }
}

internal fun AdBreakData.isPreRoll() = isVamAd() && positionWithinStream?.type == AdBreakType.PreRoll

internal fun AdBreakData.isVamAd(): Boolean = eventSource.source == AdSource.VAM

internal fun Collection<AdBreakData>.toSeparateStream() = this.adjustForStreamType(CompanionRenderMode.Separate)

internal fun Collection<AdBreakData>.toInStream() = this.adjustForStreamType(CompanionRenderMode.InStream)
