@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

/** Kodein type token for [PrefetchBitrateSelector]. */
class PlayerTypeToken : TypeReference<PrefetchBitrateSelector>()
