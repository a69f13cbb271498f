package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import org.kodein.type.n_2

/**
 * Records OvpSessionHandler as the supertype argument so it survives erasure.
 */
class OvpServiceTypeToken: n_2<OvpSessionHandler>()
