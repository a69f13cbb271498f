package com.sky.core.player.sdk.addon

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * Subclassing keeps the generic type argument available at runtime for Kodein type lookups.
 */
class CoroutineScopeToken : TypeReference<P_2>()
