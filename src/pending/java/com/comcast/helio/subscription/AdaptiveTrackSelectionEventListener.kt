/*
 * Converts the infos passed to the override a into TrackSelection events and posts them to the
 * EventSubscriptionManager. Infos are routed by d: video and audio each keep their own last posted
 * info, and other values are dropped. An event is posted only when no earlier info exists for that
 * track type or when isSameSelection finds the new one differs.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.trackselection.a_2

private const val TRACK_TYPE_AUDIO = 1
private const val TRACK_TYPE_VIDEO = 2
private const val SELECTION_REASON_INITIAL = 1
private const val SELECTION_REASON_ADAPTIVE = 3

// Sentinel values meaning "not set" in the selection info
private const val NO_CAPPED_INDEX = -1
private const val NO_QOE_BUFFER_HEALTH = -1.0f

class AdaptiveTrackSelectionEventListener(
    private val eventSubscriptionManager: EventSubscriptionManager
) : a_2.c_2 {
    private var lastInfoType1: a_2.b_2? = null
    private var lastInfoType2: a_2.b_2? = null

    /**
     * Matches when f is equal and both b arrays hold the same elements in order; other fields are
     * not compared, so a change only in h or l posts nothing.
     */
    private fun isSameSelection(a: a_2.b_2, b: a_2.b_2) =
        a.f == b.f && a.b.contentEquals(b.b)

    private fun buildChangeEvent(info: a_2.b_2): TrackSelection {
        return TrackSelection(
            trackType = info.d,
            selectedIndex = info.f,
            idealIndex = info.e,
            cappedIndex = info.g.takeIf { it != NO_CAPPED_INDEX },
            availableBitratesBps = info.b.map { trackIndex: Int -> info.a.d(trackIndex).m2 },
            blackListedIndexes = info.c
                .asSequence()
                .mapIndexed { index, selected -> if (selected) index else null }
                .filterNotNull()
                .toSet(),
            bandwidthAllocatableBps = info.h.toLong(),
            bandwidthAllocated = info.i,
            selectionReason = when (info.j) {
                SELECTION_REASON_INITIAL -> TrackSelection.SelectionReason.Initial
                SELECTION_REASON_ADAPTIVE -> TrackSelection.SelectionReason.Adaptive
                else -> TrackSelection.SelectionReason.Other
            },
            selectionTime = info.k,
            bandwidthEstimate = info.l,
            qoeBandwidthFraction = info.m,
            qoeBufferHealth = info.n.takeIf { it != NO_QOE_BUFFER_HEALTH },
        )
    }

    override fun a(info: a_2.b_2) {
        when (info.d) {
            TRACK_TYPE_VIDEO -> {
                // takeIf yields null when there is no earlier info or it differs, so only then is
                // the info stored and posted.
                if (lastInfoType2?.takeIf { isSameSelection(it, info) } == null) {
                    lastInfoType2 = info
                    eventSubscriptionManager.post(buildChangeEvent(info))
                }
            }
            TRACK_TYPE_AUDIO -> {
                if (lastInfoType1?.takeIf { isSameSelection(it, info) } == null) {
                    lastInfoType1 = info
                    eventSubscriptionManager.post(buildChangeEvent(info))
                }
            }
        }
    }
}
