package com.sky.core.player.sdk.di

import org.kodein.type.n_2

/**
 * Records String; paired with StringTypeTokenAlt in the DrmMainModule string binding.
 */
class StringTypeToken: n_2<String>()
