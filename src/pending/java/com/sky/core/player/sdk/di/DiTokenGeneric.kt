package com.sky.core.player.sdk.di

import org.kodein.di.g_2
import org.kodein.type.n_2

/**
 * Subclassing keeps the g_2 type argument in class metadata, where erasure would otherwise drop
 * it.
 */
class DiTokenGeneric: n_2<g_2>()
