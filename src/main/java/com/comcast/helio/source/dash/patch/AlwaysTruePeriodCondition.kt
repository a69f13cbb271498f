/*
 * Period predicate that returns true for every index and period, never inspecting either argument.
 */
package com.comcast.helio.source.dash.patch

import androidx.media3.exoplayer.dash.manifest.Period
import kotlin.jvm.functions.Function2

object AlwaysTruePeriodCondition : Function2<Int, Period, Boolean> {
    override fun invoke(index: Int, period: Period) = true
}
