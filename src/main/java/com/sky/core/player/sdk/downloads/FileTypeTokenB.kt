/*
 * A second super type token for File, kept as a class separate from FileTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import java.io.File
import org.kodein.type.TypeReference

class FileTypeTokenB : TypeReference<File>()
