/*
 * Subclasses TypeReference so Boolean survives erasure as a Kodein lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

internal class BooleanTypeToken2 : TypeReference<Boolean>()
