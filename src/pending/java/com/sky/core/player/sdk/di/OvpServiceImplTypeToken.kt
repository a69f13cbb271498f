package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import org.kodein.type.n_2

/**
 * Records OVPServiceImpl as the supertype argument, kept past erasure.
 */
class OvpServiceImplTypeToken: n_2<OVPServiceImpl>()
