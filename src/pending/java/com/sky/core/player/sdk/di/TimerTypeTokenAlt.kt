package com.sky.core.player.sdk.di

import java.util.Timer
import org.kodein.type.n_2

// defining a typeToken to support class type
class TimerTypeTokenAlt : n_2<Timer>()
