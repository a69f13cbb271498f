package ads.stitch

import ads3.AdBreakData
import ads3.allInStream

class StitchedUtils {

    companion object {

        /**
         * Given a list of ad breaks and a content position representing the full duration of content playback, calculate the
         * position in the stitched stream.
         */
        fun getStitchedPosition(adBreaks: List<AdBreakData>, contentPositionMS: Long): Long {

            // Decides which start is compared: in-stream starts against the growing stitched time,
            // separate starts against the original content position.
            val showInline = adBreaks.allInStream()

            var stitchedTime = contentPositionMS

            // Stops at the first break not yet passed, so later breaks are never counted; the list
            // is expected in start order.
            loop@ for (adBreak in adBreaks) {

                if (showInline) {
                    // A break at the very start is always counted; later breaks only once the position has passed them.
                    if (adBreak.inStreamStartTime == 0L) {
                        if (stitchedTime < adBreak.inStreamStartTime) break@loop
                    } else {
                        if (stitchedTime <= adBreak.inStreamStartTime) break@loop
                    }


                } else {
                    val anchorPosition = adBreak.separateStartTime

                    if (anchorPosition == 0L) {
                        if (contentPositionMS < anchorPosition) break@loop
                    } else {
                        if (contentPositionMS <= anchorPosition) break@loop
                    }


                }

                // Example: content 30000 with one passed break of two 15000 ads gives 60000.
                val totalDuration = adBreak.ads.fold(0L, { sum, ad ->
                    sum + ad.duration
                })
                stitchedTime += totalDuration
            }

            return stitchedTime
        }

        /**
         * Given an adData of stitched ad breaks and a stitched position, build a timeline for that ad data
         */
        fun resolveTimeline(
                out: StitchedTimeline = StitchedTimeline(),
                stitchedAds: List<AdBreakData>, stitchedPositionInMillis: Long, inclusiveAdBreaks: Boolean = false): StitchedTimeline {

            // A break is past only once the position is beyond its end; a position exactly at its
            // end still resolves inside that break.
            val pastAdBreaks = stitchedAds.takeWhile { adBreak ->
                adBreak.inStreamStartTime + adBreak.totalDuration < stitchedPositionInMillis
            }

            val pastAdBreaksDuration = pastAdBreaks.fold(0L) { current, adBreak ->
                current + adBreak.totalDuration
            }

            // No break remains, so the position lies after every break. Example: stitched 100000
            // after breaks totalling 30000 gives content 70000.
            val relevantAdBreak = stitchedAds.getOrNull(pastAdBreaks.size) ?: run {
                val mainContentPlaybackPosition = stitchedPositionInMillis - pastAdBreaksDuration

                out.seekTo(mainContentPlaybackPosition)
                return out
            }

            // The position lies between the past breaks and this one, so it is main content.
            if (relevantAdBreak.inStreamStartTime > stitchedPositionInMillis) {
                val mainContentPlaybackPosition = stitchedPositionInMillis - pastAdBreaksDuration
                out.seekTo(mainContentPlaybackPosition)
                return out
            }

            var runningDurationInCurrentAdBreak = 0L

            relevantAdBreak.ads.forEach { ad ->
                val expectedAdStartTime = relevantAdBreak.inStreamStartTime + runningDurationInCurrentAdBreak
                val expectedAdEndTime = expectedAdStartTime + ad.duration

                // For a break at 0, each ad's start boundary is excluded unless inclusiveAdBreaks
                // is true; other breaks include it.
                val startCondition = when (relevantAdBreak.inStreamStartTime) {
                    0L -> when (inclusiveAdBreaks) {
                        true -> stitchedPositionInMillis >= expectedAdStartTime
                        else -> stitchedPositionInMillis > expectedAdStartTime
                    }
                    else -> stitchedPositionInMillis >= expectedAdStartTime
                }
                // End is inclusive, so at a boundary between two ads the earlier ad is chosen.
                val endCondition = stitchedPositionInMillis <= expectedAdEndTime

                if (startCondition && endCondition) {
                    val timePositionInAdBreak = stitchedPositionInMillis - relevantAdBreak.inStreamStartTime

                    // This equals the break's start minus past break time. Example: break at
                    // 40000, past breaks 20000, position 45000: break time 5000, content 20000.
                    val mainPlaybackPosition = stitchedPositionInMillis - (pastAdBreaksDuration + timePositionInAdBreak)

                    // With a first ad of 3000, the second ad is 5000 - 3000 = 2000 in.
                    out.playAd(
                            mainContentPlaybackTimeMS = mainPlaybackPosition,
                            adPlaybackTimeMS = timePositionInAdBreak - runningDurationInCurrentAdBreak,
                            adBreakPlaybackTimeMS = timePositionInAdBreak,
                            ad = ad,
                            adBreak = relevantAdBreak
                    )
                    return out
                }
                runningDurationInCurrentAdBreak += ad.duration
            }

            // Reached when no ad matched, such as position 0 at a break starting at 0 without
            // inclusiveAdBreaks, or a break with no ads.
            out.seekTo(stitchedPositionInMillis)

            return out
        }

        /**
         * Given a stitched list of ad breaks and a main content duration, return the remaining duration of
         * the main content
         */
        fun getContentDuration(stitchedAds: List<AdBreakData>, durationInMilliseconds: Long): Long {


            val totalAdDuration = stitchedAds.fold(0L) { totalDuration, adBreak ->
                totalDuration + adBreak.ads.fold(0L) { breakDuration, ad ->
                    breakDuration + ad.duration
                }
            }

            // Clamped so ads longer than the given duration never give a negative length.
            return (durationInMilliseconds - totalAdDuration).coerceAtLeast(0L)
        }

        /**
         * Given a list of ad breaks, return them sorted by start time, each with its start time moved back
         * by the total duration of the ads in the breaks before it.
         */
        fun toStitchedAdBreaks(adBreaks: List<AdBreakData>): List<AdBreakData.OffsetAdBreak> {

            var totalAdDuration = 0L

            // Sorted first because each offset depends on the ads in every earlier break.
            val sortedAdBreaks = adBreaks.sortedBy { it.startTime }

            val stitchedAdBreaks = sortedAdBreaks.map { adBreak ->


                val offsetAdBreak = adBreak.toOffsetBreak(adBreak.startTime - totalAdDuration)

                // Added after this break's offset is taken, so a break never shifts itself.
                totalAdDuration += offsetAdBreak.ads.fold(0L) { breakDuration, ad ->
                    breakDuration + ad.duration
                }

                offsetAdBreak

            }

            return stitchedAdBreaks

        }

    }

}
