/*
 * A TypeReference subclass that captures CoreComponent as a full generic type for injector
 * lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import components.CoreComponent
import org.kodein.type.TypeReference

class CoreComponentTypeToken : TypeReference<CoreComponent>()
