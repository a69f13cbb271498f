/*
 * A TypeReference subclass that captures ThreadScope as a full generic type for injector binding
 * and retrieval.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.ThreadScope
import org.kodein.type.TypeReference

class DispatcherPairTypeToken : TypeReference<ThreadScope>()
