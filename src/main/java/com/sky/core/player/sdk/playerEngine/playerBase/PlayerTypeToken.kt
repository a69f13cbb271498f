@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

/** Kodein type token for [PrefetchBitrateSelector]. */
class PlayerTypeToken : TypeReference<PrefetchBitrateSelector>()
