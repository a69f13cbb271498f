/*
 * Captures ReceiveChannel<out Unit> as a Kodein TypeReference subclass, so its generic argument
 * survives erasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.channels.ReceiveChannel
import org.kodein.type.TypeReference

class JobTypeToken : TypeReference<ReceiveChannel<out Unit>>()
