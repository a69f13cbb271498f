package com.sky.core.player.sdk.di

import org.kodein.type.n_2

/**
 * The subclass records CoreInjectorImpl as its supertype's argument, so the type survives erasure.
 */
class CoreInjectorImplTypeToken: n_2<CoreInjectorImpl>()
