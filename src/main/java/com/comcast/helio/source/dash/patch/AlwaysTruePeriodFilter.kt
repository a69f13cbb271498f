package com.comcast.helio.source.dash.patch

import androidx.media3.exoplayer.dash.manifest.Period
import kotlin.jvm.functions.Function2

/** A period predicate that always returns `true`. */
object AlwaysTruePeriodFilter : Function2<Int, Period, Boolean> {
    /**
     * Neither the index nor the period is read, so the result never varies.
     */
    override fun invoke(index: Int, period: Period) = true
}
