/*
 * Keeps the nested generic list type, with its star projection and both nullable levels, which
 * erasure would otherwise lose.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

class EventSubscriptionListToken : TypeReference<List<PlayerEngineItemImpl.EventSubscription<*>?>?>()
