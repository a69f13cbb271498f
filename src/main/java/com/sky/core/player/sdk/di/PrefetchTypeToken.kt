/*
 * Records PlayoutRegistry as the TypeReference argument so Kodein can use it as a type key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.prefetch.PlayoutRegistry
import org.kodein.type.TypeReference

class PrefetchTypeToken: TypeReference<PlayoutRegistry>()
