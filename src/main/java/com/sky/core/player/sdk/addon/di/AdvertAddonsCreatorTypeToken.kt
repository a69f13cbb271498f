/*
 * Kodein type reference for AdvertAddonsCreator, used as a typed binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import org.kodein.type.TypeReference

class AdvertAddonsCreatorTypeToken : TypeReference<AdvertAddonsCreator>()
