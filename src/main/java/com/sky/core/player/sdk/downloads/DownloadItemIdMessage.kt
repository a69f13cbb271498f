/*
 * On each call, builds a cl.i_2.a prefix followed by the download id and a closing ')'.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem

internal class DownloadItemIdMessage(private val download: DownloadItem) : Function0<String> {

    override fun invoke(): String {
        return "${cl.i_2.a(2236)}${download.id})"
    }
}
