@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import java.util.Timer
import org.kodein.type.TypeReference

// defining a typeToken to support class type
class TimerTypeTokenAlt : TypeReference<Timer>()
