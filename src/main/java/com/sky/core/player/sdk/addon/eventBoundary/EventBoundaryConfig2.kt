/*
 * Holds an enforcement flag and a maximum repeat period as a value type, each with a default.
 */
package com.sky.core.player.sdk.addon.eventBoundary

public data class EventBoundaryConfig2(
    public val enforce: Boolean = false,
    public val maxRepeatPeriod: Long = 7_000L,
) {

    override fun toString(): String = "${cl.i_2.a(40261)}${enforce}${cl.i_2.a(40262)}${maxRepeatPeriod})"
}
