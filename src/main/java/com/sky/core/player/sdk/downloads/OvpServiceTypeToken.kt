@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import org.kodein.type.TypeReference

/** Kodein type token for [OvpSessionHandler]. */
class OvpServiceTypeToken: TypeReference<OvpSessionHandler>()
