/*
 * Passes a prefixed builder, the time value and a suffix to PigeonUtils.appendTime, returning its
 * result.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import unnamed.PigeonUtils

internal class TimeMessageSupplier(val value: Long) : () -> String { override fun invoke(): String = PigeonUtils.appendTime(StringBuilder(cl.i_2.a(29072)), value, cl.i_2.a(29073)) }
