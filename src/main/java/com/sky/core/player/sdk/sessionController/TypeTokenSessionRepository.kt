/*
 * Kodein TypeReference subclass capturing SessionRepository for dependency lookups by type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import org.kodein.type.TypeReference

class TypeTokenSessionRepository : TypeReference<SessionRepository>() {
}
