/*
 * Function2 period predicate that matches every period, whatever its index or contents.
 */
package com.comcast.helio.source.dash.patch

import androidx.media3.exoplayer.dash.manifest.Period
import kotlin.jvm.functions.Function2

object AlwaysTruePeriodPredicate : Function2<Int, Period, Boolean> {
    override fun invoke(index: Int, period: Period) = true
}
