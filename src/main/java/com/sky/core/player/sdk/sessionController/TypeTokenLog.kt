/*
 * Kodein TypeReference subclass capturing the EventSink type for dependency lookups by type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.log.EventSink
import org.kodein.type.TypeReference

class TypeTokenLog : TypeReference<EventSink>() {
}
