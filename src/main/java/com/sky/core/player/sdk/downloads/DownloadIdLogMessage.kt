/*
 * Builds its text only when invoked, placing the download id between two cl.i_2.a fragments.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem

internal class DownloadIdLogMessage(private val download: DownloadItem) : Function0<String> {

    override fun invoke(): String {
        return "${cl.i_2.a(22461)}${download.id}${cl.i_2.a(22462)}"
    }
}
