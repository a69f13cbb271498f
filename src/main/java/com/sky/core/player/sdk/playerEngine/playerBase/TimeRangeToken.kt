/*
 * Subclassing Kodein's TypeReference captures TimeRange as a runtime type for typed lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference
import timing.TimeRange

class TimeRangeToken : TypeReference<TimeRange>()
