/*
 * Kodein type reference for ConsoleLogger, the type that LoggerBinding produces for each tag.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import org.kodein.type.TypeReference

class CommonInternalUtilTypeToken : TypeReference<ConsoleLogger>()
