/*
 * Merges each newly parsed DASH manifest into the one kept from the previous parse so that periods
 * and segment timelines accumulate across updates. parseManifest runs the supplied parser, passes
 * the result through mergeManifests and stores the outcome in lastManifest for the next call.
 * Merging replaces the last known period when an update extends it, appends later-starting
 * periods, and rebuilds segment bases from values read through reflection. The result can then be
 * trimmed to the time-shift buffer depth. An UnsupportedOperationException switches on fallback
 * mode, which clears the kept manifest and makes later parses and URI rewrites pass through
 * unchanged.
 */
package com.comcast.helio.source.dash.patch

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.EventStream
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.dash.manifest.SegmentBase
import androidx.media3.exoplayer.dash.manifest.d
import androidx.media3.exoplayer.dash.manifest.k_2
import java.io.InputStream
import strings.StringDecoder

/**
 * A [ManifestPatcher] that merges updated MPDs into the previously loaded one.
 */
class MergerDashManifestPatcherImpl(
  private val trimToTimeShiftBufferDepth: Boolean = true,
  private val uriResolver: (Uri, Boolean) -> Uri, // uri to use for requests, second param is true if update request
) : ManifestPatcher {

  /**
   * Result of the previous parseManifest. It is null before the first parse and after
   * setFallbackEnabled, and while it is non-null rewriteUrl reports requests as updates.
   */
  private var lastManifest: DashManifest? = null
  /**
   * When true, mergeManifests returns the new manifest untouched and rewriteUrl skips uriResolver.
   */
  private var fallbackMode = false

  // reflective access to the final fields that are read or replaced when merging and trimming segments
  private val segmentBaseField = Representation.MultiSegmentRepresentation::class.java
    .getDeclaredField(StringDecoder.decode(4074)).apply { isAccessible = true }
  private val timeShiftBufferDepthField = SegmentBase.MultiSegmentBase::class.java
    .getDeclaredField(StringDecoder.decode(4075)).apply { isAccessible = true }
  private val periodStartUnixTimeField = SegmentBase.MultiSegmentBase::class.java
    .getDeclaredField(StringDecoder.decode(4076)).apply { isAccessible = true }
  private val availabilityTimeOffsetField = SegmentBase.MultiSegmentBase::class.java
    .getDeclaredField(StringDecoder.decode(4077)).apply { isAccessible = true }
  /**
   * Replaced by trimSegments with the retained timeline elements.
   */
  private val segmentTimelineField = SegmentBase.MultiSegmentBase::class.java
    .getDeclaredField(StringDecoder.decode(4078)).apply { isAccessible = true }
  /**
   * Advanced by trimSegments by the number of elements it drops.
   */
  private val startNumberField = SegmentBase.MultiSegmentBase::class.java
    .getDeclaredField(StringDecoder.decode(4079)).apply { isAccessible = true }

  /**
   * Clears the kept manifest whatever the flag value, so the next parse starts from scratch and
   * rewriteUrl reports it as a first request.
   */
  override fun setFallbackEnabled(fallback: Boolean) {
    lastManifest = null
    fallbackMode = fallback
  }

  /**
   * The second argument is true once a manifest has been kept, meaning this request fetches an
   * update.
   */
  override fun rewriteUrl(uri: Uri): Uri = if (!fallbackMode) uriResolver(uri, lastManifest != null) else uri

  override fun parseManifest(
    uri: Uri,
    data: InputStream,
    def: (Uri) -> DashManifest,
  ): DashManifest {
    val manifest = mergeManifests(
      lastManifest,
      def(uri)
    )
    // The manifest is stored even when it was returned unmerged, so the next update merges against
    // it.
    lastManifest = manifest
    return manifest
  }

  private fun mergeManifests(old: DashManifest?, new: DashManifest): DashManifest {
    if (fallbackMode) {
      return new
    }

    if (old == null) return new // no updates
    // hasNoPeriods is true when no period has a representation with a base URL; such a manifest
    // replaces the kept one as it is.
    if (new.hasNoPeriods()) return new

    return try {
      val merged = mergeUpdatedPeriods(old, new)
      trimToTimeShiftBuffer(
        // when the dynamic flag changed, copy the merged periods into a static manifest with the new duration
        if (old.dynamic != new.dynamic) withRetainedPeriods(merged, new)
        else merged
      )
    } catch (e: UnsupportedOperationException) {
      // clear period cache and start from scratch to avoid invalid references
      Log.w(TAG, StringDecoder.decode(4106), e)
      // After this call lastManifest is null, and the rethrow skips the store in parseManifest, so
      // the next parse returns its manifest unmerged.
      setFallbackEnabled(fallback = true)
      throw e
    }
  }

  /**
   * Example: old periods start at 0 and 60000 ms, and the last one ends at 90000. A new period
   * starting at 60000 that ends at 120000 replaces the last old one with their merge, and a new
   * period starting at 120000 is appended. New periods starting before 60000 are ignored.
   */
  private fun mergeUpdatedPeriods(old: DashManifest, new: DashManifest): DashManifest {
    var periodsChanged = false // avoids copying the old manifest if merging didn't add anything
    val result = ArrayList<Period>().apply {
      addAll(old.filterPeriods { _, _ -> true }) // copy old manifest
    }

    // Requires old to have at least one period.
    val lastOldPeriod = old.getPeriod(old.getPeriodCount() - 1)
    val lastOldPeriodStart = lastOldPeriod.startMs
    val lastOldPeriodEnd = lastOldPeriod.getPeriodEndMs()
    new.forEachPeriod { _, newPeriod -> // try to merge periods that were also included in original MPD
      val newPeriodStart = newPeriod.startMs
      val newPeriodEnd = newPeriod.getPeriodEndMs()
      when {
        newPeriodStart >= lastOldPeriodStart -> {
          if (newPeriodStart == lastOldPeriodStart) {
            val validUpdate = newPeriodEnd > lastOldPeriodEnd // ensure that end actually moved forward
            if (validUpdate) {
              // replace the last known period with its merge with the updated one
              result[result.size - 1] = mergePeriodOf(lastOldPeriod, newPeriod)
              periodsChanged = true
            }
          } else { // period is newer than the last known one
            // Later periods are appended in the order the new manifest lists them.
            result.add(newPeriod)
            periodsChanged = true
          }
        }
      }
    }
    // Returns the same instance when nothing changed, so callers can compare by identity.
    return if (periodsChanged) old.copyManifest(periods = result) else old
  }

  /**
   * Marks the merged manifest static and takes the new duration, clearing the update period,
   * buffer depth and publish time with C.TIME_UNSET.
   */
  private fun withRetainedPeriods(old: DashManifest, new: DashManifest): DashManifest {
    val periods = ArrayList<Period>().apply {
      addAll(old.filterPeriods { _, _ -> true })
    }
    return old.copyManifest(
      durationMs = new.durationMs,
      dynamic = false,
      minUpdatePeriodMs = C.TIME_UNSET,
      timeShiftBufferDepthMs = C.TIME_UNSET,
      publishTimeMs = C.TIME_UNSET,
      periods = periods
    )
  }

  /**
   * Walks periods from the last backward, subtracting each one's segment duration from the depth.
   * Example: depth 30000 ms, last period 20000 and the one before 25000. The last is kept whole,
   * leaving 10000. In the earlier period 10000 - 25000 < 0, so its segments are trimmed against
   * its end minus 10000 and all earlier periods are removed.
   */
  private fun trimToTimeShiftBuffer(dashManifest: DashManifest): DashManifest {
    if (!trimToTimeShiftBufferDepth) return dashManifest
    val timeShiftBufferDepthMs = dashManifest.timeShiftBufferDepthMs
    // Also covers C.TIME_UNSET, which is negative.
    if (timeShiftBufferDepthMs <= 0) return dashManifest

    val retainedPeriods = dashManifest.filterPeriods { _, _ -> true }
    var targetDepth = timeShiftBufferDepthMs
    for (periodNumber in (dashManifest.getPeriodCount() - 1) downTo 0) {
      val period = dashManifest.getPeriod(periodNumber)
      val remainingDepth = targetDepth - period.getSegmentsDuration()
      if (remainingDepth >= 0) {
        targetDepth = remainingDepth
        continue
      }

      // depth is reached within this period: trim its segments and drop all earlier periods
      if (trimSegments(period, period.getPeriodEndMs() - targetDepth)) {
        // trimSegments changed this period's segment bases in place, so the same object is put
        // back.
        retainedPeriods[periodNumber] = period
      } else {
        // No representation kept any segment, so the period is dropped.
        retainedPeriods.removeAt(periodNumber)
      }
      for (i in (periodNumber - 1) downTo 0) {
        val removedPeriod = dashManifest.getPeriod(i)
        retainedPeriods.remove(removedPeriod)
      }
      return dashManifest.copyManifest(periods = retainedPeriods)
    }
    // Reached when all periods fit within the depth; nothing is trimmed.
    return dashManifest
  }

  /**
   * Mutates each representation's segment base in place, so every manifest that shares these
   * objects sees the shortened timeline. Returns true if any representation kept at least one
   * element.
   */
  private fun trimSegments(period: Period, olderThan: Long): Boolean {
    var anyRetained = false
    period.adaptationSets.forEach { adaptationSet ->
      adaptationSet.representations.forEach { rep ->
        val segmentBase = (rep as Representation.MultiSegmentRepresentation).getSegmentBase() as SegmentBase.MultiSegmentBase
        val currentSegments = k_2.k(segmentBase) ?: emptyList()
        val retainedSegments = currentSegments.filter { segment ->
          k_2.p(segment, segmentBase) >= olderThan
        }
        if (retainedSegments.size != currentSegments.size) {
          // removed segments are only iterated, nothing else is done with them
          (currentSegments - retainedSegments.toSet()).forEach { _ -> }
        }
        // Example: 10 elements with 7 retained raises the start number by 3, which keeps the
        // numbering of the surviving segments.
        k_2.m(segmentBase, startNumberField, k_2.n(segmentBase) + (currentSegments.size - retainedSegments.size))
        k_2.l(segmentBase, segmentTimelineField, retainedSegments)
        if (retainedSegments.isNotEmpty()) {
          anyRetained = true
        }
      }
    }
    return anyRetained
  }

  /**
   * Counts only representations that have at least one base URL.
   */
  private fun DashManifest.hasNoPeriods() =
    filterPeriods { _, period -> period.adaptationSets.any { set -> set.representations.any { it.baseUrls.isNotEmpty() } } }.isEmpty()

  // EXOPLAYER API UTILITIES
  private fun Period.copyPeriodWith(
      startMs: Long = this.startMs,
      adaptationSets: List<AdaptationSet> = this.adaptationSets,
      eventStreams: List<EventStream> = this.eventStreams
  ) = Period(
    id,
    startMs,
    adaptationSets,
    eventStreams,
    null
  )

  /**
   * Keeps the old period's id and start time.
   */
  private fun mergePeriodOf(oldPeriod: Period, newPeriod: Period) = oldPeriod.copyPeriodWith(
    adaptationSets = mergeAdaptationSets(oldPeriod, newPeriod),
    eventStreams = mergeEventStreams(oldPeriod, newPeriod)
  )

  /**
   * Adaptation sets and representations are paired by index, so the new period must not have more
   * of either than the old one. The result follows the new period's count, and extra old entries
   * are dropped.
   */
  private fun mergeAdaptationSets(oldPeriod: Period, newPeriod: Period): List<AdaptationSet> {
    val result = ArrayList<AdaptationSet>()
    newPeriod.adaptationSets.forEachIndexed { setIndex, newSet ->
      val oldSet = oldPeriod.adaptationSets[setIndex]
      val mergedReps = ArrayList<Representation>()
      newSet.representations.forEachIndexed { repIndex, rep ->
        val newRep = rep as Representation.MultiSegmentRepresentation
        val oldRep = oldSet.representations[repIndex] as Representation.MultiSegmentRepresentation
        val newSegmentBase = newRep.getSegmentBase() as SegmentBase.MultiSegmentBase
        val oldSegmentBase = oldRep.getSegmentBase() as SegmentBase.MultiSegmentBase
        // A change of segment base type throws, and mergeManifests turns that into fallback mode.
        if (newSegmentBase.javaClass != oldSegmentBase.javaClass) throw UnsupportedOperationException("${StringDecoder.decode(4115)}${oldSegmentBase.javaClass.name}${StringDecoder.decode(4116)}${newSegmentBase.javaClass.name}")

        val oldSegments = k_2.k(oldSegmentBase) ?: emptyList()
        val newSegments = k_2.k(newSegmentBase) ?: emptyList()

        // distinct relies on the elements' equality, and all elements are sorted by k_2.p against
        // the old base.
        val mergedSegments = (oldSegments + newSegments)
            .distinct()
            .sortedBy { k_2.p(it, oldSegmentBase) }

        if (mergedSegments.size != oldSegments.size) {
          // added segments are only iterated, nothing else is done with them
          (mergedSegments - oldSegments.toSet()).forEach { _ -> }
        }

        // Rebuilds the old base with the merged timeline; any other MultiSegmentBase type throws.
        val updatedBase = when (oldSegmentBase) {
          is SegmentBase.SegmentTemplate -> oldSegmentBase.withSegmentTemplateTimeline(mergedSegments)
          is SegmentBase.SegmentList -> oldSegmentBase.withSegmentListTimeline(mergedSegments)
          else -> throw UnsupportedOperationException("${StringDecoder.decode(4114)}${oldSegmentBase.javaClass.name}")
        }

        // Only the segment base changes; the id, format, URLs and properties come from the old
        // representation.
        mergedReps.add(
          Representation.MultiSegmentRepresentation(
            oldRep.revisionId,
            oldRep.format,
            oldRep.baseUrls,
            updatedBase,
            oldRep.inbandEventStreams,
            oldRep.essentialProperties,
            oldRep.supplementalProperties
          )
        )
      }
      result.add(AdaptationSet(oldSet.id, oldSet.type, mergedReps, oldSet.accessibilityDescriptors, oldSet.essentialProperties, oldSet.supplementalProperties))
    }
    return result
  }

  /**
   * New streams come first, and distinctBy keeps the first of each id, so on a duplicate id the
   * new stream wins.
   */
  private fun mergeEventStreams(oldPeriod: Period, newPeriod: Period): List<EventStream> = (newPeriod.eventStreams + oldPeriod.eventStreams)
      .distinctBy { it.id() }

  // DASH UTILITIES
  private fun SegmentBase.SegmentList.withSegmentListTimeline(
    timeline: List<SegmentBase.SegmentTimelineElement>
  ) = SegmentBase.SegmentList(
    k_2.e(this),
    k_2.r(this),
    k_2.j(this),
    k_2.n(this),
    d(),
    timeline,
    k_2.a(this, availabilityTimeOffsetField),
    k_2.g(this),
    k_2.q(this, timeShiftBufferDepthField),
    k_2.i(this, periodStartUnixTimeField)
  )

  /**
   * Copies the template's values into a new instance with the given timeline, reading reflective
   * fields where there is no public accessor.
   */
  private fun SegmentBase.SegmentTemplate.withSegmentTemplateTimeline(
    timeline: List<SegmentBase.SegmentTimelineElement>
  ) = SegmentBase.SegmentTemplate(
    k_2.e(this),
    k_2.r(this),
    k_2.j(this),
    k_2.n(this),
    k_2.d(this),
    d(),
    timeline,
    k_2.a(this, availabilityTimeOffsetField),
    k_2.f(this),
    k_2.h(this),
    k_2.q(this, timeShiftBufferDepthField),
    k_2.i(this, periodStartUnixTimeField)
  )

  /**
   * Builds a new manifest that keeps programInformation, utcTiming, serviceDescription and
   * location, overriding only the named values.
   */
  private fun DashManifest.copyManifest(
    availabilityStartTimeMs: Long = this.availabilityStartTimeMs,
    durationMs: Long = this.durationMs,
    minBufferTimeMs: Long = this.minBufferTimeMs,
    dynamic: Boolean = this.dynamic,
    minUpdatePeriodMs: Long = this.minUpdatePeriodMs,
    timeShiftBufferDepthMs: Long = this.timeShiftBufferDepthMs,
    suggestedPresentationDelayMs: Long = this.suggestedPresentationDelayMs,
    publishTimeMs: Long = this.publishTimeMs,
    periods: List<Period>
  ) = DashManifest(
    availabilityStartTimeMs,
    durationMs,
    minBufferTimeMs,
    dynamic,
    minUpdatePeriodMs,
    timeShiftBufferDepthMs,
    suggestedPresentationDelayMs,
    publishTimeMs,
    programInformation,
    utcTiming,
    serviceDescription,
    location,
    periods
  )

  /**
   * Returns a new mutable list; with an always-true predicate it acts as a copy of the period
   * list.
   */
  private fun DashManifest.filterPeriods(cb: (Int, Period) -> Boolean): MutableList<Period> {
    val list = ArrayList<Period>()
    for (i in 0 until getPeriodCount()) {
      val period = getPeriod(i)
      if (cb(i, period)) {
        list.add(period)
      }
    }
    return list
  }

  private fun DashManifest.forEachPeriod(cb: (Int, Period) -> Unit) {
    for (i in 0 until getPeriodCount()) {
      cb(i, getPeriod(i))
    }
  }

  // COMMONS
  private fun Period.getPeriodKey() = "$id:$startMs" // use id and start time as key

  /**
   * Uses only the first representation of the first adaptation set. Example: start 60000 ms,
   * offset 0, first segment time 0 and fifteen 2 s segments give 60000 + 0 + 30000 = 90000 ms.
   */
  private fun Period.getPeriodEndMs(): Long {
    val startTime = Util.msToUs(startMs)
    val firstRep = adaptationSets.first().representations.first() as Representation.MultiSegmentRepresentation
    val firstIndex = firstRep.getFirstSegmentNum()
    var segmentsDuration = 0L
    for (n in firstIndex until firstRep.getSegmentCount(C.TIME_UNSET) + firstIndex) {
      segmentsDuration += firstRep.getDurationUs(n, C.TIME_UNSET)
    }
    val firstSegmentTime = firstRep.getTimeUs(firstIndex)
    val offset = firstRep.presentationTimeOffsetUs
    return Util.usToMs((if (offset != 0L) offset else startTime) + firstSegmentTime + segmentsDuration)
  }

  /**
   * Same sum as getPeriodEndMs without any start offset, converted to milliseconds.
   */
  private fun Period.getSegmentsDuration(): Long {
    val firstRep = adaptationSets.first().representations.first() as Representation.MultiSegmentRepresentation
    val firstIndex = firstRep.getFirstSegmentNum()
    var segmentsDuration = 0L
    for (n in firstIndex until firstRep.getSegmentCount(C.TIME_UNSET) + firstIndex) {
      segmentsDuration += firstRep.getDurationUs(n, C.TIME_UNSET)
    }
    return Util.usToMs(segmentsDuration)
  }

  /**
   * Reads the segment base through the reflective field, since the representation does not expose
   * it here.
   */
  private fun Representation.MultiSegmentRepresentation.getSegmentBase() = segmentBaseField.get(this) as SegmentBase

  /**
   * Joins the k_2.p and k_2.c values with a colon.
   */
  private fun SegmentBase.SegmentTimelineElement.getSegmentKey(segmentBase: SegmentBase.MultiSegmentBase) =
    "${k_2.p(this, segmentBase)}:${k_2.c(this, segmentBase)}"

  companion object {
    private val TAG: String? = null
    private const val DEBUG = false

    init {
      // Runs once when the class loads, before any instance calls StringDecoder.decode.
      StringDecoder.register(MergerDashManifestPatcherImpl::class.java, 851)
    }
  }
}
