@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/** Kodein type token for [CoroutineScope]. */
class PlaybackTypeToken : TypeReference<CoroutineScope>()
