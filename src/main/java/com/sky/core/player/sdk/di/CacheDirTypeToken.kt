/*
 * Runtime Kodein type key for File, carried by the TypeReference superclass argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import java.io.File
import org.kodein.type.TypeReference

internal class CacheDirTypeToken : TypeReference<File>()
