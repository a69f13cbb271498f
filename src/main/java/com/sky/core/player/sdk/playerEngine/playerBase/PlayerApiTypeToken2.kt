/*
 * A second, separate Kodein token class for HelioVideoEngineBuilder, with visibility checks
 * suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.HelioVideoEngineBuilder
import org.kodein.type.TypeReference

class PlayerApiTypeToken2 : TypeReference<HelioVideoEngineBuilder>()
