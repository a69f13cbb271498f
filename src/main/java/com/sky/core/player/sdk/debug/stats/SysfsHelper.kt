/*
 * Reads CPU time counters from the first line of text stat files, locating the process file by
 * formatting the current process id into its path pattern. An empty file yields null, and a
 * missing one throws FileNotFoundException.
 */
package com.sky.core.player.sdk.debug.stats

import android.os.Process
import java.io.File
import java.io.FileNotFoundException

internal class SysfsHelper {

    @Throws(FileNotFoundException::class)
    fun getProcessCpuTime(): Long? = File(PROC_STAT_PATH.format(Process.myPid())).reader().useLines { lines ->
        lines.firstOrNull()?.split(
            ""
        )?.get(index = 13)?.toLong()
    }

    @Throws(FileNotFoundException::class)
    fun getCpuTotals(): Pair<Long, Long>? = File(
        SYS_STAT_PATH
    ).reader().useLines { lines ->
        lines.firstOrNull()?.split("")?.let { tokens ->
            tokens[2].toLong() + tokens[3].toLong() + tokens[4].toLong() to tokens[5].toLong()
        }
    }

    companion object {
        const val PROC_STAT_PATH =
            ""
        const val SYS_STAT_PATH = ""
    }
}
