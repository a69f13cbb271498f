/*
 * Second Kodein type token for Logger2; it resolves to the same type as InternalUtilTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import org.kodein.type.TypeReference

    class InternalUtilTypeTokenAlt : TypeReference<Logger2>()
