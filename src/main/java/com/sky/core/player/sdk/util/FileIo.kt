/*
 * Opens character streams on files; DefaultFileIo backs it with java.io, and callers close what
 * they receive.
 */
package com.sky.core.player.sdk.util

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Reader
import java.io.Writer

interface FileIo {
    @Throws(IOException::class)
    fun openWriter(dst: File, append: Boolean): Writer
    @Throws(FileNotFoundException::class)
    fun openReader(src: File): Reader
}
