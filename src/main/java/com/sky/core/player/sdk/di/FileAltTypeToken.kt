@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.di

import java.io.File
import org.kodein.type.TypeReference

/**
 * The same type as FileTypeToken, so lookups match either token.
 */
internal class FileAltTypeToken : TypeReference<File>()
