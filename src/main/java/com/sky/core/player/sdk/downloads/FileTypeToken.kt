/*
 * Super type token for resolving File bindings through Kodein at runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import java.io.File
import org.kodein.type.TypeReference

class FileTypeToken : TypeReference<File>()
