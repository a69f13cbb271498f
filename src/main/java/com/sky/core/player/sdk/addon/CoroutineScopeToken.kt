/*
 * Captures the CoroutineScope type as a Kodein TypeReference subclass, for lookup by that type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

class CoroutineScopeToken : TypeReference<CoroutineScope>()
