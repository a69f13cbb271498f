/*
 * On each call, joins two cl.i_2.a fragments with the download's content identifier and the
 * status's string form, in that order.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadStatus

internal class DownloadStatusMessage(
    private val download: DownloadItem,
    private val status: DownloadStatus,
) : Function0<String> {

    override fun invoke(): String {
        return ("${cl.i_2.a(2291)}${download.contentIdentifier}${cl.i_2.a(2292)}$status")
    }
}
