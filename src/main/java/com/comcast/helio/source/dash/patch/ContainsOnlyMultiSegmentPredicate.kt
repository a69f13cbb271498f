package com.comcast.helio.source.dash.patch

import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.Representation
import kotlin.jvm.functions.Function2

/** A period predicate that matches a period if any of its representations is not a [Representation.MultiSegmentRepresentation]. */
object ContainsOnlyMultiSegmentPredicate : Function2<Int, Period, Boolean> {

    /**
     * Returns false when the period has no adaptation sets or all representations are
     * multi-segment; periodIndex is ignored.
     */
    override fun invoke(periodIndex: Int, period: Period): Boolean = period.adaptationSets.any { adaptationSet ->
        adaptationSet.representations.any {
            it !is Representation.MultiSegmentRepresentation
        }
    }
}
