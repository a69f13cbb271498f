/*
 * Implements FileIo with plain java.io FileReader and FileWriter, which use the platform default
 * charset.
 */
package com.sky.core.player.sdk.util

import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.Reader
import java.io.Writer

class DefaultFileIo : FileIo {

    @Throws(IOException::class)
    override fun openWriter(dst: File, append: Boolean): Writer =
        FileWriter(dst, append)

    @Throws(FileNotFoundException::class)
    override fun openReader(src: File): Reader =
        FileReader(src)
}
