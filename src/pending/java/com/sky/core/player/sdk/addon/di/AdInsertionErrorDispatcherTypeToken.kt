package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcherImpl
import org.kodein.type.TypeReference

/**
 * Captures the concrete AdInsertionErrorDispatcherImpl, the type AdInsertionErrorDispatcherBinding
 * returns.
 */
class AdInsertionErrorDispatcherTypeToken : TypeReference<AdInsertionErrorDispatcherImpl>()
