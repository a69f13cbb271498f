package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import org.kodein.type.n_2

/** Kodein type token for [OvpSessionHandler]. */
class OvpServiceTypeToken: n_2<OvpSessionHandler>()
