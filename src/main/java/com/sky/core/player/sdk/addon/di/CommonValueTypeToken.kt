/*
 * Kodein type reference for DateHolderImpl, used as a typed binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.DateHolderImpl
import org.kodein.type.TypeReference

class CommonValueTypeToken : TypeReference<DateHolderImpl>()
